/*
 * Answers whether the device has a usable network, and treats a missing context, connectivity
 * service or active network as offline.
 */
package com.dralatec.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    /** True when there is an active network that is connected or connecting. */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Looked up through the application context. Connecting also counts, so true can come back
        // before the link is fully up.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
