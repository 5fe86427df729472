/*
 * Defines string keys, platform identifiers and a retry count as compile-time constants. The
 * compiler inlines these values into the code that uses them, so changing a value requires
 * recompiling that code.
 */
package com.dralatec.common.utils;

public class ShareConstants {

    public static final String videoUriKey = "videoUri";

    /**
     * Key names, written in upper case, for the individual share fields.
     */
    public static final String platformKey = "PLAT";
    public static final String videoUrlKey = "VIDEO_URL";
    public static final String coverUrlKey = "COVER_URL";
    public static final String titleKey = "TITLE";
    public static final String descriptionKey = "DES";
    public static final String videoIdKey = "VIDEO_ID";

    public static final String userIdKey = "UID";
    public static final String targetUrlKey = "TARGET_URL";
    /**
     * Identifier values that name each sharing target.
     */
    public static final String wechatPlatform = "WECHAT";
    public static final String friendsPlatform = "FRIENDS";
    public static final String blogPlatform = "BLOG";
    public static final String qqPlatform = "QQ";
    public static final String payPlatform = "PAY";
    public static final String linkPlatform = "LINK";

    public static final String videoIdExtra = "videoId";
    public static final String uploadingState = "uploading";

    /**
     * A fixed retry count exposed as an int constant.
     */
    public static final int retryCount = 2;
}
