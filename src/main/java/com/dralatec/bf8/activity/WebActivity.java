/*
 * Gives H5 screens one configured WebView. A subclass passes its view to initWeb during setup and
 * then calls loadUrl. Back walks the page history, and onDestroy stops and destroys the view.
 * Every step works on the mWebView field, so loadUrl and Back leave the page alone until initWeb
 * has been given a non-null view.
 */
package com.dralatec.bf8.activity;

import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;

/**
 * Base of the screens that show an H5 page: sets up the page's WebView and loads urls into it.
 */
public class WebActivity extends BaseActivity {

    private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Null before initWeb and again after onDestroy; every method checks it before use.
     */
    private WebView mWebView;

    /**
     * Takes the screen's WebView: scripts and storage on, links open inside it.
     */
    protected void initWeb(WebView webView) {
        mWebView = webView;
        // A null view is stored as given, which leaves loadUrl and onKeyDown inert rather than
        // failing.
        if (mWebView == null) {
            return;
        }
        WebSettings ws = mWebView.getSettings();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // Pages see the same agent string that DeviceInfo builds for the app's own requests.
        ws.setUserAgentString(DeviceInfo.getInstance().getUserAgent());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps every link inside this WebView
                // instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.requestFocus();
    }

    protected void loadUrl(String url) {
        LogUtils2.debug(TAG, "loadUrl " + url);
        // Null or empty urls are skipped, though the log line above still records them.
        if (mWebView != null && StringUtils2.isNotEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Back goes through the page history first, then closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Stopping before destroying, then clearing the field, keeps later calls such as
            // onKeyDown from touching a destroyed view.
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
