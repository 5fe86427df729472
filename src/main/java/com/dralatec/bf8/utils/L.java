/*
 * Each method passes its arguments unchanged to the inherited LogUtils2 method, so tag and output
 * handling live there; d forwards to debug.
 */
package com.dralatec.bf8.utils;

import com.dralatec.common.utils.LogUtils2;

/**
 * Short name of LogUtils2 used by older files: L.i(msg) is LogUtils2.info(msg). It follows the
 * LogUtils2 switch.
 */
public class L extends LogUtils2 {

    public static void i(String msg) {
        info(msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
