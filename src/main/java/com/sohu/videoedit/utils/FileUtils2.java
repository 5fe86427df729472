/*
 * Gives clip names from a clock value kept strictly increasing in the static lastName, plus path
 * checks that accept only regular files.
 */
package com.sohu.videoedit.utils;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Name helpers for recorded clips.
 */
public class FileUtils2 {

    private static long lastName;

    /**
     * A new name from the current time, yyyyMMddHHmmssSSS; a second call in the same millisecond
     * gets the next millisecond, so names never repeat within a run.
     */
    public static synchronized String newFileName() {
        // Two calls at millisecond 1000 give 1000 and 1001; if the clock moves back, the count
        // goes on from the last name given.
        long now = Math.max(System.currentTimeMillis(), lastName + 1);
        lastName = now;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(now));
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean fileExists(String path) {
        return isFileExist(path);
    }

    /** The file name without folder and extension: /a/b/qly1.mp4 gives qly1. */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as .nomedia whole, and a.b.mp4 gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
