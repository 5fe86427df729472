/*
 * Wraps PopupWindow with one-call setup and placement relative to an anchor view. build installs a
 * root view as content and turns the WRAP and MATCH sentinels into real sizes. It also makes the
 * back key dismiss the popup and enables touch, focus and outside touches. The show methods place
 * the popup and do nothing while no root view is set. getView finds children in that root.
 */
package com.dralatec.bf8.view.popup;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {
    protected Context mContext;
    protected View mRootView;

    /**
     * These negative values differ from the framework's WRAP_CONTENT and MATCH_PARENT. Any other
     * width or height is passed through unchanged as a size.
     */
    public static final int LAYOUT_PARAMS_WRAP = -10;
    public static final int LAYOUT_PARAMS_MATCH = -20;

    /**
     * Inflates with no parent and stores the root, so the show methods and getView work
     * afterwards.
     */
    protected void setContentView(int layoutId) {
        mRootView = LayoutInflater.from(mContext).inflate(layoutId, null);
        setContentView(mRootView);
    }

    public BasePopupWindow(Context context) {
        mContext = context;
    }

    public void build(View rootView, int animationId, int width, int height) {
        // 0 keeps the default animation style.
        if (animationId != 0) {
            setAnimationStyle(animationId);
        }
        if (rootView != null) {
            mRootView = rootView;

            // The root must be focusable to receive the back key in its key listener.
            mRootView.setFocusableInTouchMode(true);
            mRootView.setFocusable(true);
            mRootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean handled = false;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        handled = true;
                    }

                    return handled;
                }
            });

            setContentView(rootView);

            if (width == LAYOUT_PARAMS_WRAP) {
                setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                if (width == LAYOUT_PARAMS_MATCH) {
                    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    setWidth(width);
                }
            }

            if (height == LAYOUT_PARAMS_WRAP) {
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                if (height == LAYOUT_PARAMS_MATCH) {
                    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    setHeight(height);
                }
            }
        }
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a non-null background for outside touches to dismiss it.
        setBackgroundDrawable(new PaintDrawable());
    }

    public void showBelow(View anchor) {
        if (mRootView != null && anchor != null) {
            showAsDropDown(anchor);
        }
    }

    /**
     * Aligns the right edges. Example: an anchor at x 100 with width 200 and restoreWidth 150
     * gives x 150, so a 150-wide popup ends at 300, just below the anchor.
     */
    public void showBelowRight(View anchor, int restoreWidth) {
        if (mRootView != null && anchor != null) {
            int[] location =  new int[2];

            anchor.getLocationOnScreen(location);

            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth() - restoreWidth,
                    location[1] + anchor.getHeight());
        }
    }

    /**
     * Moves up by restoreHeight from the anchor's top edge, starting at its left edge.
     */
    public void showAbove(View anchor, int restoreHeight) {
        if (mRootView != null && anchor != null) {
            int[] location =  new int[2];

            anchor.getLocationOnScreen(location);

            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
                    location[1] - restoreHeight);
        }
    }

    public void showLeft(View anchor, int restoreWidth) {
        if (mRootView != null && anchor != null) {
            int[] location =  new int[2];

            anchor.getLocationOnScreen(location);

            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - restoreWidth,
                    location[1]);
        }
    }

    public void showRight(View anchor) {
        if (mRootView != null && anchor != null) {
            int[] location =  new int[2];

            anchor.getLocationOnScreen(location);

            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(),
                    location[1]);
        }
    }

    /**
     * Unchecked cast: a mismatched target type throws ClassCastException where the result is
     * assigned.
     */
    protected final <E extends View> E getView(int resId) {
        return (E) mRootView.findViewById(resId);
    }
}
