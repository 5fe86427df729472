/*
 * Bundles one request with its listener, parser and interceptor, plus a cacheable flag fixed at
 * construction from the isSyncLoad argument. getParser lazily substitutes a string parser when
 * none was given. Two tasks count as equal when their requests have the same query URL.
 */
package com.sohu.netlib;

import com.sohu.netlib.util.StringUtils2;

public class RequestTask {
    private Request request;
    private ResponseParser parser;
    private ResponseListener listener;
    private RequestInterceptor interceptor;
    /**
     * Set once from isSyncLoad and exposed only through isCacheable; no setter changes it.
     */
    private final boolean shouldCache;
    
    public RequestTask(Request request, ResponseListener listener, ResponseParser parser, RequestInterceptor interceptor, boolean isSyncLoad) {
        this.request = request;
        this.parser = parser;
        this.listener = listener;
        this.interceptor = interceptor;
        shouldCache = isSyncLoad;
    }
    
    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public ResponseParser getParser() {
        // The default parser is created once and kept. After setParser(null), the next call
        // creates a fresh default.
        if (parser == null){
            parser = new StringResponseParser();
        }
        return parser;
    }

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public RequestInterceptor getInterceptor() {
        return interceptor;
    }
    
    public void setInterceptor(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual;
        isEqual = false;
        if (o != null && o instanceof RequestTask) {
            RequestTask rq = (RequestTask) o;
            if(request != null && rq.request != null) {
                String url1 = request.getQueryUrl();
                String url2 = rq.request.getQueryUrl();
                if(!StringUtils2.isBlank(url1)  && !StringUtils2.isBlank(url2)) {
                    isEqual = url1.equals(url2);
                }
            }
        }
        return isEqual;
    }
    
    public boolean isCacheable(){
        return shouldCache;
    }
}
