/*
 * Persists and reads single typed values in one private preferences file. save picks the typed put
 * from the value's runtime class, and load picks the typed get from the default's class. The two
 * must agree: a key saved as an Integer has to be loaded with an Integer default, or the platform
 * getter throws ClassCastException.
 */
package com.dralatec.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores single values in the private "share_data" preferences file. The type is taken from the
 * value saved, and from the default on load.
 */
public class SharedPrefsHelper {

    public static final String FILE_NAME = "share_data";

    /** String, Integer, Boolean, Float and Long keep their type; anything else is saved as its toString(). */
    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Other types are stored as text, e.g. a Double 1.5 becomes the string "1.5", and must
            // be read back with a String default.
            editor.putString(key, value.toString());
        }
        // apply() updates the in-memory copy at once and writes to disk in the background, so an
        // immediate load already sees the new value.
        editor.apply();
    }

    /** Reads the key as the default's type; a missing key, or a null default's key, gives the default. */
    public static Object load(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return defaultValue;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
