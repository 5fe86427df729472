/*
 * Classifies the phone's active network into one of three int codes by asking the
 * ConnectivityManager; isWifi is a shorthand over getNetworkType, so both share the same handling
 * of a missing service or a disconnected network.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the phone is on, as the upload and play screens test it.
 */
public class PhoneTrafficNet {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * @return 0 when no network is connected, 1 on wifi, 2 on any other connected network
     * (mobile data).
     */
    public static int getNetworkType(Context context) {
        // The application context is used, so the lookup does not depend on the lifetime of an
        // activity that is passed in.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both lead to TYPE_NONE below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected network that is not wifi, such as ethernet, is reported as TYPE_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == TYPE_WIFI;
    }
}
