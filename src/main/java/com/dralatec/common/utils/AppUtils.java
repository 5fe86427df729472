/*
 * Reads the version name from the generated BuildConfig constant, needing no Context or package
 * manager lookup.
 */
package com.dralatec.common.utils;

import com.dralatec.bf8.BuildConfig;

/**
 * App 信息
 */
public class AppUtils {

    /** The app's version name, the same text the package manager reports (e.g. "1.7.4"). */
    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
