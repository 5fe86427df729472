/*
 * Holds the upload SDK's info, debug and error logging behind one static flag that is on by
 * default; printStackTrace logs under the fixed tag "LogManager", with the exception's toString as
 * the message.
 */
package com.sohu.uploadsdk.commontool;

import android.util.Log;

/**
 * The upload SDK's log switch and writer.
 */
public class LogManager {

    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static boolean canShow() {
        return showLog;
    }

    public static void i(String tag, String msg) {
        if (showLog) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (showLog) Log.d(tag, msg);
    }

    public static void printStackTrace(Exception e) {
        if (showLog) Log.e("LogManager", String.valueOf(e), e);
    }
}
