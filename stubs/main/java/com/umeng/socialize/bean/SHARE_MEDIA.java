package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK's platform list, which can't be had here (platforms the app names). */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA, ALIPAY, LINKEDIN
}
