/*
 * The many show* names are interchangeable entry points that all end in show(). Only showLong
 * builds a Toast itself, and it repeats the null and finishing checks locally.
 */
package com.dralatec.common.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示。所有短提示都走 DialogUtils.showToast，它跳过空 context 和正在关闭的 Activity。
 */
public class ToastUtils {

    /**
     * Single place to change how short toasts appear; every alias calls this rather than
     * DialogUtils directly.
     */
    public static void show(Context context, String text) {
        DialogUtils.showToast(context, text);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void showShort(Context context, String text) {
        show(context, text);
    }

    public static void showHint(Context context, String text) {
        show(context, text);
    }

    public static void showWarning(Context context, String text) {
        show(context, text);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showInfo(Context context, String text) {
        show(context, text);
    }

    public static void showInfoToast(Context context, String text) {
        show(context, text);
    }

    public static void showErrorToast(Context context, String text) {
        show(context, text);
    }

    /** Same checks as the short toast, shown for the long duration. */
    public static void showLong(Context context, String text) {
        // A non-Activity context, such as the application context, passes the finishing check and
        // always shows.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // LENGTH_LONG is the only difference from the short path.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
