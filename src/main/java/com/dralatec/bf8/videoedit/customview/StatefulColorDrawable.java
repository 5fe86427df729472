package com.dralatec.bf8.videoedit.customview;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * Base class used to support color {@link ColorStateList} on drawables.
 */
public abstract class StatefulColorDrawable extends Drawable {
    private ColorStateList colorStateList;
    private final Paint paint;
    private int alpha = 255;
    private int currentColor;

    /**
     * @param colorStateList ColorStateList used to provide our current color
     */
    public StatefulColorDrawable(@NonNull ColorStateList colorStateList) {
        // A null list fails here, because the default color is read at once.
        setColorStateList(colorStateList);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public boolean isStateful() {
        // Throws if colorStateList is null.
        return colorStateList.isStateful() || super.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Both results are computed before combining, so the color update always runs.
        final boolean superChanged = super.setState(stateSet);
        final boolean colorChanged = updateColorForState(stateSet);

        return colorChanged || superChanged;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Updates our active {@code color} based on the supplied {@code stateSet}.
     *
     * @return {@code true} if the {@code color} changes as a result of the update
     */
    private boolean updateColorForState(int[] stateSet) {
        boolean updated = false;
        // Keeps the current color when the list has no entry for this state.
        int newColor = colorStateList.getColorForState(stateSet, currentColor);
        if (newColor != currentColor) {
            currentColor = newColor;
            updated = true;
            invalidateSelf();
        }
        return updated;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(currentColor);
        // The color's own alpha is scaled by the drawable alpha.
        int oldAlpha = Color.alpha(currentColor);
        int newAlpha = scaleAlpha(oldAlpha);
        paint.setAlpha(newAlpha);

        drawWithPaint(canvas, paint);
    }

    /**
     * Draw to the {@code canvas}, using the supplied {@code paint}.
     */
    abstract void drawWithPaint(Canvas canvas, Paint paint);

    /**
     * Applies changes to color.
     */
    public void setColorStateList(@NonNull ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        // The color resets to the default without invalidating. The current state is only
        // reapplied on the next setState.
        this.currentColor = colorStateList.getDefaultColor();
    }


    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    int scaleAlpha(int alpha) {
        // Maps 0..255 to 0..256 so 255 leaves alpha unchanged. E.g. 200 at drawable alpha 255
        // gives 200·256>>8 = 200, and at 128 gives 200·129>>8 = 100.
        return alpha * (this.alpha + (this.alpha >> 7)) >> 8;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter only reaches the paint and does not invalidate.
        paint.setColorFilter(colorFilter);
    }
}
