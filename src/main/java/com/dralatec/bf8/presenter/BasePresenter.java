/*
 * Keeps a view behind a weak reference for subclasses. The constructor rejects a null view with
 * IllegalArgumentException, subclasses must supply init, and detach does nothing here.
 */
package com.dralatec.bf8.presenter;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {

    private WeakReference<T> viewRef;

    protected T getView() {
        // Returns null once the view object has been garbage collected.
        return viewRef.get();
    }


    public BasePresenter(T view) {

        if (view != null) {
            viewRef = new WeakReference<T>(view);
        } else {
            throw new IllegalArgumentException("Init BasePresenter error");
        }
    }


    public abstract void init();


    public void detach() {

    }

}
