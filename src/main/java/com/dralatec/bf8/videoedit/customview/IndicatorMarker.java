/*
 * Styles a TextView as white text on a rounded, translucent black background with padding scaled
 * by screen density, and sets a minimum width from the widest expected text.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The bubble a PopupIndicator shows: a rounded label whose width fits the widest text it will
 * hold, so it does not resize while the value changes.
 */
public class IndicatorMarker extends TextView {

    /** Told when the bubble has finished appearing or disappearing. */
    public interface PanelStateListener {
        void onOpeningComplete();

        void onClosingComplete();
    }

    public IndicatorMarker(Context context, String maxText) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        // The padding is 6 dp rounded to pixels. At density 2 that is 12 px on the sides and 6 px
        // above and below, and the corner radius is also 12 px.
        int pad = Math.round(6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad);
        setBackgroundDrawable(background);
        if (maxText != null) {
            // Measuring maxText with one extra "0" leaves room for a value one character longer.
            // The side padding is added because the minimum width includes padding.
            setMinWidth((int) Math.ceil(getPaint().measureText(maxText + "0")) + 2 * pad);
        }
    }
}
