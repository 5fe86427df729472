package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share SDK's image, which can't be had here: a resource id or an image URL. */
public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
