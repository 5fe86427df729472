/*
 * Reads and writes a few app settings in the private SharedPreferences file named by PREFS_NAME:
 * two boolean tip flags, one for mobile upload and one for mobile play, and an integer H265 type.
 * Each getter opens the file and returns the stored value, or false or 0 when nothing has been
 * written. Each setter writes one key through an editor and commits it with apply(). Setters do
 * nothing when the context is null, but getters call the context directly and need it to be
 * non-null.
 */
package com.dralatec.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPreferences {
    public static final String PREFS_NAME = "config";
    public static final String MOBILE_UPLOAD_TIP_KEY = "mobile_upload_tip";
    public static final String MOBILE_PLAY_TIP_KEY = "mobile_play_tip";
    public static final String H265_TYPE_KEY = "h265_type";
    private static final String PREFS_TAG = "ConfigurationSharedPreferences";

    public static boolean getMobileUploadTip(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns false until setMobileUploadTip has stored a value.
        return settings.getBoolean(MOBILE_UPLOAD_TIP_KEY, false);
    }

    public static void setMobileUploadTip(Context context, boolean param) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(MOBILE_UPLOAD_TIP_KEY, param);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a getter called right after sees the new value.
            editor.apply();
        }
    }

    public static boolean getMobilePlayTip(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(MOBILE_PLAY_TIP_KEY, false);
    }

    public static int getH265Type(Context context) {
        SharedPreferences settings = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no type has been stored.
        return settings.getInt(H265_TYPE_KEY, 0);
    }

    public static void setMobilePlayTip(Context context, boolean param) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(MOBILE_PLAY_TIP_KEY, param);
            editor.apply();
        }
    }

    public static void setH265Type(Context context,int type) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(H265_TYPE_KEY, type);
            editor.apply();
        }
    }


}
