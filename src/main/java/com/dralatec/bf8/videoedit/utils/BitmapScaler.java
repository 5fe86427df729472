package com.dralatec.bf8.videoedit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Bitmap helpers: scaling by a factor, and reading a picture sent as Base64 text.
 */
public class BitmapScaler {

    /** A copy of bitmap scaled by scale on both axes (at least 1x1 px); scale 1 returns bitmap itself. */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        // A null bitmap or a scale of exactly 1 returns the input unchanged; every other scale
        // creates a new bitmap.
        if (bitmap == null || scale == 1.0f) {
            return bitmap;
        }
        // Rounding can reach 0 for tiny scales, so each side is kept at least 1 px, which
        // createScaledBitmap requires. For example, 100 px at scale 0.004 gives 1 px.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Decodes a Base64 picture (an optional "data:...;base64," prefix is skipped); null when it is not one. */
    public static Bitmap stringToBitmap(String text) {
        if (text == null) {
            return null;
        }
        int comma = text.indexOf("base64,");
        // Everything up to and including the first "base64," is dropped, so a data URL and bare
        // Base64 text both decode.
        String data = comma >= 0 ? text.substring(comma + "base64,".length()) : text;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image it can read; malformed
            // Base64 throws IllegalArgumentException, which is caught below.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
