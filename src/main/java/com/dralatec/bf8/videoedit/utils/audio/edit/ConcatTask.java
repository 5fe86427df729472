/*
 * Merges the segment files named in the first list argument into the output path with AudioMerger
 * on a background thread. When the task finishes, it hands that path to the Handler as message 30.
 */
package com.dralatec.bf8.videoedit.utils.audio.edit;

import android.os.AsyncTask;
import android.os.Handler;

import com.dralatec.bf8.videoedit.utils.audio.AudioMerger;

import java.util.List;

public class ConcatTask extends AsyncTask<List<String>, Integer, String> {

    private Handler handler;
    private String outputPath;

    public ConcatTask(Handler handler, String outputPath) {
        this.handler = handler;
        this.outputPath = outputPath;
    }

    /**
     * Runs on the main thread after doInBackground, and sends the path the merge wrote to as the
     * message object.
     */
    protected void postConcatResult(String outputPath) {
        super.onPostExecute(outputPath);
        handler.obtainMessage(30, outputPath).sendToTarget();
    }

    @Override
    protected String doInBackground(List<String>... paths) {
        return concatInBackground(paths);
    }

    @Override
    protected void onPostExecute(String outputPath) {
        postConcatResult(outputPath);
    }

    protected String concatInBackground(List<String>... params) {
        // Only the first list passed to execute is merged; any further lists are ignored.
        return concatSegments(params[0]);
    }

    private String concatSegments(List<String> segments) {
        AudioMerger.merge(segments, null, outputPath, true, null);
        return outputPath;
    }
}
