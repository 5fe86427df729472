/*
 * Records stereo 16-bit PCM at 44100 Hz on its own urgent-audio thread and hands each chunk it
 * reads to a callback. startCapture resets both flags and starts CaptureThread, and requestStop
 * sets a volatile flag that the read loop polls. The thread releases the AudioRecord in its
 * finally block on every exit path. The callback is held through a SoftReference set by
 * setCallback, so each call re-checks it. onStart fires once, on the first non-empty read.
 * onAudioData fires for each chunk, onError fires on failure or an empty read, and onStop fires
 * when stop was requested before the read loop began.
 */
package com.dralatec.recorder.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class AudioCapture {
    private static final String TAG = AudioCapture.class.getSimpleName();
    public static final int SAMPLE_RATE = 44100;
    public static final int BIT_RATE = 128000;
    public static final int TIMEOUT_MS = 10000;

    /**
     * Held softly, so the callback can be cleared under memory pressure; every use checks both the
     * reference and its referent for null.
     */
    private SoftReference<AudioCallback> callbackRef;
    private AudioRecord audioRecord;

    /**
     * Tried in this order; the first source whose AudioRecord reaches STATE_INITIALIZED is kept
     * and the rest are skipped.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };


    /**
     * Written from the caller's thread and read by the capture thread each loop pass; volatile
     * makes the write visible without locking.
     */
    private volatile boolean stopRequested = false;
    /**
     * Set after the first onStart call, so onStart fires at most once per startCapture.
     */
    private volatile boolean muxerStarted = false;

    public void startCapture() {
        stopRequested = false;
        muxerStarted = false;
        CaptureThread mCaptureThread = new CaptureThread();
        mCaptureThread.start();
    }

    public void requestStop() {
        stopRequested = true;
    }

    private class CaptureThread extends Thread {
        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                int minAudioBufferSize = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT);
                // The default is 98304 bytes. If the device minimum is larger, it is rounded up to
                // the next multiple of 4096 and doubled. For example, a minimum of 100000 gives
                // (24 + 1) * 4096 * 2 = 204800.
                int bufferSize = 98304;
                if (bufferSize < minAudioBufferSize) {
                    bufferSize = (minAudioBufferSize / 4096 + 1) * 4096 * 2;
                }
                // 4096 bytes per read: 1024 sample frames × 2 channels × 2 bytes per 16-bit
                // sample.
                int frameSize = 1024 * 2 * 2;
                // create audioRecord, trying each source until one initializes
                release();
                for (final int source : AUDIO_SOURCES) {
                    try {
                        // On a failed state or an exception, release() sets the field back to
                        // null, so the null check below moves on to the next source.
                        audioRecord = new AudioRecord(source, SAMPLE_RATE,
                                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                                bufferSize);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            release();
                        }
                    } catch (final Exception e) {
                        release();
                    }
                    if (audioRecord != null) {
                        break;
                    }
                }
                Log.i(TAG, "run: audioRecord got");
                // Stop may already have been requested while the sources were being tried, and
                // then no recording starts.
                if (audioRecord != null && !stopRequested) {
                    final ByteBuffer buf = ByteBuffer.allocateDirect(frameSize);
                    int readBytes;
                    audioRecord.startRecording();
                    // Rechecked after startRecording, so a stop that arrives during startup is
                    // reported as onStop instead of entering the read loop.
                    if (stopRequested) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onStop();
                        }
                        return;
                    }
                    // If the device did not actually enter the recording state, the record is
                    // released and the failure is reported with a null exception.
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        release();
                        if (callbackRef != null && callbackRef.get() != null) {
                            Log.i(TAG, "run: onAudio 1");
                            callbackRef.get().onError(null);
                        }
                        return;
                    }
                    // The stop flag is polled once per read, so after requestStop the thread ends
                    // after at most one more blocking read, with no onStop call.
                    for (; !stopRequested; ) {
                        buf.clear();
                        readBytes = audioRecord.read(buf, frameSize);
                        if (readBytes > 0) {
                            // set audio data to encoder
                            if (!muxerStarted) {
                                Log.i(TAG, "dddddd startMux: ");
                                if (callbackRef != null && callbackRef.get() != null) {
                                    callbackRef.get().onStart();
                                }
                                muxerStarted = true;
                            }
                            // Setting the position to the byte count and then flipping gives the
                            // consumer position 0 and limit readBytes. The same direct buffer is
                            // cleared and refilled on the next pass, so the consumer must finish
                            // with the data before it returns.
                            buf.position(readBytes);
                            buf.flip();
                            if (callbackRef != null && callbackRef.get() != null) {
                                callbackRef.get().onAudioData(buf, readBytes);
                            }
                        } else {
                            // A zero or negative read result reports onError(null) but does not
                            // end the loop, so it repeats on each failed read until stop is
                            // requested.
                            if (callbackRef != null && callbackRef.get() != null) {
                                callbackRef.get().onError(null);
                                Log.i(TAG, "run: onAudio 2");
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "run: audioRecord == null || mRequestStop");
                    if (!stopRequested) {
                        Log.i(TAG, "run: onAudio 3");
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onError(null);
                        }
                    } else {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onStop();
                        }
                    }
                }
            } catch (final Exception e) {
                // Any exception escaping the thread body is passed on to the callback as is.
                if (callbackRef != null && callbackRef.get() != null) {
                    Log.i(TAG, "run: onAudio 4");
                    callbackRef.get().onError(e);
                }
            } finally {
                // Runs after the early returns as well, so the AudioRecord is released on every
                // exit path.
                release();
            }
        }
    }

    /**
     * Safe to call repeatedly. If AudioRecord.release throws IllegalStateException, the field
     * keeps its old value.
     */
    public void release() {
        Log.i(TAG, "release: ");
        if (audioRecord != null) {
            try {
                audioRecord.release();
                audioRecord = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(AudioCallback callback) {
        if (callback != null) {
            // A null callback clears the reference, and all later events are dropped.
            callbackRef = new SoftReference<>(callback);
        } else {
            callbackRef = null;
        }
    }

    public interface AudioCallback {
        void onStart();

        void onError(Exception e);

        /**
         * The returned boolean is not read by the capture loop.
         */
        boolean onAudioData(ByteBuffer outputBuffer, int size);

        void onStop();
    }
}
