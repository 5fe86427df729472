/*
 * Static holder for the app Context and the root directory that file caches build on. init must
 * run before caches resolve their folders. It picks the app-specific external files directory and
 * creates it if missing. When external storage is unavailable, the root stays null.
 */
package com.sohu.netlib;

import android.content.Context;

import java.io.File;

public class StorageConfig {

    /**
     * Null until init runs, and still null after init when no external directory could be obtained
     * or created.
     */
    private static File rootDir;
    private static Context context;
    public static final String IMAGE_CACHE_DIR = "IMAGE";
    public static final String DATA_CACHE_DIR = "DATACACHE";
    public static final int ONE_MEGABYTE = 1024 * 1024;

    public static void init(Context context) {
        StorageConfig.context = context;
        rootDir = resolveExternalDir(context);
        if (rootDir == null) {
            NetLog.logInfo("sd card may not exists");
        } else if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
    }

    protected static File resolveExternalDir(Context context) {
        File appCacheDir = null;
        // getExternalFilesDir(null) returns the app's top-level external files directory, or null
        // when shared storage is not available.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            NetLog.logInfo("externalFileDirs  is : " + externalFilesDir.getAbsolutePath());
            if (!externalFilesDir.exists()) {
                // If the directory cannot be created, null is returned, so callers see the same
                // state as when there is no storage.
                if (!externalFilesDir.mkdirs()) {
                    NetLog.logInfo("Unable to create external cache directory");
                } else {
                    appCacheDir = externalFilesDir;
                }
            } else {
                appCacheDir = externalFilesDir;
            }
        }
        return appCacheDir;
    }

    public static Context getContext() {
        return context;
    }

    public static File getRootDir() {
        return rootDir;
    }
}
