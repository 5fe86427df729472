/*
 * Hashes a string by passing it to Md5Utils.md5 and returning that result unchanged.
 */
package com.sohu.uploadsdk.commontool;

import com.dralatec.common.utils.Md5Utils;

public class MD5Utils {

    /** The lower-case MD5 hex of str. */
    public static String crypt(String str) {
        return Md5Utils.md5(str);
    }
}
