/*
 * Reads an asset fully into a byte array and formats a file's last-modified time as local
 * date-time text.
 */
package com.dralatec.common.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FileUtils2 {

    /**
     * Sizes the buffer with available() and fills it with a single read. If opening or reading
     * throws, it prints the stack trace and returns null. The stream is closed in finally, and a
     * close failure is only logged.
     */
    public static byte[] readAssetBytes(Context context, String path) {
        byte[] bytes = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            bytes = new byte[is.available()];
            is.read(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils2.info(FileUtils2.class.getSimpleName(), e.toString());
                }
            }
        }
        return bytes;
    }

    /**
     * File.lastModified returns 0 for a missing file, so a missing path formats as the epoch in
     * the default time zone, for example 1970-01-01 00:00:00 in UTC.
     */
    public static String formatLastModified(String filePath) {
        File file = new File(filePath);
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }
}
