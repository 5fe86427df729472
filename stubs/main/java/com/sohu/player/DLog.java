// Stand-in for the Sohu player SDK's DLog (native player SDK, which can't be had here).
package com.sohu.player;

import android.util.Log;

/** The player's switchable log. */
public class DLog {
    private static boolean enabled = false;

    public static void setDLog(boolean enable) {
        enabled = enable;
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }
}
