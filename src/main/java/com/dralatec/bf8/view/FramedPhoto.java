/*
 * Builds a width by height ARGB bitmap and paints source into it through a shader, so drawing the
 * rounded rectangle both crops and rounds in one draw call.
 */
package com.dralatec.bf8.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Makes a cover picture of a given size with rounded corners: the source is scaled to cover the
 * frame (centre crop) and drawn through a rounded rectangle.
 */
public class FramedPhoto {

    public static Bitmap createFramedPhoto(int width, int height, Bitmap source, float radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source yields the new bitmap untouched, fully transparent.
        if (source == null) {
            return output;
        }
        // The larger ratio makes the source cover both sides; e.g. a 400x400 source in a 200x100
        // frame gets 0.5, becomes 200x200 and is shifted up by 50 to centre it.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return output;
    }
}
