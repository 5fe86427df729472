/*
 * Passes the blank tests on to com.sohu.netlib.util.StringUtils2, so both packages judge
 * whitespace the same way.
 */
package com.sohu.uploadsdk.commontool;

import com.sohu.netlib.util.StringUtils2;

public class StringUtils {

    public static boolean isBlank(String str) {
        return StringUtils2.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils2.isNotBlank(str);
    }
}
