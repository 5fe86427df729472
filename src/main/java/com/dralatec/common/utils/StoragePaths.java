/*
 * Resolves paths under the app folder on external storage and writes small text files there. Every
 * getter goes through dir(), which makes the folder when it is missing, so asking for a path also
 * creates its directory; save() likewise makes a missing parent before writing.
 */
package com.dralatec.common.utils;

import com.dralatec.bf8.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The app's folders on external storage, under SDCardUtils.ROOT ("bf8"): video/, log/ and the
 * recording draft file.
 */
public class StoragePaths {

    private static final String TAG = StoragePaths.class.getSimpleName();

    public static boolean isStorageAvailable() {
        return SDCardUtils.isSDCardEnable();
    }

    /** Storage is mounted and the app folder exists or could be made. */
    public static boolean isReady() {
        // The availability check comes first so dir("") is not asked to create folders on
        // unmounted storage.
        return isStorageAvailable() && dir("").isDirectory();
    }

    /** 录制视频目录 */
    public static String getVideoDir() {
        return dir("video").getAbsolutePath();
    }

    public static String getLogDir() {
        return dir("log").getAbsolutePath();
    }

    /** The draft file, which holds the path of the recording in progress ("" when none). */
    public static String getDraftPath() {
        // Only the app folder is created here; the draft file itself appears on the first save().
        return new File(dir(""), "draft").getAbsolutePath();
    }

    /** Writes content as UTF-8, replacing the file; false when it cannot be written. */
    public static boolean save(String path, String content) {
        Writer writer = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Append false truncates, so the file holds exactly the new content; null content
            // leaves an empty file.
            writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            writer.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            LogUtils2.error(TAG, "save " + path + " failed", e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    // Runs on every path, including after return true, so the stream is always
                    // released.
                    writer.close();
                } catch (IOException e) {
                    LogUtils2.error(TAG, "close " + path, e);
                }
            }
        }
    }

    private static File dir(String name) {
        // An empty name yields the app folder itself, as isReady and getDraftPath use it.
        File dir = new File(SDCardUtils.getSDCardPath() + SDCardUtils.ROOT, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
