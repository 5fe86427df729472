/*
 * Turns free text into a URL-safe UTF-8 form and passes null through unchanged.
 */
package com.dralatec.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes user text (video title, description) before it is put in a request: UTF-8 URL
 * encoding, so the server gets the exact text back with one URL decode.
 */
public class StringEncoder {

    /** Null stays null. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding: "a b&c" becomes "a+b%26c", with spaces as plus signs
            // rather than %20.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
}
