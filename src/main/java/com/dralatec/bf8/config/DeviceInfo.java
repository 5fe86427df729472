/*
 * Keeps the identity values in one lazily created instance. init stores the application context,
 * initGid builds the gid from it once, and getGid2 builds it on demand when initGid was skipped.
 * The user agent is also built on first request and cached. A gid asked for before any context was
 * given comes back null.
 */
package com.dralatec.bf8.config;

import android.content.Context;
import android.os.Build;

import com.dralatec.bf8.utils.GIDUtil;
import com.dralatec.common.utils.AppUtils;

/**
 * The app's one record of device and app identity sent with requests: app id, gid, user agent,
 * app and OS versions, model. BF8Application calls init and initGid at start.
 */
public class DeviceInfo {

    /** The app id of this product on the passport and upload servers (the "appid" parameter). */
    public static final String APP_ID = "1074";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile DeviceInfo instance;

    private Context appContext;
    private String gid2;
    private String userAgent;

    /**
     * Protected, so code outside the package and its subclasses can only reach an instance through
     * getInstance.
     */
    protected DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, so a gid asked for before initGid can still be made.
     */
    public void init(Context context) {
        // The application context is kept rather than the caller's, so this long-lived instance
        // never holds a screen in memory.
        appContext = context.getApplicationContext();
    }

    /**
     * Makes the gid (GIDUtil: os type, model type, app id, mask, md5 of the wifi MAC) once; later
     * calls keep the first value.
     */
    public synchronized void initGid(Context context) {
        // Together with synchronized, this null check makes the gid once even when two threads ask
        // at the same time.
        if (gid2 == null) {
            // initGid may be the first call; then the given context is kept as if init had run.
            if (appContext == null) {
                init(context);
            }
            gid2 = new GIDUtil(appContext).getGid();
        }
    }

    /**
     * The gid. Made on first use when initGid has not run yet; null only when no context was
     * ever given.
     */
    public String getGid2() {
        // This method is not synchronized, but the build goes through synchronized initGid, which
        // checks again, so a race still makes the gid only once.
        if (gid2 == null && appContext != null) {
            initGid(appContext);
        }
        return gid2;
    }

    public String getAppId() {
        return APP_ID;
    }

    /** The version name of the app, e.g. "1.7.4". */
    public String getAppVersion() {
        return AppUtils.getVersionName();
    }

    /** The Android release, e.g. "7.1.1". */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device model, e.g. "Pixel". */
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * The agent the app sends to its servers and sets on its web views, e.g.
     * "bf8/1.7.4 (Linux; Android 7.1.1; Pixel)".
     */
    public String getUserAgent() {
        if (userAgent == null) {
            // Built from the version, release and model at the first call and cached; two threads
            // racing here both build the same text.
            userAgent = "bf8/" + getAppVersion() + " (Linux; Android " + getOsVersion() + "; " + getModel() + ")";
        }
        return userAgent;
    }
}
