/*
 * Stores any object as UTF-8 JSON in an app-private file named from a fixed prefix plus the key,
 * and reads it back with Gson into a requested class. save and load share only that naming scheme,
 * so a key must be loaded with a class Gson can map the saved JSON onto. Both methods log their
 * failures instead of rethrowing them, so load returns null when the file is missing or
 * unreadable.
 */
package com.dralatec.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prirotor.app.engine.log.BfLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GsonFileCache {
	private static final String TAG = "GsonCache";

	private static final String CACHE_FILE_PREFIX = "gsoncache_";

	public static void save(Context context, String key, Object object) throws Exception {
		FileOutputStream writer = null;
		Gson gson = new Gson();

		try {
			byte[] jsonStringUtf8 = gson.toJson(object).getBytes("UTF-8");

			// MODE_PRIVATE truncates any existing file for this key, so the latest save replaces
			// the earlier value.
			writer = context.openFileOutput(CACHE_FILE_PREFIX + key, Context.MODE_PRIVATE);
			writer.write(jsonStringUtf8);
		} catch (Exception e) {
			BfLog.error(TAG, "save err" + e.getMessage());
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				BfLog.errorWithThrowable(TAG, "save close err" + e.getMessage(), e);
			}
		}
	}

	public static <T> T load(Context context, String key, Class<T> classOfT) throws Exception {
		T loadedValue = null;
		Gson gson = new Gson();
		FileInputStream stream = null;

		try {

			stream = context.openFileInput(CACHE_FILE_PREFIX + key);
			BufferedInputStream buffer = new BufferedInputStream(stream);
			// The array is sized from available() and filled by a single read, so the code relies
			// on that count covering the whole file.
			byte b[] = new byte[buffer.available()];
			buffer.read(b, 0, b.length);

			buffer.close();
			String jsonStringUtf8 = new String(b, "UTF-8");
			loadedValue = gson.fromJson(jsonStringUtf8, classOfT);
		} catch (FileNotFoundException e) {
			BfLog.info(TAG, "don't have db");
		} catch (Exception e) {
			BfLog.error(TAG, "Database.Load( " + e.getMessage() + " )");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					BfLog.errorWithThrowable("Database", e.getMessage(), e);
				}
			}
		}

		return loadedValue;
	}

}
