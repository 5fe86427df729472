/*
 * Both helpers catch any RuntimeException the dialog throws and only log it at debug level.
 */
package com.umeng.socialize.utils;

import android.app.Dialog;

/** Stand-in for the Umeng share SDK's SocializeUtils, which can't be had here. */
public class SocializeUtils {

    /** Shows the dialog unless it is null or already showing; a window that is gone is ignored. */
    public static void safeShowDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (RuntimeException e) {
            Log.d("SocializeUtils", "dialog not shown: " + e);
        }
    }

    /** Dismisses the dialog if it is showing; a window that is gone is ignored. */
    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            Log.d("SocializeUtils", "dialog not closed: " + e);
        }
    }
}
