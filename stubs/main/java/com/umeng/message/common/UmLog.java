package com.umeng.message.common;

import android.util.Log;

/** Stand-in for the Umeng push SDK's UmLog, which can't be had here: it writes to android.util.Log. */
public class UmLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
