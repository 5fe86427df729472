/*
 * Multiplies the text size, after the superclass constructor has applied it, by the ScaleUtils
 * factor once in every constructor.
 */
package com.prirotor.scaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size (in design pixels, set in XML) is scaled to the screen like the
 * Scale* layouts scale sizes.
 */
public class ScaleTextView extends TextView {

    public ScaleTextView(Context context) {
        super(context);
        scaleText();
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleText();
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleText();
    }

    private void scaleText() {
        // getTextSize is already in pixels, so the product is set with COMPLEX_UNIT_PX to avoid a
        // second conversion. For example, 28 px with factor 1.5 gives 42 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtils.getInstance().getFactor() * getTextSize());
    }
}
