package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which can't be had here. It sends nothing:
 * each call is written to the log under the tag "MobclickAgent", and the signed-in account is kept
 * so sign-in and sign-off pair up as in the real SDK.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean activityDurationTrack = true;
    private static String profile;

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
        Log.d(TAG, "activity duration track " + open);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId + (profile == null ? "" : " by " + profile));
    }

    public static void onProfileSignIn(String provider, String userId) {
        profile = provider + ":" + userId;
        Log.d(TAG, "sign in " + profile);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off " + profile);
        profile = null;
    }
}
