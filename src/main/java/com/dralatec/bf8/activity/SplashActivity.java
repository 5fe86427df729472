/*
 * Forwards straight to HomeActivity, and finish() removes the splash from the back stack so Back
 * from home does not return here.
 */
package com.dralatec.bf8.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen: opens the home screen and closes itself.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
