/*
 * Base for one network call backed by Volley. A subclass builds a request, usually through
 * getRequestBuilder, which is preset to use this task as success listener, error listener and
 * parser. execute sends the request through NetworkEngine, and the listener methods pass the
 * outcome to the optional Callback. Builder gathers the method, URL, headers, body and form
 * parameters and copies them onto a NetworkRequest in build.
 */
package com.prirotor.app.engine.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prirotor.app.engine.log.Logger;

import java.util.Map;

public abstract class NetworkTask<T> implements Response.ErrorListener, Response.Listener<T>, Parser<T> {
    private static final String TAG = "NetworkTask";

    /**
     * May stay null, in which case results are dropped.
     */
    private Callback<T> mCallback;

    private Builder mRequestBuilder;

    /**
     * Returns this so the call can be chained before execute.
     */
    public NetworkTask<T> setCallback(Callback<T> callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    public void onResponse(T response) {
        if (mCallback != null) {
            mCallback.onSuccess(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The VolleyError is passed on as a plain Exception.
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    /**
     * Must return a non-null request, or execute throws IllegalStateException.
     */
    public abstract ParsedRequest buildRequest();

    public void execute() {
        ParsedRequest request = buildRequest();
        if (request == null) {
            throw new IllegalStateException("Not found network request");
        }
        // Needs NetworkEngine.init first, or the add call throws.
        NetworkEngine.getInstance().add(request);
    }

    public Builder getRequestBuilder() {
        // Built once and cached, so every call returns the same builder and any URL, headers or
        // body set earlier stay in place.
        if (mRequestBuilder == null) {
            mRequestBuilder = new Builder()
                    .responseListener(this)
                    .errorListener(this)
                    .parser(this);
        }
        return mRequestBuilder;
    }

    /**
     * 获取一个网络请求对象
     */
    public static class Builder {

        /**
         * Defaults to POST when method is never called.
         */
        private int method = Request.Method.POST;

        private Map<String, String> headers;

        private String url;

        private String body;

        private Parser parser;

        private Response.ErrorListener errorListener;

        private Response.Listener responseListener;

        private Map<String, String> params;

        public Builder() {
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder parser(Parser parser) {
            this.parser = parser;
            return this;
        }

        public Builder errorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder responseListener(Response.Listener responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        // The other names callers use for the methods above.
        public Builder setUrl(String url) { return url(url); }
        /**
         * Each alias returns the same builder as its main method, so both naming styles can be
         * mixed in one chain.
         */
        public Builder setMethod(int method) { return method(method); }
        public Builder setHeader(Map<String, String> headers) { return headers(headers); }
        public Builder setHeaders(Map<String, String> headers) { return headers(headers); }
        public Builder setPostBody(String body) { return body(body); }
        public Builder setBody(String body) { return body(body); }
        public Builder setParams(Map<String, String> params) { return params(params); }

        public NetworkRequest build() {
            // The four inputs are logged through Logger, which prints only when enabled, before
            // they are copied onto the new request.
            Logger.infoTagged(TAG, "url:" + url);
            Logger.infoTagged(TAG, "mHeaders:" + headers);
            Logger.infoTagged(TAG, "postBody:" + body);
            Logger.infoTagged(TAG, "param:" + params);
            NetworkRequest request = new NetworkRequest(method, url, responseListener, errorListener);
            request.setParser(parser);
            request.addHeaders(headers);
            request.setBody(body);
            request.setParams(params);
            return request;
        }
    }
}
