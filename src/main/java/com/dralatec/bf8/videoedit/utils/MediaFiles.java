/*
 * Builds and inspects media file paths. It splits a path at its last separator into directory and
 * name, and derives output names by lower-casing the name, stripping ".mp4" and appending a
 * second-resolution timestamp. It also handles temp files in StorageHelper's application directory
 * and replaces one file with another by renaming.
 */
package com.dralatec.bf8.videoedit.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class MediaFiles {

    public static String timestamp() {
        // Second resolution, so calls within the same second return the same text. The pattern
        // contains no colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = sdf.format(new Date(System.currentTimeMillis()));
        return timestamp;
    }

    /**
     * Appends a random long, seeded from the nano clock, to the timestamp so calls in the same
     * second differ; the number may be negative and so add a minus sign.
     */
    public static String uniqueTimestamp() {
        Random rand = new Random(System.nanoTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = sdf.format(new Date(System.currentTimeMillis())) + rand.nextLong();
        return timestamp;
    }

    /**
     * Returns the text after the last separator: "/a/b.mp4" gives "b.mp4" and a trailing separator
     * gives "". A path without a separator is returned whole, and null or empty input gives "".
     */
    public static String fileNameOf(String path) {
        String result = path;
        if (TextUtils.isEmpty(result)) {
            result = "";
        } else {
            int index = result.lastIndexOf(File.separatorChar);
            if (index >= 0 || index >= result.length() - 1) {
                result = result.substring(index + 1);
            }
        }

        return result;
    }


    /**
     * Example: "/sdcard/Clip.MP4" gives "/sdcard/clip" + timestamp + ".mp4". Only the name is
     * lower-cased and every ".mp4" in it removed. Null is returned when either part is empty, as
     * for "/clip.mp4" whose parent is "" or "clip.mp4" whose parent is null.
     */
    public static String buildOutputPath(String srcPath) {
        String dir = parentDir(srcPath);
        String name = fileNameOf(srcPath);
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        name = name.toLowerCase().replace(".mp4", "");
        sb.append(dir)
                .append(File.separatorChar)
                .append(name)
                .append(timestamp())
                .append(".mp4");
        return sb.toString();
    }


    /**
     * Same naming as buildOutputPath without the directory; null when the path has no file name.
     */
    public static String timestampedName(String path) {
        String fileName = fileNameOf(path);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(fileName.toLowerCase().replace(".mp4", ""))
                .append(timestamp())
                .append(".mp4");
        return sb.toString();
    }


    /**
     * Returns the text before the last separator: "/a/b" gives "/a" and "/b" gives "". No
     * separator gives null, and null or empty input gives "".
     */
    public static String parentDir(String path) {
        String result = path;
        if (TextUtils.isEmpty(result)) {
            result = "";
        } else {
            int index = result.lastIndexOf(File.separatorChar);
            if (index >= 0 || index >= result.length() - 1) {
                result = result.substring(0, index);
            } else {
                result = null;
            }
        }

        return result;
    }


    /**
     * The name joins "temp", the timestamp and num, so num separates files made in the same
     * second. Any existing file of that name is deleted, and a null from StorageHelper is returned
     * as is.
     */
    public static File createTempFile(Context ctx, int num) {
        final File destDir = StorageHelper.getDownloadFile("temp" + timestamp() + num +".mp4");
        if (destDir != null) {
            if (destDir.exists()) {
                destDir.delete();
            }
        }
        return destDir;
    }


    /**
     * Moves the file at newPath onto oldPath. The existing oldPath file is deleted first, so if
     * the rename then fails that file is already gone and false is returned.
     */
    public static boolean renameFile(String newPath, String oldPath) {
        if (fileExists(newPath)) {
            File f1 = new File(newPath);
            File f2 = new File(oldPath);
            if (f2.exists()) {
                f2.delete();
            }

            if (!f1.renameTo(f2)) {
                return false;
            }
            f1.delete();
            // True once the rename succeeded.
            return true;
        } else {
            return false;
        }
    }


    /**
     * Null or empty paths count as missing.
     */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File f = new File(path);
            return f.exists();
        }
    }
}
