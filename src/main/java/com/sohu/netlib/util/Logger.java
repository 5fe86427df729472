/*
 * Routes all of the network library's output to the Android log behind one static flag that is
 * read on every call; the methods differ only in log level and tag.
 */
package com.sohu.netlib.util;

import android.util.Log;

/**
 * 网络库的日志类, switched as a whole by setEnabled (on by default, AppFlags turns it off).
 */
public class Logger {

    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isDebuggable() {
        return enabled;
    }

    /**
     * Returns the same flag as isDebuggable.
     */
    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) Log.e(tag, msg, tr);
    }

    /** The message alone, with no stack trace. */
    public static void errorMessage(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void logException(String tag, Throwable tr) {
        // The message is the throwable's toString, or "null" for a null throwable.
        if (enabled) Log.e(tag, String.valueOf(tr), tr);
    }

    public static void printException(Throwable tr) {
        // printException and printStackTrace make the same call under the fixed tag "netlib".
        logException("netlib", tr);
    }

    public static void printStackTrace(Throwable tr) {
        logException("netlib", tr);
    }
}
