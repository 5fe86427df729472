/*
 * Shows a centred short toast and keeps it in a static field, so each call first cancels the one
 * still on screen.
 */
package com.dralatec.bf8.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts shown in the middle of the screen. One toast is kept, so a new text replaces the
 * one still showing instead of queueing behind it.
 */
public class CustomToastUtil {
    private static Toast sToast;

    public static void makeShortText(Context context, String text) {
        if (context == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        // The application context keeps the stored toast from holding on to an activity.
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }
}
