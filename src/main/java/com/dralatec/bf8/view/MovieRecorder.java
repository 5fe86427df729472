/*
 * Wires a SeekBar to the zoom of the camera held by the shared recorder instance and to a
 * SeekQuickMessage. The camera and its parameters are read anew on each progress change, so
 * nothing is cached here.
 */
package com.dralatec.bf8.view;

import android.hardware.Camera;
import android.widget.SeekBar;

import com.sohu.teamedialive.SohuMediaRecorder;

/**
 * The zoom bar of MediaRecordActivity: the bar's progress (0..max) zooms the camera of the live
 * recorder (SohuMediaRecorder) from none to its largest zoom, and touching the bar tells the screen
 * to keep it shown (remove) or to hide it later (post).
 */
@SuppressWarnings("deprecation")
public class MovieRecorder {

    /** Asks the screen to hide the zoom bar later (post) or to keep it (remove). */
    public interface SeekQuickMessage {
        void postMessage();

        void removeMessage();
    }

    private SeekQuickMessage mSeekMessage;

    public void setSeekMessage(SeekQuickMessage seekMessage) {
        mSeekMessage = seekMessage;
    }

    public void initSeekBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                Camera camera = SohuMediaRecorder.getInstance().getCameraHandle();
                // With no camera yet, or a bar whose max of 0 would divide by zero, the zoom is
                // left unchanged.
                if (camera == null || bar.getMax() <= 0) {
                    return;
                }
                Camera.Parameters p = camera.getParameters();
                if (!p.isZoomSupported()) {
                    return;
                }
                // Progress is clamped to 0..max and scaled by multiplying before dividing; e.g.
                // max 100, progress 50 and maxZoom 60 give zoom 30.
                p.setZoom(p.getMaxZoom() * Math.max(0, Math.min(progress, bar.getMax())) / bar.getMax());
                camera.setParameters(p);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Touch start and end let the screen cancel, and later re-post, its hiding of the
                // bar.
                if (mSeekMessage != null) mSeekMessage.removeMessage();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (mSeekMessage != null) mSeekMessage.postMessage();
            }
        });
    }
}
