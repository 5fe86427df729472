/*
 * Pairs a video's thumbnail Bitmap with its title as private fields.
 */
package com.dralatec.bf8.model.bean;

import android.graphics.Bitmap;

/**
 * 视频实体类
 *
 */
public class VideoEtity {

    private Bitmap thumbnail;//视频缩略图
    private String title;

}
