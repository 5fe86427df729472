package com.dralatec.bf8.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * pref文件操作
 */
public class ConfigSharedPreferences {
    /**
     * pref文件名
     */
    public final static String SHARE_PREFERENCE_NAME = "config";

    public final static String MOBILE_UPLOAD_TIP = "mobile_upload_tip";

    public final static String MOBILE_PLAY_TIP = "mobile_play_tip";

    /**
     * log tag
     */
    private final static String TAG = "ConfigurationSharedPreferences";

    /**
     * 取得 config 中 mobile_upload_tip 的状态
     *
     * @param context
     * @return Status
     */
    public static boolean getIsmobileUpload(Context context) {
        // The context must not be null here. A key that was never written reads as false.
        SharedPreferences shareUser = context.getSharedPreferences(SHARE_PREFERENCE_NAME, 0);
        boolean value = shareUser.getBoolean(MOBILE_UPLOAD_TIP, false);
        return value;
    }

    /**
     * 设置 config 中 mobile_upload_tip 的状态
     *
     * @param context
     * @param Status
     */
    public static void setIsmobileUpload(Context context, boolean Status) {
        // A null context makes this a silent no-op, and nothing is stored.
        if (null != context) {
            SharedPreferences sharactivityUser = context.getSharedPreferences(SHARE_PREFERENCE_NAME, 0);
            SharedPreferences.Editor editor = sharactivityUser.edit();
            editor.putBoolean(MOBILE_UPLOAD_TIP, Status);
            // apply() writes to disk in the background, but getIsmobileUpload sees the new value
            // at once.
            editor.apply();
        }

    }

    /**
     * 取得 config 中 mobile_play_tip 的状态
     *
     * @param context
     * @return Status
     */
    public static boolean getIsmobilePlay(Context context) {
        // Same rules as getIsmobileUpload: the context must be non-null, and the value defaults to
        // false.
        SharedPreferences shareUser = context.getSharedPreferences(SHARE_PREFERENCE_NAME, 0);
        boolean value = shareUser.getBoolean(MOBILE_PLAY_TIP, false);
        return value;
    }

    /**
     * 设置 config 中 mobile_play_tip 的状态
     *
     * @param context
     * @param Status
     */
    public static void setIsmobilePlay(Context context, boolean Status) {
        // A null context skips the write silently.
        if (null != context) {
            SharedPreferences sharactivityUser = context.getSharedPreferences(SHARE_PREFERENCE_NAME, 0);
            SharedPreferences.Editor editor = sharactivityUser.edit();
            editor.putBoolean(MOBILE_PLAY_TIP, Status);
            editor.apply();
        }

    }

}
