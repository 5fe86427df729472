/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners of a fixed
 * radius, reusing a bitmap from Glide's pool when one is available. transform ignores outWidth and
 * outHeight, so the output always matches the input size. getId puts the radius into the cache
 * key, so images with different radii are cached separately.
 */
package com.dralatec.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 变换,用于生成圆角图片
 */
public class RoundedCornerTransform extends BitmapTransformation {
    /**
     * Per instance, so each transform keeps the radius given to its constructor;
     * the id built in getId follows the same value.
     */
    private float radius = 0;

    public RoundedCornerTransform(Context context) {
        // Without an explicit radius, a 4-pixel corner radius is used.
        this(context, 4);
    }

    public RoundedCornerTransform(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // A pooled bitmap of matching size avoids a new allocation; on a pool miss, a fresh bitmap
        // is created.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP fills the rounded rectangle with the source pixels, and the cut corners stay
        // unpainted.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Rounds the float radius, e.g. radius 4 gives the class name followed by "4".
        return getClass().getName() + Math.round(radius);
    }
}
