/*
 * Loads a map of cookies into the WebView cookie store for one URL, clears all cookies, and pulls
 * the secMobile value out of a cookie string. setCookies wipes the store first. It then writes
 * each map entry as its own cookie, all sharing the map's Domain and Path attributes, and reports
 * success by reading the store back.
 */
package com.dralatec.common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dralatec.bf8.BF8Application;

import java.util.Map;

public class CookieUtils {

    private static final String TAG = CookieUtils.class.getSimpleName();

    public static boolean setCookies(String url, Map<String, String> mCookies) {

        // The sync manager must exist before the sync() call below, on every platform.
        CookieSyncManager.createInstance(BF8Application.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Existing cookies for every site are removed before the new ones are written.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        String cookieDomain = null, cookiePath = null;
        // The first pass finds Domain and Path, matching keys case-insensitively. If either is
        // missing, its value stays null and is written as the literal text null.
        for (String key : mCookies.keySet()) {
            if (key.equalsIgnoreCase("Domain")) {
                cookieDomain = mCookies.get(key);
            } else if (key.equalsIgnoreCase("Path")) {
                cookiePath = mCookies.get(key);
            }
        }
        for (String key : mCookies.keySet()) {
            // Only the exact spellings Domain and Path are skipped as cookies.
            if (key.equals("Domain") || key.equals("Path")) {
                continue;
            }
            // For key token, value abc, Domain example.com and Path /, this builds
            // token=abc;domain=example.com;path=/.
            String cookieString = key + "=" + mCookies.get(key) + ";";
            cookieString += "domain=" + cookieDomain + ";";
            cookieString += "path=" + cookiePath;
            cookieManager.setCookie(url, cookieString);
        }

        // Returns true when the store holds any cookie for the URL afterwards, and false when
        // getCookie gives null or an empty string.
        String newCookie = cookieManager.getCookie(url);
        if (TextUtils.isEmpty(newCookie)) {
            return false;
        } else {
            return true;
        }
    }

    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Returns the text after secMobile=, or an empty string when the input is empty or has no
     * secMobile entry. With semicolons, the last segment that contains secMobile= wins, so
     * a=1;secMobile=xyz gives xyz. Segments are not trimmed, so a space after the semicolon stays
     * in front of the value.
     */
    public static String getSecMobileCookie(String cookieString) {
        LogUtils2.info(TAG, "getCookieSecMobile ? " + !TextUtils.isEmpty(cookieString));
        String secMobileCookie = "";
        if (StringUtils2.isNotEmpty(cookieString)) {
            if (cookieString.indexOf("secMobile=") >= 0) {
                // 是否包含分号
                if (cookieString.indexOf(";") >= 0) {
                    String[] arr = cookieString.split(";");
                    secMobileCookie = "";
                    for (int j = 0; j < arr.length; j++) {
                        if (StringUtils2.isNotEmpty(arr[j])
                                && arr[j].indexOf("secMobile=") >= 0) {
                            secMobileCookie = arr[j].replace("secMobile=", "");
                        }
                    }
                } else {
                    secMobileCookie = cookieString.replace("secMobile=", "");
                }
            }
        }
        return secMobileCookie;
    }

}
