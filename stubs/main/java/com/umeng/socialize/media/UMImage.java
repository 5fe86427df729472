package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's image, which can't be had here: a resource id or an image URL. */
public class UMImage {
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }

    public String toString() {
        return url != null ? url : "res:" + resId;
    }
}
