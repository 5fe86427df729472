/*
 * Builds a GET URL by appending URL-encoded key=value pairs to a base URL; the pairs come out in
 * the map's iteration order, so a LinkedHashMap keeps their insertion order and a HashMap does
 * not.
 */
package com.dralatec.bf8.model.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds GET URLs from a base URL and a parameter map.
 */
public class UrlUtil {

    /**
     * Appends the map as a UTF-8 encoded query: after "?" when the URL has no query yet, else
     * after "&". A null value is sent as an empty string. A null or empty map returns the URL as
     * given.
     */
    public static String getUrlWithParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            // Only the first pair uses the initial separator, and every later pair is joined with
            // an ampersand.
            sep = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only wraps the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
