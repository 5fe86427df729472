/*
 * String tests that accept null.
 */
package com.sohu.netlib.util;

public class StringUtils2 {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Null, empty or only whitespace. */
    public static boolean isBlank(String str) {
        // trim drops every character up to the space code, so a string of spaces and tabs is blank
        // but not empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
