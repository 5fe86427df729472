/*
 * Reads the running device's Android release string from Build.
 */
package com.sohu.uploadsdk.commontool;

import android.os.Build;

public class DeviceUtils {

    /** The Android release, for example "7.1.1". */
    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
