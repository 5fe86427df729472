/*
 * Base for disk caches that also act as request interceptors. The constructor resolves a named
 * subfolder of the shared storage root into cacheDir once, creating the folder if it is missing. A
 * modification-time comparator and a trim ratio are provided for subclasses that prune old files.
 */
package com.sohu.netlib;

import java.io.File;
import java.util.Comparator;

public abstract class AbstractFileCache implements RequestInterceptor {

    protected final File cacheDir;

    public AbstractFileCache(String folderName) {
        cacheDir = getCacheDir(folderName);
    }

    public File getCacheDir(String folderName) {
        File cacheDir = null;
        // When StorageConfig has no root directory, cacheDir stays null and nothing is created, so
        // subclasses must handle a null cacheDir.
        if (StorageConfig.getRootDir() != null) {
            cacheDir = new File(StorageConfig.getRootDir(), folderName);
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }

    public static class FileAgeComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareModified((File) object1, (File) object2);
        }

        public int compareModified(File object1, File object2) {
            // Orders files oldest first, so an ascending sort puts the oldest files at the front.
            // Comparing with > and == instead of subtracting avoids cutting a long difference down
            // to an int.
            return object1.lastModified() > object2.lastModified() ? 1 : (object1.lastModified()
                    == object2.lastModified() ? 0 : -1);
        }
    }

    public static final float TRIM_RATIO = 0.4f;

}
