/*
 * Sets its own maximum to 100000 and registers itself as its own change listener, then forwards
 * each progress change to the one SeekUpdateListener set from outside.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The play position bar of the edit hub: a SeekBar on a 0..100000 scale whose changes go to one
 * SeekUpdateListener, with fromUser telling a drag from a programmatic setProgress.
 */
public class CustomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * A fine scale lets one step stand for a small span of video; on a 60 s clip one unit is 0.6
     * ms.
     */
    public static final int MAX = 100000;

    public interface SeekUpdateListener {
        void onSeekUpdate(int progress, boolean fromUser);
    }

    private SeekUpdateListener seekUpdateListener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(MAX);
        // The bar listens to itself, so calling setOnSeekBarChangeListener from outside would
        // replace this and cut off seekUpdateListener.
        setOnSeekBarChangeListener(this);
    }

    public void setOnSeekUpdateListener(SeekUpdateListener listener) {
        seekUpdateListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekUpdateListener != null) {
            // fromUser is true for drags and false for setProgress calls, so a listener can seek
            // the player only on real drags.
            seekUpdateListener.onSeekUpdate(progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
