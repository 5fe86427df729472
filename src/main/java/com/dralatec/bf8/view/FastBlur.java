/*
 * Blurs a bitmap in software: doBlur reads the pixels into an int array, then runs blurRows twice
 * per pass, once on the rows into a turned buffer and once back. At the end it writes the array
 * into the bitmap.
 */
package com.dralatec.bf8.view;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU. Each pass runs a box of radius/2 along the rows and then along the
 * columns; two passes give a triangle-weighted blur that reaches radius pixels, close to a
 * Gaussian. Edges repeat their last pixel.
 */
public class FastBlur {

    /**
     * Returns the blurred bitmap, the same size as the input. With canReuseInBitmap and a mutable
     * input, the input itself is blurred and returned; otherwise a copy is. A radius below 1
     * leaves the pixels as they are.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The copy is always ARGB_8888 and mutable, so setPixels below can write into it.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] turned = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Example: radius 10 gives box 5, an 11-pixel window; radius 1 gives 0, which is raised to
        // 1, a 3-pixel window.
        int box = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            blurRows(pixels, turned, w, h, box);
            // The second call swaps w and h because turned holds the image transposed; after it,
            // pixels is upright again.
            blurRows(turned, pixels, h, w, box);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each row of src (w wide, h high) over 2r+1 pixels with a running sum per channel,
     * and writes the result turned a quarter (h wide, w high) into dst, so a second call does the
     * columns and turns it back.
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int taps = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int[] sum = new int[4];
            // The first window is centred on x 0, so indices below 0 repeat pixel 0.
            for (int i = -r; i <= r; i++) {
                add(sum, src[row + Math.min(Math.max(i, 0), w - 1)], 1);
            }
            for (int x = 0; x < w; x++) {
                // Each channel is averaged by truncating division and packed back as ARGB into
                // column y, row x of dst.
                dst[x * h + y] = (sum[0] / taps) << 24 | (sum[1] / taps) << 16 | (sum[2] / taps) << 8 | sum[3] / taps;
                // Slides the window one step: the pixel entering at x+r+1 is added and the one
                // leaving at x-r is removed, both clamped to the row.
                add(sum, src[row + Math.min(x + r + 1, w - 1)], 1);
                add(sum, src[row + Math.max(x - r, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        // The unsigned shift keeps alpha in 0..255 instead of carrying the sign bit into the sum.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
