/*
 * Static on/off wrapper around android.util.Log. Every method does nothing unless setEnabled(true)
 * has been called, and the untagged methods write under a fixed default tag.
 */
package com.prirotor.app.engine.log;

import android.util.Log;

public class Logger {

    /**
     * Starts false, so nothing is logged until it is switched on.
     */
    private static boolean enabled;
    private static final String TAG = "defaultTag";

    public static void setEnabled(boolean enabled){
        Logger.enabled=enabled;
    }

    public static void info(String logInfo) {
        if (enabled) {
            Log.i(TAG, logInfo);
        }
    }

    public static void debug(String logInfo) {
        if (enabled) {
            Log.d(TAG, logInfo);
        }
    }

    public static void error(String logInfo) {
        if (enabled) {
            Log.e(TAG, logInfo);
        }
    }

    public static void verbose(String logInfo) {
        if (enabled) {
            Log.v(TAG, logInfo);
        }
    }

    /**
     * The tagged methods, with or without a throwable, all write through Log.i at info priority.
     */
    public static void infoTagged(String tag, String logInfo) {
        if (enabled) {
            Log.i(tag, logInfo);
        }
    }

    public static void debugTagged(String tag, String logInfo) {
        if (enabled) {
            Log.i(tag, logInfo);
        }
    }

    public static void errorTagged(String tag, String logInfo) {
        if (enabled) {
            Log.i(tag, logInfo);
        }
    }

    public static void verboseTagged(String tag, String logInfo) {
        if (enabled) {
            Log.i(tag, logInfo);
        }
    }


    /**
     * Log.i appends the throwable's stack trace after the message.
     */
    public static void infoTaggedWithThrowable(String tag, String logInfo, Throwable throwable) {
        if (enabled) {
            Log.i(tag, logInfo, throwable);
        }
    }

    public static void debugTaggedWithThrowable(String tag, String logInfo, Throwable throwable) {
        if (enabled) {
            Log.i(tag, logInfo, throwable);
        }
    }

    public static void errorTaggedWithThrowable(String tag, String logInfo, Throwable throwable) {
        if (enabled) {
            Log.i(tag, logInfo, throwable);
        }
    }

    // The short names some callers use.
    public static void i(String tag, String logInfo) { infoTagged(tag, logInfo); }
    /**
     * These short forms forward to the tagged methods, so they share the same enabled check and
     * the same info priority.
     */
    public static void e(String tag, String logInfo) { errorTagged(tag, logInfo); }
    public static void e(String tag, String logInfo, Throwable throwable) { errorTaggedWithThrowable(tag, logInfo, throwable); }

    public static void verboseTaggedWithThrowable(String tag, String logInfo, Throwable throwable) {
        if (enabled) {
            Log.i(tag, logInfo, throwable);
        }
    }
}
