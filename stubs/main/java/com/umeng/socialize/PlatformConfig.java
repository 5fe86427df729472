package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's PlatformConfig, which can't be had here. It keeps the app key
 * set for each platform; share and OAuth fail for a platform that has none, as in the real SDK.
 */
public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> appKeys = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        appKeys.put(SHARE_MEDIA.WEIXIN, appId);
        appKeys.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        appKeys.put(SHARE_MEDIA.SINA, appKey);
    }

    public static void setQQZone(String appId, String appKey) {
        appKeys.put(SHARE_MEDIA.QQ, appId);
    }

    public static void setAlipay(String appId) {
        appKeys.put(SHARE_MEDIA.ALIPAY, appId);
    }

    static String getAppKey(SHARE_MEDIA platform) {
        return appKeys.get(platform);
    }
}
