/*
 * An image view that, while selected, draws a translucent red fill (alpha 150 of 255) over its
 * clip bounds, on top of its image.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralatec.bf8.R;

public class SegmentImageView extends ImageView {

    public SegmentImageView(Context context) {
        this(context, null);
    }

    public SegmentImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint shadowPaint;
    private boolean isSelected = false;

    private void init() {
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(getResources().getColor(R.color.red_background));
        shadowPaint.setAlpha(150);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the overlay covers the image.
        if (isSelected) {
            canvas.drawRect(canvas.getClipBounds(), shadowPaint);
        }
    }

    /**
     * Keeps the flag locally for onDraw and invalidates, so the overlay appears or disappears on
     * the next frame.
     */
    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        super.setSelected(isSelected);
        invalidate();
    }
}
