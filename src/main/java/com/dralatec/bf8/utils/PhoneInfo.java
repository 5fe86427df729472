/*
 * Supplies values describing the app and device: fixed platform, partner and app codes, the
 * installed version name, the SDK level, and an id generated by GIDUtil. The sys, pn, mfo and mfov
 * getters return a constant string.
 */
package com.dralatec.bf8.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dralatec.bf8.BF8Application;

public class PhoneInfo {

    private String pn;
    private String mfo;
    private String mfov;

    private static final String api_key = "YOUR_API_KEY";

    //平台ID
    private static final String plat = "6";

    private static final String poid = "28";

    private static final String partner = "282";
    //应用id
    private static final String appid = "1074";

    private String sys;
    private String gid;

    private GIDUtil GIDUtil;
    private String TAG = PhoneInfo.class.getSimpleName();

    //app version
    public String getVersionName() {
        // Looks up this app's own package through the application context.
        PackageManager packageManager = BF8Application.getAppContext().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(BF8Application
                    .getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

    //system version
    public String getSysver() {
        // The SDK level as a decimal string, for example "29".
        String mtyb = "" + Build.VERSION.SDK_INT;
        return mtyb;
    }

    //get apikey
    public String getApi_key() {
        return api_key;
    }

    public String getPlat() {
        return plat;
    }

    public String getPoid() {
        return poid;
    }

    public String getPartner() {
        return partner;
    }

    public String getAppid() {
        return appid;
    }

    public String getGid() {
        // Each call builds a new GIDUtil and recomputes the id, reading Wi-Fi info again; nothing
        // is cached.
        GIDUtil = new GIDUtil(BF8Application.getAppContext());
        gid = GIDUtil.getGid();
        return gid;
    }

    public String getSys() {
        return "guess";
    }

    public String getPn() {
        return "guess";
    }

    public String getMfo() {
        return "guess";
    }

    public String getMfov() {
        return "guess";
    }
}
