/*
 * Holds info and debug logging behind its own static flag, on by default; the flag is separate
 * from LogManager's, so silencing one leaves the other logging.
 */
package com.sohu.uploadsdk.commontool;

import android.util.Log;

/**
 * The upload SDK's second log switch, used for the pingback and report traces.
 */
public class LogUtils {

    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static boolean isDebug() {
        return showLog;
    }

    public static void i(String tag, String msg) {
        if (showLog) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (showLog) Log.d(tag, msg);
    }
}
