/*
 * Renames com.sohu.netlib.Request's builders for the upload code: every addEntityStringParam
 * overload adds a body parameter, and the two URL getters return the query URL and the full URL.
 */
package com.sohu.uploadsdk.netlib;

import com.sohu.netlib.Request;

/**
 * The upload SDK's name for com.sohu.netlib.Request. Method 1 is POST, and entity params are its
 * form body.
 */
public class DataRequest extends Request {

    public DataRequest(String url) {
        super(url);
    }

    public DataRequest(String url, int method) {
        super(url, method);
    }

    public void addEntityStringParam(String key, String value) {
        addBodyParam(key, value);
    }

    /**
     * The int and long overloads pass their numbers to addBodyParam without converting them to
     * text here.
     */
    public void addEntityStringParam(String key, int value) {
        addBodyParam(key, value);
    }

    public void addEntityStringParam(String key, long value) {
        addBodyParam(key, value);
    }

    public String getUrlWithQueryString() {
        return getQueryUrl();
    }

    public String getUrlWithQueryAndEndityString() {
        return getFullUrl();
    }
}
