/*
 * Static wrappers that send netlib messages to Logger under one tag.
 */
package com.sohu.netlib;

import com.sohu.netlib.util.Logger;

public class NetLog {

    private static final String TAG = NetLog.class.getSimpleName();

    public static void logInfo(String msg) {
        // The concatenation turns a null message into the text null.
        Logger.debug(TAG, "" + msg);
    }

    /**
     * Appends the request's string form to the tag, so entries can be grouped by request.
     */
    public static void logWithRequest(Request request, String msg) {
        Logger.debug(TAG + request, "" + msg);
    }

    public static void logException(Throwable e) {
        Logger.error(TAG, e.toString(), e);
    }

    public static void logThrowable(Throwable e) {
        Logger.errorMessage(TAG, e.toString());
    }
}
