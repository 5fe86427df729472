package com.dralatec.bf8.videoedit;

/**
 * All views (e.g. Dialog, Activity, Fragment) should implement the interface to receive update calls
 * from the {@link BasePresenter}.
 */
public interface BaseView<T> {

    /**
     * Gives the view the presenter it should call.
     */
    void setPresenter(T presenter);
}
