/*
 * Finishes in onCreate without reading its launching intent.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng share SDK's WeChat callback activity, which can't be had here. WeChat
 * returns to it after a share or login; with no WeChat client there is nothing to hand on, so it
 * closes.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
