/*
 * Measures and lays out a single child at the size set in its own layout params, and measures to
 * zero while empty.
 */
package com.dralatec.bf8.view.GalleryView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one cover-flow item; the cover flow scales and fades the wrapper, so the item itself stays
 * untouched. Lays its one child out at its own size.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Example: a layout width of 300 measures the child at exactly 300; 0 or WRAP_CONTENT
        // passes the parent's spec through.
        int w = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : widthMeasureSpec;
        int h = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
        child.measure(w, h);
        setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child != null) {
            // The child fills the whole wrapper, whose size came from the child in onMeasure.
            child.layout(0, 0, r - l, b - t);
        }
    }
}
