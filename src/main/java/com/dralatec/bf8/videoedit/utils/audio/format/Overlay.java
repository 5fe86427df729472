/*
 * Holds a timed overlay: a rectangle shown from startTime to endTime, drawn from a bitmap for
 * TYPE_BITMAP, or marked TYPE_VIEW by the second constructor, which leaves the bitmap null. The
 * rectangle is copied both when stored and when read, so a caller cannot move an overlay through a
 * RectF it holds.
 */
package com.dralatec.bf8.videoedit.utils.audio.format;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 存在时间及显示的bitmap
 */
public class Overlay {

    public final long startTime;
    public final long endTime;
    public int type=TYPE_BITMAP;

    private Bitmap bitmap;
    private RectF rect;

    public Overlay(long startTime, long endTime, Bitmap bitmap, RectF rect) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.setBitmap(bitmap);
        this.rect = new RectF(rect);
    }
    /**
     * The bitmap stays null here until setBitmap is called.
     */
    public Overlay(long startTime, long endTime, int type, RectF rect) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type=type;
        this.rect = new RectF(rect);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getRect() {
        return new RectF(rect);
    }

    /**
     * Both ends are inclusive: an overlay from 1000 to 2000 is active at 1000 and at 2000.
     */
    public boolean isActiveAt(long time) {
        return time >= startTime && time <= endTime;
    }

    /**
     * Equality uses only the two times and the rectangle; bitmap and type are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Overlay))
            return false;
        Overlay other = (Overlay) o;
        return other.startTime == this.startTime
                && other.endTime == this.endTime
                && other.rect.equals(this.rect);
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface OverlayType {}

    public final static int TYPE_BITMAP=0;
    public final static int TYPE_VIEW=1;

}
