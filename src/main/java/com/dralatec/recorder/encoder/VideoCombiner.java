/*
 * Concatenates the recorded segments, in list order, into one file at outputPath through a shared
 * media combiner, and relays the combiner's callbacks as messages to the Handler given at
 * construction. combine starts the work and returns at once. Progress and the final outcome arrive
 * later as listener callbacks, and release detaches this listener and frees the combiner.
 */
package com.dralatec.recorder.encoder;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.transcoder.SohuMediaCombiner;

import java.util.List;

public class VideoCombiner implements SohuMediaCombiner.CombineListener {

    private static final String TAG = VideoCombiner.class.getSimpleName();

    private List<VirtualVideoSegment> segments;

    private SohuMediaCombiner combiner;
    private Handler handler;
    private String outputPath;

    public VideoCombiner(String outputPath, List<VirtualVideoSegment> segments, Handler handler) {
        this.outputPath = outputPath;
        this.segments = segments;
        this.handler = handler;
    }

    /**
     * Returns false and starts nothing when outputPath is empty or the list is null or empty; true
     * means the combine was started, not that it finished.
     */
    public boolean combine() {
        boolean success = false;
        if (!TextUtils.isEmpty(outputPath) && segments != null
                && segments.size() >= 1) {
            String[] concatList = new String[segments.size()];
            int count = segments.size();
            for (int i = 0; i < count; i++) {
                concatList[i] = segments.get(i).getSegmentKey();
            }
            // Detaching before release keeps a previous run's callbacks from reaching this
            // listener.
            if (combiner != null) {
                combiner.setCombineListener(null);
                combiner.release();
                combiner = null;
            }
            combiner = SohuMediaCombiner.getInstance();
            combiner.setCombineListener(this);
            combiner.start(concatList, outputPath);
            success = true;
        }

        return success;

    }

    public void release() {
        if (combiner != null) {
            combiner.setCombineListener(null);
            combiner.release();
            combiner = null;
        }
    }

    @Override
    public void onCombineProgress(double v) {
        // arg1 carries a whole percent, e.g. progress 0.456 becomes 45.
        handler.obtainMessage(2812, (int) (v * 100), 0).sendToTarget();
    }

    @Override
    public void onCombineSuccess() {
        Log.i(TAG, "onCombineFailed: ");
        // Both end messages carry 100 in arg1 and outputPath in obj; only arg2 tells success from
        // failure.
        handler.obtainMessage(2812, 100, 2212, outputPath).sendToTarget();
    }

    @Override
    public void onCombineCanceled() {

    }

    @Override
    public void onCombineFailed(int i, String s) {
        Log.i(TAG, "onCombineFailed: ");
        handler.obtainMessage(2812, 100, 2213, outputPath).sendToTarget();
    }
}
