package com.dralatec.bf8.videoedit;

/**
 * All presenters should implement this interface to receive operation callbacks from the {@link BaseView}.
 */
public interface BasePresenter {
}
