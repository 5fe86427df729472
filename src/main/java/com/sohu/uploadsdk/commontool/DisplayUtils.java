/*
 * Finds the height in pixels of the status bar above an activity's window.
 */
package com.sohu.uploadsdk.commontool;

import android.app.Activity;
import android.graphics.Rect;

public class DisplayUtils {

    /**
     * Height of the status bar in pixels: the top of the window's visible frame once laid out,
     * else the system's status_bar_height dimension, else 0.
     */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        // getIdentifier returns 0 when no such resource exists, and the id > 0 test turns that
        // into a height of 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
