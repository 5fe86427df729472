/*
 * Reads the screen's density factor from the default display once, keeps it in a static field, and
 * uses it to convert dp sizes to pixels. testDensity logs the display metrics but does not store
 * density, so it returns 0 until getDensity has run once.
 */
package com.dralatec.bf8.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DpiUtil {
    /**
     * 0 means not yet read. After the first read, every Context gets that same cached value.
     */
    private static float density = 0;

    public static float getDensity(Context c) {
        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;// 密度因子
        }
        return density;
    }

    public static float testDensity(Context c) {
        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            L.d("1016", "metrics.density:" + metrics.density + "|metrics.densityDpi:" + metrics.densityDpi
                   + "|metrics.heightPixels:" + metrics.heightPixels + "|metrics.widthPixels:" + metrics.widthPixels
                   + "|metrics.scaledDensity:" + metrics.scaledDensity + "|metrics.xdpi:" + metrics.xdpi
                   + "|metrics.ydpi:" + metrics.ydpi);
        }
        return density;
    }

    /**
     * Adds 0.5 before truncating, which rounds positive results to the nearest pixel. At density
     * 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
     */
    public static int dipToPx(Context context, float dipSize) {
		return (int) (getDensity(context) * dipSize + 0.5f);
	}

}
