/*
 * Stores cookies as one semicolon-joined string under a single key in multi-process
 * SharedPreferences. saveCookies writes that string, loadCookies reads it back (an empty string if
 * none is stored), hasCookies tests that result, and clearCookies removes the key.
 */
package com.sohu.netlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

public class CookieStore {
    private static final String PREFS_NAME = "COOKIES_PREF";
    private static final String COOKIES_KEY = "COOKIES";

    public static void saveCookies(Context context, JSONArray cookies) {
        // A null or empty array returns early, so cookies saved earlier are kept rather than
        // cleared.
        if (cookies == null || cookies.length() == 0) return;

        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < cookies.length(); i++) {
                sb.append(cookies.getString(i));
                // Separators go only between entries: ["a=1","b=2"] becomes "a=1;b=2" with no
                // trailing semicolon.
                if (i < cookies.length() - 1) sb.append(";");
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_MULTI_PROCESS);

            // commit writes synchronously on the calling thread.
            prefs.edit().putString(COOKIES_KEY, sb.toString()).commit();
        } catch (Exception e) {
            // on any failure the cookies are simply not saved
        }

    }


    public static String loadCookies(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);

        return prefs.getString(COOKIES_KEY, "");
    }

    public static boolean hasCookies(Context context) {
        return !TextUtils.isEmpty(loadCookies(context));
    }

    public static boolean clearCookies(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
        return prefs.edit().remove(COOKIES_KEY).commit();
    }

}
