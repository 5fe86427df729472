/*
 * Coordinates the recording of video segments through one of two paths. The shared VideoEncoder2
 * wrapper is used when the static wrapperAvailable flag can be claimed. Otherwise a RecordTask
 * runs on a single-thread executor, fed by a new AudioCapture or marked as started at once when a
 * music path is set. Frames and PCM are routed to the active path, and stopRecord keeps a finished
 * VirtualVideoSegment only if its duration reaches 1000000. Completion callbacks from either path
 * mark that segment's key true in segmentStateMap. retrieveResult polls through the main-looper
 * handler until no tasks remain and the wrapper is free, then reports finished segments and the
 * indexes of unfinished ones.
 */
package com.dralatec.recorder.encoder;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.videoedit.data.entities.VideoSegment;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(18)
public class VideoEncoder implements AudioCapture.AudioCallback, VideoEncoder2.EncoderListener, RecordTask.SegmentCallback {
    private static final String TAG = VideoEncoder.class.getSimpleName();
    /**
     * Static, so shared by every instance. true means the wrapper may be claimed. It is set false
     * by claimWrapper, startRecord and onStarted, and set true by the constructor, releaseWrapper
     * and onSegmentReady.
     */
    public static volatile boolean wrapperAvailable;

    public static VideoEncoder create() {
        return new VideoEncoder();
    }

    private AudioCapture audioCapture;
    private VideoEncoder2 wrapperEncoder;
    /**
     * Only meaningful while usingWrapper is false; holds the task most recently started by
     * startRecord.
     */
    private RecordTask currentTask = null;
    /**
     * Guarded by synchronizing on the list itself in startRecord and onComplete. An entry is added
     * when a task starts and removed by task id when it completes. While any entry remains,
     * MSG_UPDATE_RESULT keeps waiting.
     */
    private List<RecordTask> taskList = new ArrayList<>();
    private VideoEncoder2.RecordParams config;
    private SoftReference<EncoderCallback> listenerRef;
    /**
     * Incremented only after a task starts successfully, so each started task gets the next id.
     */
    private int taskIndex;
    private ExecutorService executor;
    public static volatile int frameRate = 15;
    private List<VirtualVideoSegment> segments;
    private volatile boolean usingWrapper;
    /**
     * Maps a segment key to true once its encode has completed, or once it was restored. A missing
     * key means the segment is not finished, and it is listed as an index in onResult.
     */
    private Map<String, Boolean> segmentStateMap;
    /**
     * Gates frame and PCM routing and duration reporting. It is set true by the wrapper's
     * onStarted, by AudioCapture's onStart, by MSG_ENCODE_START, or at once on the task path when
     * a music path is given.
     */
    private volatile boolean recording;
    private VideoEncoderHandler handler;
    /**
     * While true, startRecord returns without doing anything; only cancelRetrieveResult clears it.
     */
    private boolean retrieving;
    private long encodeStartTime;
    private long recordStartTime;
    private long stopTime;


    private VideoEncoder() {
        // Bound to the main looper, so every callback delivered through the handler runs on the
        // main thread; the handler refers back to this object only weakly.
        handler = new VideoEncoderHandler(Looper.getMainLooper());
        handler.setEncoder(this);
        usingWrapper = true;
        // Because the flag is static, constructing a new encoder also marks the wrapper free for
        // any other live instance.
        wrapperAvailable = true;
        recording = false;
        retrieving = false;
        // One thread, so submitted RecordTasks run one at a time in submission order.
        executor = Executors.newFixedThreadPool(1);
        segments = new ArrayList<>();
        segmentStateMap = new HashMap<>();
    }

    /** Takes the shared muxer if it is free, in one step, for the wrapper or a RecordTask. */
    static synchronized boolean claimWrapper() {
        // The class-level lock makes the read and the clear one step: of two concurrent callers,
        // only the first sees true.
        boolean available = wrapperAvailable;
        wrapperAvailable = false;
        return available;
    }

    public void startRecord(VideoEncoder2.RecordParams recordParams) {
        Log.i(TAG, "startRecord: wrapperAvailable " + wrapperAvailable);
        // No new recording may start while a result retrieval is pending.
        if (retrieving) {
            return;
        }
        recordStartTime = System.currentTimeMillis();
        config = recordParams;
        // Cleared until the chosen path confirms its start, so frames and audio that arrive
        // earlier are dropped and writeVideoFrame returns false.
        recording = false;
        if (claimWrapper()) {
            // if available
            usingWrapper = true;
            // Any leftover wrapper is released before a new one replaces it.
            if (wrapperEncoder != null) {
                wrapperEncoder.release();
                wrapperEncoder = null;
            }
            wrapperEncoder = new VideoEncoder2();
            wrapperEncoder.setListener(this);
            wrapperEncoder.startRecord(recordParams);
            wrapperAvailable = false;
        } else {
            // if not
            usingWrapper = false;
            currentTask = RecordTask.create(taskIndex);
            // A false return is reported as MSG_SPACE_ERROR, which reaches the listener as
            // onSpaceError; no task is queued.
            if (currentTask.startRecord(recordParams)) {
                Log.i(TAG, "startRecord: started");
                // The callback is set before the task is submitted, so its onComplete cannot be
                // missed.
                currentTask.setCallback(this);
                taskIndex++;
                executor.submit(currentTask);
                synchronized (taskList) {
                    taskList.add(currentTask);
                }
                // With no music path, microphone audio is captured, and recording becomes true
                // only when AudioCapture reports its first data through onStart. With a music
                // path, no microphone is opened and the start is signalled at once.
                if (TextUtils.isEmpty(recordParams.musicPath)) {
                    // if need audioCapture
                    audioCapture = new AudioCapture();
                    audioCapture.setCallback(VideoEncoder.this);
                    // start audio capture
                    audioCapture.startCapture();
                } else {
                    recording = true;
                    handler.obtainMessage(VideoEncoderHandler.MSG_ENCODE_START).sendToTarget();
                }
            } else {
                currentTask = null;
                handler.obtainMessage(VideoEncoderHandler.MSG_SPACE_ERROR).sendToTarget();
            }
        }
    }

    public VirtualVideoSegment stopRecord() {
        Log.i(TAG, "stopRecord: isUsingWrapper " + usingWrapper);
        stopTime = System.currentTimeMillis();
        // Measured from encodeStartTime and used only in the log lines below.
        long duration = stopTime - encodeStartTime;
        VirtualVideoSegment segment = null;
        if (usingWrapper) {
            VideoEncoder2 wrapper = wrapperEncoder;
            if (wrapper != null) {
                segment = wrapper.stopRecord();
            }
        } else {
            segment = currentTask.finishRecord();
            Log.i(TAG, "stopRecord: VideoEncodeTask " + segment.getDuration());

            if (audioCapture != null) {
                // Ends the capture thread's read loop at its next read; the reference is dropped
                // so a later start makes a fresh capture.
                audioCapture.requestStop();
                audioCapture = null;
            }
        }
        // Shorter segments are discarded. For example, a duration of 999999 returns null and is
        // not added. Its later completion then finds no matching key in segments, so
        // manageComplete marks nothing.
        if (segment != null && segment.getDuration() >= 1000000) {
            segments.add(segment);
            Log.i(TAG, "stopRecord: " + segment.getDuration() + " elapse " + duration);
        } else {
            segment = null;
            Log.i(TAG, "stopRecord: null " + " elapse " + duration);
        }
        return segment;
    }

    /**
     * Returns true only when the frame was handed to the active path. The wrapper path passes on
     * the result of drainYuv, and the task path always returns true once a task exists.
     */
    public boolean writeVideoFrame(ByteBuffer byteBuffer, int width, int height, int rotation) {
        boolean processed = false;
        if (recording) {
            // if encode start
            if (usingWrapper) {
                VideoEncoder2 wrapper = wrapperEncoder;
                processed = wrapper != null && wrapper.drainYuv(byteBuffer, width, height, rotation);
            } else {
                if (currentTask != null) {
                    currentTask.pushVideoFrame(byteBuffer, width, height, rotation);
                    processed = true;
                }
            }
        }
        return processed;
    }

    /**
     * Called on the AudioCapture thread. PCM is forwarded only while recording, to the wrapper or
     * queued on the current task.
     */
    public boolean onAudioData(ByteBuffer buffer, int length) {
        boolean processed = false;
        if (recording) {
            if (usingWrapper) {
                processed = wrapperEncoder.onAudioData(buffer, length);
            } else {
                // pump pcm data
                if (currentTask != null) {
                    currentTask.queuePcm(buffer, length);
                    processed = true;
                }
            }
        }
        return processed;
    }


    /**
     * Each segment is copied with the VirtualVideoSegment copy constructor and its key is marked
     * true, so a later result treats it as finished. The task list is cleared once per segment; an
     * empty or null list leaves it untouched.
     */
    public void restoreSegments(List<VirtualVideoSegment> segments) {
        if (segments != null) {
            int size = segments.size();
            for (int i = 0; i < size; i++) {
                VirtualVideoSegment segment = new VirtualVideoSegment(segments.get(i));
                if (taskList != null) {
                    taskList.clear();
                }
                this.segments.add(segment);
                segmentStateMap.put(segment.getSegmentKey(), true);
            }
        }
    }

    /**
     * Removes the key from the state map and every segment in the list with that key, so
     * duplicates sharing the key all go.
     */
    public void deleteSegment(VirtualVideoSegment victim) {
        if (victim != null) {
            String segmentKey = victim.getSegmentKey();
            if (segmentStateMap.containsKey(segmentKey)) {
                segmentStateMap.remove(segmentKey);
            }
            Iterator<VirtualVideoSegment> iterator = segments.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getSegmentKey().equals(segmentKey)) {
                    iterator.remove();
                }
            }
            Log.i(TAG, "deleteSegment: " + segmentStateMap.size() + " " + segments.size());
        }
    }

    /**
     * Reads the duration from whichever path is active, and 0 when not recording or when that path
     * has no encoder or task.
     */
    public long getRecordingDuration() {
        long duration = 0;
        if (recording) {
            if (usingWrapper) {
                if (wrapperEncoder != null) {
                    duration = wrapperEncoder.getEncodedDuration();
                }
            } else {
                if (currentTask != null) {
                    duration = currentTask.getCurrentPts();
                }
            }
        }
        return duration;
    }

    /**
     * Maps config.speed to a multiplier: 0→3, 1→2, 2→1, 3→0.5, 4→0.33, and any other value keeps
     * 1. config is set by startRecord, so calling this earlier throws NullPointerException.
     */
    public float getSpeed() {
        float speed = 1;
        switch (config.speed) {
            case 0:// 极慢
                speed = 3;
                break;
            case 1: // 很慢
                speed = 2;
                break;
            case 3://很快
                speed = 0.5f;
                break;
            case 2:// 正常
                speed = 1;
                break;
            case 4:// 极快
                speed = 0.33f;
                break;
        }
        return speed;
    }


    /**
     * Wrapper path finished: the wrapper is released first, then the segment is marked complete,
     * and only then is the shared flag set free. The flag is set even when the wrapper was already
     * released.
     */
    @Override
    public void onSegmentReady(VideoSegment segment, int segmentIndex, int segmentCount) {
        Log.i(TAG, "onEncodeComplete: ");
        releaseWrapper();
        manageComplete(segment);
        wrapperAvailable = true;
    }


    /**
     * The key is the entity path. It is marked true only if a kept segment in segments has the
     * same key, so discarded short segments never enter the map.
     */
    private void manageComplete(VideoSegment segment) {
        if (segment != null) {
            String key = segment.getEntity().path;
            int size = segments.size();
            for (int i = 0; i < size; i++) {
                String segmentKey = segments.get(i).getSegmentKey();
                if (key.equals(segmentKey)) {
                    synchronized (segmentStateMap) {
                        segmentStateMap.put(key, true);
                        for (String segmentKeys : segmentStateMap.keySet()) {
                            boolean order = segmentStateMap.get(segmentKeys);
                            Log.i(TAG, "manageComplete: " + segmentKeys + " " + order);
                        }
                    }
                    Log.i(TAG, "manageComplete: segmentStateMap " + segmentStateMap.size());
                    break;
                }
            }
            Log.i(TAG, "manageComplete: " + segment.getDuration());
        } else {
            Log.i(TAG, "manageComplete: segment == null");
        }
    }

    /**
     * Called when the wrapper starts encoding. The listener is called directly from this
     * callback's thread, not through the handler.
     */
    @Override
    public void onStarted() {
        Log.i(TAG, "onEncodeStart: ");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onEncodeStart();
        }
        encodeStartTime = System.currentTimeMillis();
        recording = true;
        wrapperAvailable = false;
    }

    /**
     * Wrapper failures are forwarded directly to the listener, and the wrapper is then released,
     * which marks the shared flag free again.
     */
    @Override
    public void onEncodeFailed() {
        Log.i(TAG, "onAudioError: wraper");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAudioError();
        }
        releaseWrapper();

    }

    @Override
    public void onStopped() {
        Log.i(TAG, "onStopBeforeStarted: ");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onStopBeforeStarted();
        }
        releaseWrapper();
    }

    @Override
    public void onUnsupported() {
        Log.i(TAG, "onSpaceError: ");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSpaceError();
        }
        releaseWrapper();
    }

    @Override
    public void onMusicInvalid() {
        Log.i(TAG, "onMusicError: ");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onMusicError();
        }
        releaseWrapper();
    }

    @Override
    public void onError(String msg) {
        Log.i(TAG, "onVideoError: ");
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onVideoError(msg);
        }
        releaseWrapper();
    }

    /**
     * Called from the AudioCapture thread on the first audio read. recording is set here at once
     * so PCM starts flowing, and the handler repeats it on the main thread while notifying the
     * listener.
     */
    @Override
    public void onStart() {
        recording = true;
        handler.obtainMessage(VideoEncoderHandler.MSG_ENCODE_START).sendToTarget();
    }

    /**
     * AudioCapture reports onStop only when a stop came before its read loop began. That becomes
     * an audio error if recording had started, and otherwise onStopBeforeStarted.
     */
    @Override
    public void onStop() {
        if (recording) {
            Log.i(TAG, "onAudioRecordRequestStop: ");
            handler.obtainMessage(VideoEncoderHandler.MSG_AUDIO_ERROR).sendToTarget();
        } else {
            handler.obtainMessage(VideoEncoderHandler.MSG_STOP_BEFORE_STARTED).sendToTarget();
        }
    }

    @Override
    public void onError(Exception e) {
        if (recording) {
            Log.i(TAG, "onAudioRecordError: ");
            handler.obtainMessage(VideoEncoderHandler.MSG_AUDIO_ERROR).sendToTarget();
        } else {
            handler.obtainMessage(VideoEncoderHandler.MSG_STOP_BEFORE_STARTED).sendToTarget();
        }
    }

    /**
     * Called by a RecordTask when it finishes. Every task with that id is removed from the list,
     * which lets a pending MSG_UPDATE_RESULT proceed, and then the segment is marked complete.
     */
    @Override
    public void onComplete(VideoSegment segment, int taskID) {
        Log.i(TAG, "startRecord: onComplete: taskList size " + taskList.size() + " taskID " + taskID);
        synchronized (taskList) {
            Iterator<RecordTask> iterator = taskList.iterator();
            while (iterator.hasNext()) {
                RecordTask next = iterator.next();
                if (next.getTaskId() == taskID) {
                    iterator.remove();
                }
            }
        }
        manageComplete(segment);
    }

    /**
     * Frees the shared flag only when a wrapper existed; calling it again does nothing.
     */
    private void releaseWrapper() {
        if (wrapperEncoder != null) {
            wrapperEncoder.release();
            wrapperEncoder = null;
            wrapperAvailable = true;
        }
    }

    public void setListener(EncoderCallback listener) {
        if (listener != null) {
            this.listenerRef = new SoftReference<>(listener);
        } else {
            listenerRef = null;
        }
    }

    /**
     * Pending handler messages are removed first, so no queued result or error reaches the
     * listener after teardown. Executor shutdown still lets already submitted tasks run to
     * completion.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (audioCapture != null) {
            audioCapture.release();
            audioCapture = null;
        }
        releaseWrapper();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (segmentStateMap != null) {
            segmentStateMap.clear();
        }
        if (segments != null) {
            segments.clear();
        }

    }

    /**
     * Replaces the kept segments with the given list's elements, which are not copied, blocks
     * startRecord, and begins polling for the final result on the main thread.
     */
    public void retrieveResult(List<VirtualVideoSegment> segments) {
        Log.i(TAG, "retrieveResult: MSG_UPDATE_RESULT");
        retrieving = true;
        this.segments.clear();
        this.segments.addAll(segments);
        handler.sendEmptyMessage(VideoEncoderHandler.MSG_UPDATE_RESULT);
    }

    public void cancelRetrieveResult() {
        Log.i(TAG, "cancleRetrieveResult: MSG_UPDATE_RESULT");
        retrieving = false;
        // Also removes a delayed re-post, which stops the polling loop.
        handler.removeMessages(VideoEncoderHandler.MSG_UPDATE_RESULT);
    }


    /**
     * Holds the encoder weakly, so queued messages do not keep it alive. A message is dropped if
     * the encoder has been collected or no listener is set.
     */
    public static class VideoEncoderHandler extends Handler {
        private static final String TAG = VideoEncoderHandler.class.getSimpleName();
        public static final int MSG_ENCODE_COMPLETE = 1;
        public static final int MSG_AUDIO_ERROR = 2;
        public static final int MSG_VIDEO_ERROR = 3;
        public static final int MSG_ENCODE_START = 7;
        public static final int MSG_MUSIC_ERROR = 8;
        public static final int MSG_STOP_BEFORE_STARTED = 9;
        public static final int MSG_SPACE_ERROR = 10;
        public static final int MSG_UPDATE_RESULT = 11;

        private WeakReference<VideoEncoder> encoderRef;

        public void setEncoder(VideoEncoder encoder) {
            this.encoderRef = new WeakReference<>(encoder);
        }

        public VideoEncoderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            int msg = message.what;
            VideoEncoder encoder = encoderRef.get();
            if (encoder == null) {
                Log.i(TAG, "CustomEncoder VideoEncoderHandler.handleMessage: encoder is null");
                return;
            }
            Log.i(TAG, "CustomEncoder handleMessage " + message.what);
            EncoderCallback callback = null;
            if (encoder.listenerRef != null && encoder.listenerRef.get() != null) {
                callback = encoder.listenerRef.get();
            }
            if (callback == null) {
                return;
            }
            switch (msg) {
                case MSG_ENCODE_COMPLETE:
                    if (message.obj != null && message.obj instanceof VideoSegment) {
                        callback.onEncodeComplete((VirtualVideoSegment) message.obj, message.arg1, message.arg2);
                    } else {
                        callback.onEncodeComplete(null, message.arg1, message.arg2);
                    }
                    break;
                case MSG_VIDEO_ERROR:
                    if (message.obj != null && message.obj instanceof Exception) {
                        callback.onVideoError(((Exception) message.obj).getMessage());
                    } else {
                        callback.onVideoError(null);
                    }
                    break;
                case MSG_MUSIC_ERROR:
                    callback.onMusicError();
                    break;
                case MSG_AUDIO_ERROR:
                    Log.i(TAG, "onAudioError: task");
                    callback.onAudioError();
                    break;
                // Sets recording and the start time on the main thread for the task path, then
                // notifies the listener.
                case MSG_ENCODE_START:
                    encoder.recording = true;
                    callback.onEncodeStart();
                    encoder.encodeStartTime = System.currentTimeMillis();
                    break;
                case MSG_STOP_BEFORE_STARTED:
                    callback.onStopBeforeStarted();
                    break;
                case MSG_SPACE_ERROR:
                    callback.onSpaceError();
                    break;
                case MSG_UPDATE_RESULT:
                    // wait until all encode tasks have finished and the wrapper is free again
                    if (encoder.taskList != null && encoder.taskList.size() != 0 || !wrapperAvailable) {
                        Log.i(TAG, "CustomEncoder handleMessage: MSG_UPDATE_RESULT ....");
                        sendEmptyMessageDelayed(MSG_UPDATE_RESULT, 100);
                    } else {
                        Log.i(TAG, "CustomEncoder handleMessage: MSG_UPDATE_RESULT before");
                        if (encoder.taskList == null) {
                            Log.i(TAG, "handleMessage: encoder.taskList == null");
                        } else if (encoder.taskList.size() == 0) {
                            Log.i(TAG, "handleMessage: taskList.size() == 0");
                        } else {
                            Log.i(TAG, "handleMessage: !CustomEncoder.wrapperAvailable");
                        }
                        // Splits the segments in order. For example, with A, B and C where only A
                        // and C are marked true, onResult receives [A, C] and the index list [1].
                        // retrieving is not reset here, so startRecord stays blocked until
                        // cancelRetrieveResult runs.
                        List<VirtualVideoSegment> segments = new ArrayList<>();
                        List<Integer> segmentIndexes = new ArrayList<>();
                        int size = encoder.segments.size();
                        for (int i = 0; i < size; i++) {
                            VirtualVideoSegment segment = encoder.segments.get(i);
                            String segmentKey = segment.getSegmentKey();
                            synchronized (encoder.segmentStateMap) {
                                if (encoder.segmentStateMap.containsKey(segmentKey)
                                        && encoder.segmentStateMap.get(segmentKey)) {
                                    segments.add(segment);
                                } else {
                                    segmentIndexes.add(i);
                                }
                            }
                        }
                        callback.onResult(segments, segmentIndexes);
                        Log.i(TAG, "handleMessage: successList " + segments.size());
                        Log.i(TAG, "CustomEncoder handleMessage: MSG_UPDATE_RESULT after");
                    }
                    break;
                default:
                    break;
            }
        }


    }


    /**
     * Events sent through the handler arrive on the main thread. Events from the wrapper's
     * listener callbacks are forwarded on the thread that delivered them.
     */
    public interface EncoderCallback {
        void onEncodeStart();

        void onEncodeComplete(VirtualVideoSegment segment, int segmentIndex, int segmentCount);

        void onMusicError();

        void onAudioError();

        void onSpaceError();

        void onStopBeforeStarted();

        void onResult(List<VirtualVideoSegment> segments, List<Integer> desertIndexList);

        void onVideoError(String msg);
    }
}
