/*
 * Measures free and total space on a file system path with StatFs, and formats byte counts and
 * transfer rates as short strings in binary units. The byte getters use the direct StatFs call on
 * newer platforms and multiply block count by block size otherwise.
 */
package com.dralatec.bf8.videoedit.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

public class StorageUtils2 {
    public static final int KB = 1024;
    public static final int MB = 1024 * 1024;
    /**
     * 1024^3 = 1073741824 still fits in an int.
     */
    public static final int GB = 1024 * 1024 * 1024;

    public static boolean hasAvailableSpace(Context context) {
        String path = StorageHelper.getCameraDir();
        // True when the camera directory's file system reports any free byte.
        return path != null && getAvailableBytes(path) > 0;
    }

    /**
     * 检测路径可用空间大小
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableBytes(String path) {
        long availaleSize = 0;
        // Null or empty paths give 0 without touching the file system; otherwise a trailing slash
        // is added before StatFs is built.
        if (path != null && !path.isEmpty()) {

            if (!path.endsWith("/")) {
                path += '/';
            }

            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availaleSize = stat.getAvailableBytes();
            } else {
                // Cast to long before multiplying, so large block counts do not overflow int
                // arithmetic.
                availaleSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        }

        return availaleSize;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getTotalBytes(String path) {
        long availaleSize = 0;
        if (path != null && !path.isEmpty()) {

            if (!path.endsWith("/")) {
                path += '/';
            }

            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availaleSize = stat.getTotalBytes();
            } else {
                availaleSize = (long) stat.getBlockCount() * stat.getBlockSize();
            }
        }

        return availaleSize;
    }


    public static String formatAvailableBytes(String path) {
        return formatSize(StorageUtils2.getAvailableBytes(path));

    }

    public static String formatTotalBytes(String path) {
        return formatSize(StorageUtils2.getTotalBytes(path));
    }


    /**
     * Inputs below 1 show as 0. Each unit keeps one decimal by rounding ten times the scaled
     * value: 1536 gives "1.5KB", 500 gives "500.0B" and 5 * GB gives "5.0GB".
     */
    public static String formatSize(float size) {
        StringBuilder builder = new StringBuilder();
        if (size < 1.0f) {
            size = 0;
        }

        if (size < KB) {
            builder.append((float) (Math.round(size * 10f) / 10.0)).append("B");
        } else if (size < MB) {
            builder.append((float) (Math.round((float) (1.0 * size / 1024) * 10f) / 10.0)).append("KB");
        } else if (size < GB) {
            builder.append((float) (Math.round((float) (1.0 * size / MB) * 10f) / 10.0)).append("MB");
        } else {
            builder.append((float) (Math.round((float) (1.0 * size / GB) * 10f) / 10.0)).append("GB");
        }
        return builder.toString();
    }

    /**
     * Bytes and kilobytes per second round to whole numbers, and larger units to one decimal: 2048
     * gives "2KB/s", 1572864 gives "1.5MB/s".
     */
    public static String formatSpeed(float size) {
        StringBuilder builder = new StringBuilder();
        if (size < 1.0f) {
            size = 0;
        }
        if (size < KB) {
            builder.append(Math.round(size)).append("B/s");
        } else if (size < MB) {
            builder.append(Math.round((float) (1.0 * size / KB))).append("KB/s");
        } else if (size < GB) {
            builder.append((float) (Math.round((float) (1.0 * size / MB) * 10f) / 10.0)).append("MB/s");
        } else {
            builder.append((float) (Math.round((float) (1.0 * size / GB) * 10f) / 10.0)).append("GB/s");
        }
        return builder.toString();
    }



}
