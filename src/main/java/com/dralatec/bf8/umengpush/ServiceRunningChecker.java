/*
 * Finds a running service by comparing the given class name exactly against each entry the
 * ActivityManager reports.
 */
package com.dralatec.bf8.umengpush;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether a service of this app is running, by its class name.
 */
public class ServiceRunningChecker {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a match cannot be cut off by a
        // limit on the list length.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Entries without a component name are skipped, and only an exact match of the full
            // class name counts.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
