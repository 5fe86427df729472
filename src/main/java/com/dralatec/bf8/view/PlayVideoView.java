/*
 * Feeds every touch to a GestureDetector. The first vertical scroll of a gesture picks a mode from
 * the half it began in and records the starting volume or brightness; later scrolls set that start
 * plus the dragged share of the height. On the up or cancel event, onTouchEvent asks the listener
 * to hide the matching indicator and clears the mode.
 */
package com.dralatec.bf8.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Transparent layer over the player that turns gestures into player actions: a vertical drag on
 * the right half changes the volume, on the left half the brightness; a tap and a double tap go to
 * the listener. While locked only taps pass.
 */
public class PlayVideoView extends View {

    public interface PlayerGestureListener {
        void updateVolumn(int process, int max, boolean isSilence);

        void hideVolumn(boolean isSeek, boolean mFFReason);

        void updateLight(int process, int max, boolean isSeek);

        void hideLight(boolean isSeek, boolean mFFReason);

        void simpleTouch();

        void doubleTouch();
    }

    /**
     * Brightness steps; the window takes 0..1, so values are divided by this.
     */
    private static final int LIGHT_MAX = 255;
    private PlayerGestureListener mListener;
    private boolean mLocked;
    private final GestureDetector mDetector;
    private AudioManager mAudioManager;
    /**
     * Volume or brightness when the gesture's mode was chosen; each scroll is measured from it,
     * not from the last step.
     */
    private int mStartValue;
    private int mMode; // 0 none, 1 volume, 2 light

    public PlayVideoView(Context context) {
        this(context, null);
    }

    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes onTouchEvent claim the gesture, so the view keeps
                // getting its moves and the up event.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) mListener.simpleTouch();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null && !mLocked) mListener.doubleTouch();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mLocked || mListener == null || e1 == null || getHeight() == 0) return false;
                if (mMode == 0) {
                    // A mostly sideways first scroll picks no mode, so a later scroll in the same
                    // gesture may still pick one.
                    if (Math.abs(dy) < Math.abs(dx)) return false;
                    mMode = e1.getX() > getWidth() / 2f ? 1 : 2;
                    mStartValue = mMode == 1 ? currentVolume() : currentLight();
                }
                // e1 is the down event, so part is the total upward drag as a share of the height;
                // a downward drag gives a negative part.
                float part = (e1.getY() - e2.getY()) / getHeight();
                if (mMode == 1) {
                    int max = mAudioManager == null ? 15 : mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Example: height 1000, a 250-pixel upward drag and max 15 give part 0.25,
                    // which adds round(3.75) = 4 to the start before clamping to 0..15.
                    int v = clamp(mStartValue + Math.round(part * max), max);
                    if (mAudioManager != null) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
                    mListener.updateVolumn(v, max, v == 0);
                } else {
                    // The same drag adds round(63.75) = 64 brightness steps.
                    int v = clamp(mStartValue + Math.round(part * LIGHT_MAX), LIGHT_MAX);
                    setLight(v);
                    mListener.updateLight(v, LIGHT_MAX, false);
                }
                return true;
            }
        });
    }

    static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    private int currentVolume() {
        return mAudioManager == null ? 0 : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int currentLight() {
        if (getContext() instanceof Activity) {
            float b = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            // A negative screenBrightness means the window follows the system setting, so half of
            // LIGHT_MAX is used as the start.
            if (b >= 0) return Math.round(b * LIGHT_MAX);
        }
        return LIGHT_MAX / 2;
    }

    private void setLight(int value) {
        if (getContext() instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
            // Zero is raised to 0.01, so the window brightness never drops to nothing.
            lp.screenBrightness = Math.max(0.01f, value / (float) LIGHT_MAX);
            ((Activity) getContext()).getWindow().setAttributes(lp);
        }
    }

    public void setPlayerGestureListener(PlayerGestureListener listener) {
        mListener = listener;
    }

    public void setFlag_lick(boolean locked) {
        mLocked = locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mListener != null) {
                if (mMode == 1) mListener.hideVolumn(false, false);
                else if (mMode == 2) mListener.hideLight(false, false);
            }
            // Clearing the mode makes the next gesture choose afresh and reread its start value.
            mMode = 0;
        }
        return handled || super.onTouchEvent(event);
    }
}
