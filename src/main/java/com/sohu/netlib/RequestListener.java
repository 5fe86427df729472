/*
 * Single-method callback that is handed a Request through onRequest.
 */
package com.sohu.netlib;

public interface RequestListener {
    public void onRequest(Request request);
}
