/*
 * After inflation, scales the padding of the layout and each XML child to the screen by the shared
 * ScaleUtils factor.
 */
package com.prirotor.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose XML children are sized in pixels of the 720-wide design: after inflation each
 * child's size, margins and padding, and this layout's own padding, are scaled to the screen.
 * Children added in code are left as given.
 */
public class ScaleFrameLayout extends FrameLayout {

    public ScaleFrameLayout(Context context) {
        super(context);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All XML children exist when this runs. A nested Scale* layout has already scaled its own
        // padding, so ScaleUtils skips it here.
        ScaleUtils.getInstance().scaleLayout(this);
    }
}
