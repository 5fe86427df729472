/*
 * Receives a network task's outcome: the parsed result or a failure.
 */
package com.prirotor.app.engine.net;

/**
 * 网络请求回调
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onError(Exception error);
}
