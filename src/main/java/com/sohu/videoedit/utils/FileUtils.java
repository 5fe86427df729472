/*
 * Static path checks and a time-stamped name, with no state shared between calls.
 */
package com.sohu.videoedit.utils;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File checks and names for recorded and edited media.
 */
public class FileUtils {

    /** True for an existing file or folder at path. */
    public static boolean isFileExists(String path) {
        // Null or empty paths give false without touching the file system; folders count as
        // existing too.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** True for an existing, non-empty file: one a muxer has written something to. */
    public static boolean isValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.length() > 0;
    }

    /** A name from the current time to the millisecond, e.g. 20170321_142501_123. */
    public static String generateName() {
        // A new formatter on each call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII. Two calls within one millisecond return the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
