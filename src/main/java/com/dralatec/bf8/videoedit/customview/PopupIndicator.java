/*
 * Wraps an IndicatorMarker in a PopupWindow that cannot be touched and is not clipped.
 * showIndicator records the anchor's screen position and a fixed top edge; every later move keeps
 * that top and changes only x. xFor turns a thumb centre in anchor coordinates into the screen x
 * of the bubble's left edge. Opening and closing are reported to the listener straight away, since
 * nothing animates.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A floating value bubble over a seek strip. showIndicator places it above a thumb's rectangle
 * (in the anchor view's coordinates), moveIndicator follows the thumb horizontally, and the
 * listener hears when it has opened or closed.
 */
public class PopupIndicator {

    private final IndicatorMarker marker;
    private final PopupWindow window;
    private IndicatorMarker.PanelStateListener listener;
    private final int[] anchorOnScreen = new int[2];
    private int top;

    public PopupIndicator(Context context, AttributeSet attrs, int defStyleAttr, String maxText) {
        marker = new IndicatorMarker(context, maxText);
        window = new PopupWindow(marker, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches pass through the bubble to the seek strip beneath it. With clipping off, the
        // bubble may extend past the screen edge near the ends of the strip.
        window.setTouchable(false);
        window.setClippingEnabled(false);
    }

    public void setListener(IndicatorMarker.PanelStateListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        marker.setText(text);
    }

    public void showIndicator(View parent, Rect rect) {
        // A second show while the bubble is visible only moves it sideways; the anchor position
        // and top from the first show are kept.
        if (window.isShowing()) {
            moveIndicator(rect.centerX());
            return;
        }
        parent.getLocationOnScreen(anchorOnScreen);
        // The marker is measured before it is shown so that its height and width are known for
        // placement; UNSPECIFIED lets it take its natural size.
        marker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The bubble's bottom lines up with rect.bottom on screen. For example, an anchor at y
        // 400, rect.bottom 50 and a measured height of 40 give a top of 410.
        top = anchorOnScreen[1] + rect.bottom - marker.getMeasuredHeight();
        window.showAtLocation(parent, Gravity.NO_GRAVITY, xFor(rect.centerX()), top);
        if (listener != null) {
            listener.onOpeningComplete();
        }
    }

    /** x is the thumb's centre in the anchor view's coordinates. */
    public void moveIndicator(int x) {
        if (window.isShowing()) {
            // Passing -1 for width and height keeps the window's current size.
            window.update(xFor(x), top, -1, -1);
        }
    }

    private int xFor(int centerX) {
        // For example, an anchor at x 20, a thumb centre at 100 and a bubble 60 px wide put the
        // left edge at 20 + 100 - 30 = 90.
        return anchorOnScreen[0] + centerX - marker.getMeasuredWidth() / 2;
    }

    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        if (window.isShowing()) {
            window.dismiss();
            if (listener != null) {
                listener.onClosingComplete();
            }
        }
    }
}
