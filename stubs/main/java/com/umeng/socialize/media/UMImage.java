package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's image, which can't be had here: a resource id or an image URL. */
public class UMImage {
    /** The picture handed over: "res:<id>" or its URL. */
    public final String source;

    public UMImage(Context context, int resId) {
        source = "res:" + resId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }
}
