/*
 * Writes any object as UTF-8 JSON into a private app file named "gsoncache_" plus the caller's
 * key, and reads it back as a given class. Both methods catch and log their own errors. As a
 * result, a failed save passes silently, and load returns null when the file is missing,
 * unreadable or not valid JSON for the class. A load must use the same key and a class compatible
 * with what was saved.
 */
package com.dralatec.bf8.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prirotor.app.engine.log.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GsonCache {

    private final static String TAG = "GsonCache";

    private final static String ROOT_PATH = "gsoncache_";

    public static void save(Context mContext, String mDbPath, Object obj) throws Exception {

        Gson mGson = new Gson();

        FileOutputStream fos = null;

        try {

            byte[] buf = mGson.toJson(obj).getBytes("UTF-8");

            // MODE_PRIVATE replaces any earlier file under the same key, so the last save wins.
            fos = mContext.openFileOutput(ROOT_PATH + mDbPath, Context.MODE_PRIVATE);

            fos.write(buf);

        } catch (Exception e) {
            Logger.e(TAG, "save err" + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.e(TAG, "save close err" + e.getMessage(), e);
                }
            }
        }
    }

    public static <T> T load(Context mContext, String mDbPath, Class<T> classOfT) throws Exception {
        T objFromJson = null;
        Gson mGson = new Gson();
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(ROOT_PATH + mDbPath);
            BufferedInputStream buffer = new BufferedInputStream(fis);
            // The buffer is sized from available(), and the whole file is read in that one call.
            int leng = buffer.available();
            byte[] buf = new byte[leng];
            buffer.read(buf, 0, buf.length);
            buffer.close();

            String jsonStr = new String(buf, "UTF-8");
            objFromJson = mGson.fromJson(jsonStr, classOfT);

        } catch (FileNotFoundException f) {
            Logger.i(TAG, "don't have db");
        } catch (Exception e) {
            Logger.e(TAG, "Database.Load( " + e.getMessage() + " )");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.e("Database", e.getMessage(), e);
                }
            }
        }

        // Null unless parsing succeeded; Gson also yields null for an empty file.
        return objFromJson;
    }
}
