/*
 * Builds the upload SDK's URLs by joining a host and a path at the moment of each call.
 */
package com.sohu.uploadsdk.util;

/**
 * Endpoints of the upload SDK. setIsNormalAddress picks the production host (true) or the test
 * host (false). Hosts and paths are public, static and non-final and read on every call, so a run
 * can point them elsewhere, for example at 127.0.0.1.
 */
public class UrlUtil {

    /** Upload API host of the normal (production) address. */
    public static String UPLOAD_HOST = "https://upload.example";
    /** Upload API host of the test address. */
    public static String UPLOAD_TEST_HOST = "https://upload-test.example";
    /** Pingback host, the same for both addresses. */
    public static String PINGBACK_HOST = "https://pingback.example";

    public static String CREATE_VIDEO = "/video/create.do";
    public static String REUPLOAD = "/video/reupload.do";
    public static String REPORT = "/video/report.do";
    public static String UPLOAD_PINGBACK = "/pingback/upload.do";

    /**
     * Read on every call, so a change affects only the URLs built after it.
     */
    private static boolean isNormalAddress = true;

    public static void setIsNormalAddress(boolean normal) {
        isNormalAddress = normal;
    }

    private static String getHost() {
        return isNormalAddress ? UPLOAD_HOST : UPLOAD_TEST_HOST;
    }

    public static String getUrlCreateVideoUrl() {
        return getHost() + CREATE_VIDEO;
    }

    public static String getUrlReuploadUrl() {
        return getHost() + REUPLOAD;
    }

    public static String getUrlReportUrl() {
        return getHost() + REPORT;
    }

    /**
     * Ignores isNormalAddress and always uses PINGBACK_HOST.
     */
    public static String getUrlUploadPingback() {
        return PINGBACK_HOST + UPLOAD_PINGBACK;
    }
}
