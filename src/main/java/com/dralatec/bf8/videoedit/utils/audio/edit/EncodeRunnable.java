/*
 * Encodes one configured segment on a worker thread, using latches so that a coordinator can
 * release all queued runnables together and then wait until each has finished. run waits on the
 * start latch, builds an editor from the config, and brackets editor.onDone with start and
 * complete reports to the listener. It counts down the done latch in a finally block.
 */
package com.dralatec.bf8.videoedit.utils.audio.edit;

import android.content.Context;

import com.dralatec.bf8.videoedit.utils.audio.EditorFactory;
import com.dralatec.bf8.videoedit.utils.audio.format.EncodeConfig;
import com.dralatec.bf8.videoedit.utils.callback.Callback;

import java.util.concurrent.CountDownLatch;

public class EncodeRunnable implements Runnable {
    private static final String TAG = "VideoEditRunnable";

    private EncodeConfig params;
    private CountDownLatch startLatch;
    private CountDownLatch doneLatch;
    private Context context;
    private EditorFactory.ProgressListener listener;

    public EncodeRunnable(Context context, EncodeConfig params, EditorFactory.ProgressListener listener) {
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Either latch may be left null, in which case run neither waits nor signals.
     */
    public void setLatches(CountDownLatch startLatch, CountDownLatch finishLatch) {
        this.startLatch = startLatch;
        this.doneLatch = finishLatch;
    }

    @Override
    public void run() {
        try {
            // wait until every segment has been queued
            if (startLatch != null) {
                try {
                    startLatch.await();
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the encode still runs.
                    e.printStackTrace();
                }
            }
            Callback editor = EditorFactory.create(context, params, listener);
            listener.onProgressStart(params.targetPath);
            editor.onDone();
            listener.onProgressComplete(params.targetPath);
            listener = null;
        } finally {
            if (doneLatch != null) {
                doneLatch.countDown();
            }
        }
    }
}
