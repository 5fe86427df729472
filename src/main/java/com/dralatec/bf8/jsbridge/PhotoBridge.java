/*
 * Declares a getPhoto method that WebView JavaScript can call, since it carries the
 * JavascriptInterface annotation.
 */
package com.dralatec.bf8.jsbridge;

import android.webkit.JavascriptInterface;

public class PhotoBridge {
    @JavascriptInterface
    public void getPhoto() {

    }
}
