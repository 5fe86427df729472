/*
 * Converts dp to pixels using the screen density. The density is read from the default display on
 * first use and cached in a static field.
 */
package com.dralatec.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils2 {
    /**
     * A value of 0 means the density has not been read yet. Once getDensity stores it, the value
     * lasts for the life of the process, and later calls ignore their context.
     */
    private static float DENSITY = 0;

    public static float getDensity(Context context) {
        if (DENSITY == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
            DENSITY = metrics.density;
        }
        return DENSITY;
    }


    /**
     * Logs the display metrics when no density is cached, but does not store the density. It
     * returns the cached value, or 0 if none has been stored.
     */
    public static float getDensityAndLog(Context context) {
        if (DENSITY == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
            LogUtils2.debug("1016", "metrics.density:" + metrics.density+"|metrics.densityDpi:"+metrics.densityDpi+"|metrics.heightPixels:"+metrics.heightPixels+"|metrics.widthPixels:"+metrics.widthPixels+"|metrics.scaledDensity:"+metrics.scaledDensity+"|metrics.xdpi:"+metrics.xdpi+"|metrics.ydpi:"+metrics.ydpi);
        }

        return DENSITY;
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds positive values to the nearest pixel. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) ((dp * getDensity(context)) + 0.5f);
    }
}
