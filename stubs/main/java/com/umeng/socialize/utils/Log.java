/*
 * A null message is logged as the text "null".
 */
package com.umeng.socialize.utils;

/** Stand-in for the Umeng share SDK's log helper, which can't be had here: it writes to android.util.Log. */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
