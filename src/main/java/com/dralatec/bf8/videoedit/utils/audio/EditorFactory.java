/*
 * Builds a VideoTranscoder from a context, an EncodeConfig and a ProgressListener, and returns it
 * typed only as a Callback.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import android.content.Context;

import com.dralatec.bf8.videoedit.utils.audio.format.EncodeConfig;
import com.dralatec.bf8.videoedit.utils.callback.Callback;

/**
 * Factory that creates the audio/video transcoder.
 * 音视频编辑转码器!!!
 */
public class EditorFactory {
    public static Callback create(Context context, EncodeConfig config, ProgressListener listener) {
        VideoTranscoder videoEditor = new VideoTranscoder(context, config, listener);
        return videoEditor;
    }

    /**
     * Events a transcode reports: start and finish with the output path, progress against a total,
     * a status and percent pair, error and cancel.
     */
    public interface ProgressListener {

        void onProgressStart(String outputPath);
        void onProgressUpdate(String sourcePath, long progress, long total);
        void onProgressComplete(String outputPath);
        void onError();
        void onPercentUpdate(int status, float percent);
        void onCancelled();
    }
}
