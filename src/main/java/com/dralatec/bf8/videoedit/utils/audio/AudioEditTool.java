/*
 * Re-encodes one audio file as 44.1 kHz mono into an MPEG-4 file, running AudioTranscoder on a
 * worker thread and blocking until it finishes before closing the muxer.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import android.annotation.TargetApi;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.dralatec.bf8.videoedit.utils.audio.edit.AudioTranscoder;
import com.dralatec.bf8.videoedit.utils.audio.format.ExportOptions;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioEditTool {
    private static final String TAG = "AudioEditTool";

    public static void editAudio(String sourcePath, String targetPath) {

        ExportOptions.Builder builder = new ExportOptions.Builder();
        builder.setSourcePath(sourcePath)
                .setSampleRate(44100)
                .setChannelCount(1);

        ExportOptions option = builder.build();
        MediaMuxer muxer = null;
        try {
            // If the output file cannot be opened, nothing is transcoded and the method returns.
            muxer = createMuxer(targetPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        AudioTranscoder rtx = new AudioTranscoder(option, muxer, null, null);

        Thread workerThread = new Thread(rtx);
        workerThread.start();

        try {
            // join makes the caller wait, so the muxer is stopped only after the transcoder has
            // finished writing; an interrupt ends the wait and stops the muxer early.
            workerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        muxer.stop();
        muxer.release();

        Log.i(TAG, "editAudio: end");
    }

    private static MediaMuxer createMuxer(String path) throws IOException {
        return new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }
}
