/*
 * Holds the gallery height and image sizes in static fields. They start out computed for a
 * 720-pixel-wide screen: height 315, image height 246, image width 423.
 */
package com.dralatec.bf8.utils;

import android.content.Context;

/**
 * 存放窗口高宽相关的公共常量
 *
 */
public class LayoutConstants {

    private static final String TAG = "LayoutConstants";

    // 屏幕宽度的基数(720p窗口像素数)
    private static final double SCREEN_WIDTH_BASE = 720;

    private static final int PUBLISH_VIDEO_GALLERY_HEIGHT = 315;

    public static int publishVideoGalleryHeight = PUBLISH_VIDEO_GALLERY_HEIGHT;
    public static int publishVideoGalleryImageHeight = (int) (publishVideoGalleryHeight / 1.28);
    public static int publishVideoGalleryImageWidth = (int) (publishVideoGalleryImageHeight * 1.72);

    /**
     * Scales every size linearly from the 720 base. At width 1080 the rate is 1.5, giving height
     * 472, image height 368 (472 / 1.28) and image width 632 (368 × 1.72).
     */
    public static void reInitLayoutConstants(Context mContext, int width) {
        double rate = width / SCREEN_WIDTH_BASE;

        publishVideoGalleryHeight = (int) (PUBLISH_VIDEO_GALLERY_HEIGHT * rate);
        publishVideoGalleryImageHeight = (int) (publishVideoGalleryHeight / 1.28);
        publishVideoGalleryImageWidth = (int) (publishVideoGalleryImageHeight * 1.72);
    }

}
