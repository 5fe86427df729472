// Stand-in for the Sohu player SDK's DecSohuBinaryFile (native player SDK, which can't be had here).
package com.sohu.player;

import android.content.Context;

/** The SDK unpacks its native payload here; the stand-in has none and decodes nothing. */
public class DecSohuBinaryFile {
    public static void dec2SBF(Context context, String path) {
    }
}
