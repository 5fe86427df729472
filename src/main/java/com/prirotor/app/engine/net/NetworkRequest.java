/*
 * Gives ParsedRequest a second name and forwards all four constructor arguments unchanged.
 */
package com.prirotor.app.engine.net;

import com.android.volley.Response;

/**
 * The name older tasks give {@link ParsedRequest}; NetworkTask.Builder builds this type, so their
 * buildRequest() overrides may return it.
 */
public class NetworkRequest<T> extends ParsedRequest<T> {
    /**
     * Package-private, so only code in this package can construct it.
     */
    NetworkRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
