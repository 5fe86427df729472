/*
 * Finishes in onCreate without reading its launching intent.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Umeng share SDK's Weibo callback activity, which can't be had here. Weibo
 * returns to it after a share; with no Weibo client there is nothing to hand on, so it closes.
 */
public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
