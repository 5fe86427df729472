package com.dralatec.bf8.videoedit.utils;

import android.graphics.Bitmap;

/**
 * Bitmap size in bytes, as the memory caches count it.
 */
public class BitmapUtils {

    /**
     * Returns 0 for null and otherwise rows times bytes per row. For example, a 100x50 ARGB_8888
     * bitmap with 400-byte rows gives 20,000.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
