/*
 * Gives every screen the same lifecycle handling: onCreate subscribes the screen to the default
 * EventBus when useEventBus() returns true, and onDestroy unsubscribes it and closes the progress
 * dialog before the framework tears the screen down. Subclasses override useEventBus to opt in.
 * They use the helpers for typed view lookup, toasts and the one progress dialog that the screen
 * reuses.
 */
package com.dralatec.bf8.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens: typed view lookup, toasts, one reusable progress dialog, and
 * registration on the default EventBus for screens whose useEventBus() returns true.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Created on the first showProgressDialog call and kept for the life of the screen, so
     * repeated calls reuse one dialog instead of stacking new ones.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check guards against registering the same object twice, which EventBus
        // rejects with an exception.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a screen that is going
        // away; the check skips unregister for a screen that never registered.
        if (useEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A dialog still showing when its screen is destroyed would leak its window, so it is
        // closed here before the framework finishes.
        dismissProgressDialog();
        super.onDestroy();
    }

    /** True makes this screen a subscriber of the default EventBus between onCreate and onDestroy. */
    public boolean useEventBus() {
        return false;
    }

    /**
     * The cast targets whatever type the caller assigns to, so a wrong type fails with
     * ClassCastException at the call site, and an unknown id gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the screen's spinner dialog, created once and reused; null texts show as empty. */
    protected void showProgressDialog(String title, String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // Both texts are set on every call, so a reused dialog never keeps the title or message of
        // an earlier call.
        mProgressDialog.setTitle(title == null ? "" : title);
        mProgressDialog.setMessage(message == null ? "" : message);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
