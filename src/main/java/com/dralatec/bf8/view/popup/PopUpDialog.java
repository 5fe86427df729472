/*
 * A dialog whose content sits in a container frame over a background view. When shown, the
 * container slides up by its own height while the background fades in. dismiss plays the reverse
 * animation and only really closes the dialog when that animation ends. dismissR closes at once.
 * containerHeight, learned from layout changes, is the slide distance shared by both animations,
 * and closing stops a second exit animation from starting while one is running.
 */
package com.dralatec.bf8.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dralatec.bf8.R;

public class PopUpDialog extends Dialog {
    /**
     * The duration in milliseconds of both the slide and the fade, on entry and on exit.
     */
    private static final int DURATION_MS = 500;

    public PopUpDialog(Context context) {
        super(context, R.style.PopupDialog);
        init();
    }

    public PopUpDialog(Context context, int theme) {
        super(context, R.style.PopupDialog);
        init();
    }

    protected PopUpDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.PopupDialog);
        init();
    }

    /**
     * The container's last measured height, or 0 before its first layout. For example, a container
     * laid out from top 1200 to bottom 1800 stores 600 and slides through 600 pixels.
     */
    private int containerHeight = 0;

    /**
     * True from the start of the exit animation until it ends, so repeated dismiss calls in
     * between do nothing.
     */
    private boolean closing = false;

    private void init() {
        setContentView(R.layout.dialog_popup);
    }

    /**
     * Call this after construction. It looks up the container in the layout that init set.
     */
    public void build(View content) {
        build(content, false);
    }

    public void build(View content, boolean touchOutsideCancelable) {
        if (touchOutsideCancelable) {
            // The background tap goes through the overridden dismiss, so it also animates out.
            setOnClickCancle();
        }

        FrameLayout containerLayout = (FrameLayout) findViewById(R.id.pop_dialog_container);
        // The empty listener makes the container consume its own clicks, so taps on it go nowhere
        // else.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //avoid click
            }
        });
        containerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom
            ) {
                int height = bottom - top;
                // A layout pass that leaves the height unchanged, such as a width-only change,
                // does not restart the animation.
                if (height != containerHeight) {
                    containerHeight = height;
                    // If the first real height arrives after show(), the entry animation starts
                    // here instead, because show() skipped it while the height was 0.
                    if (isShowing()) {
                        startAnim();
                    }
                }
            }
        });
        if (content != null) {
            containerLayout.addView(content);
        }
    }

    private void setOnClickCancle() {
        findViewById(R.id.pop_dialog_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private boolean hasAnim(FrameLayout layout) {
        return (layout != null && layout.getAnimation() != null);
    }

    private void clearAnim() {
        FrameLayout containerLayout = (FrameLayout) findViewById(R.id.pop_dialog_container);
        if (containerLayout != null) {
            containerLayout.clearAnimation();
        }
    }

    private void startAnim() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.pop_dialog_container);
        // While an animation is still attached to the container, a second start is ignored.
        if (hasAnim(layout)) {
            return;
        }
        // The container starts one full height below its place and moves up to 0. With a height of
        // 600 it moves from +600 to 0.
        Animation slideIn = new TranslateAnimation(0, 0, containerHeight, 0);
        slideIn.setDuration(DURATION_MS);
        layout.startAnimation(slideIn);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(DURATION_MS);
        findViewById(R.id.pop_dialog_bg).startAnimation(fadeIn);
    }

    private void endAnim() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.pop_dialog_container);
        // A dismiss that arrives while the exit animation is running is ignored.
        if (closing) {
            return;
        }
        closing = true;
        Animation slideOut = new TranslateAnimation(0, 0, 0, containerHeight);
        slideOut.setDuration(DURATION_MS);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is reset so the dialog can be shown and dismissed again later.
                closing = false;
                // This calls Dialog.dismiss directly, because the overridden dismiss would only
                // start endAnim again.
                PopUpDialog.super.dismiss();
            }
        });
        layout.startAnimation(slideOut);

        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(DURATION_MS);
        findViewById(R.id.pop_dialog_bg).startAnimation(fadeOut);
    }


    @Override
    public void show() {
        super.show();
        // Before the first layout the height is still 0, so the animation is left to the layout
        // listener.
        if (containerHeight != 0) {
            startAnim();
        }
    }

    @Override
    public void dismiss() {
        // The dialog closes only when the slide-out ends, DURATION_MS later.
        endAnim();
    }

    /**
     * This closes without any exit animation, after clearing any animation on the container.
     */
    public void dismissR() {
        clearAnim();
        super.dismiss();
    }
}
