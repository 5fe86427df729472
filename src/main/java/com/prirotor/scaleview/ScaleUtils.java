/*
 * Holds one process-wide factor, fixed when the instance is created, and applies it to sizes,
 * margins and padding. The Scale* layouts call scaleLayout after inflation. scaleLayout scales the
 * layout's own padding, records that layout in a weak set, and then passes each child through
 * scaleView. scaleView skips padding for any child in that set, so a nested Scale* layout is not
 * scaled twice.
 */
package com.prirotor.scaleview;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Scales sizes given in pixels of the 720-wide design to the screen. The factor is the short
 * side of the screen over 720, so a 1080-wide phone gets 1.5 and sizes keep their share of the
 * width in either orientation.
 */
public class ScaleUtils {

    /** 设计稿宽度（竖屏） */
    public static final float DESIGN_WIDTH = 720f;

    /**
     * Created either by initialize or lazily by getInstance; views scaled earlier keep the factor
     * in use at that time.
     */
    private static ScaleUtils sInstance;

    /** Layouts whose own padding scaleLayout has already scaled. */
    private static final Set<View> sPaddingScaled =
            Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private final float factor;

    private ScaleUtils(DisplayMetrics metrics) {
        // Uses the shorter side so the factor does not change with orientation. For example,
        // 1080×1920 gives 1080 / 720 = 1.5.
        factor = Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    /** Reads the screen size; called once when the application starts. */
    public static void initialize(Context context) {
        sInstance = new ScaleUtils(context.getResources().getDisplayMetrics());
    }

    /** Before initialize, the system's display metrics are used. */
    public static ScaleUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ScaleUtils(Resources.getSystem().getDisplayMetrics());
        }
        return sInstance;
    }

    public float getFactor() {
        return factor;
    }

    /** A design size (text size, stroke...) in screen pixels, rounded; a nonzero size gives at least 1 px. */
    public int scale(float designPx) {
        // For example, 0.3 × 1.0 rounds to 0 and is returned as 1. A value of -0.3 is returned as
        // -1.
        int px = Math.round(designPx * factor);
        if (px == 0 && designPx != 0) {
            return designPx > 0 ? 1 : -1;
        }
        return px;
    }

    public int scale(int designPx) {
        return scale((float) designPx);
    }

    /** A view width or height: MATCH_PARENT, WRAP_CONTENT and 0 stay as they are. */
    public int scaleSize(int designPx) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so only positive sizes are scaled.
        return designPx > 0 ? scale(designPx) : designPx;
    }

    /** A margin or padding; negative margins are scaled too. */
    public int scaleMargin(int designPx) {
        return scale(designPx);
    }

    /**
     * Scales a child's fixed width and height, its margins and its padding, as laid out in the
     * design; a layout that has scaled its own padding keeps it. scaleLayout calls this once for
     * each child inflated from XML.
     */
    public void scaleView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = scaleSize(params.width);
            params.height = scaleSize(params.height);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = scaleMargin(margins.leftMargin);
                margins.topMargin = scaleMargin(margins.topMargin);
                margins.rightMargin = scaleMargin(margins.rightMargin);
                margins.bottomMargin = scaleMargin(margins.bottomMargin);
            }
        }
        // A child that is itself a Scale* layout scaled its own padding before its parent's
        // onFinishInflate, so skipping it here keeps the padding from being scaled twice.
        if (!sPaddingScaled.contains(view)) {
            scalePadding(view);
        }
    }

    public void scalePadding(View view) {
        // Scales whatever padding is there now. Calling it again on the same view multiplies the
        // factor again.
        view.setPadding(scaleMargin(view.getPaddingLeft()), scaleMargin(view.getPaddingTop()),
                scaleMargin(view.getPaddingRight()), scaleMargin(view.getPaddingBottom()));
    }

    /** What the Scale* layouts do once inflated: scale their own padding and each XML child. */
    public void scaleLayout(ViewGroup layout) {
        scalePadding(layout);
        // Recorded so that an enclosing Scale* layout's scaleView leaves this padding alone.
        sPaddingScaled.add(layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            scaleView(layout.getChildAt(i));
        }
    }
}
