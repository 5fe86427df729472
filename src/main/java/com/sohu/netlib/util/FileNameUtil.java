/*
 * Turns a key into a fixed-shape file name: the 16-byte MD5 digest of the key's UTF-8 bytes,
 * written as 32 lower-case hex digits, with the suffix appended when it is not null.
 */
package com.sohu.netlib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileNameUtil {

    /**
     * A file name safe on any file system: the MD5 hex of key, then suffix. The same key always
     * gives the same name.
     */
    public static String buildFileName(String key, String suffix) {
        StringBuilder name = new StringBuilder();
        try {
            // String.valueOf turns a null key into the text "null", so a null key gets the same
            // name as the key "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first, and the masks drop the sign
                // extension, so the byte 0xA3 (-93) gives 'a' then '3'.
                name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
        } catch (NoSuchAlgorithmException e) {
            // The fallback name is the key's hash in decimal, which may start with a minus sign
            // and is not 32 characters long.
            name.append(String.valueOf(key).hashCode());
        } catch (UnsupportedEncodingException e) {
            name.append(String.valueOf(key).hashCode());
        }
        return suffix == null ? name.toString() : name.append(suffix).toString();
    }
}
