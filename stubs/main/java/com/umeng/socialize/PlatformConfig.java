package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's PlatformConfig, which can't be had here. No platform is
 * reached, so the app keys are dropped.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setAlipay(String appId) {
    }
}
