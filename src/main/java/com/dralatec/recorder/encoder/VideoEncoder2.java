/*
 * Records one camera segment by feeding YUV frames and, when no music is used, microphone PCM into
 * a native muxer, and reports lifecycle events to a listener through a main-looper Handler.
 * startRecord takes one of two paths. With a valid music file the muxer starts at once with that
 * track; without music an AudioCapture starts, and its onStart callback starts the muxer. drainYuv
 * and onAudioData pass data on only after mEncoderStarted is set. stopRecord stops the muxer and
 * returns a duration estimate, and onMuxCallback later loads the written segment and posts it to
 * the listener.
 */
package com.dralatec.recorder.encoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dralatec.common.utils.StoragePaths;
import com.sohu.transcoder.SohuMediaMuxer;
import com.sohu.transcoder.SohuMediaMuxerListener;
import com.sohu.videoedit.audio.VideoMerger;
import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.VideoSegment;
import com.sohu.videoedit.utils.DebugLogger;
import com.sohu.videoedit.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoEncoder2 implements AudioCapture.AudioCallback,
        SohuMediaMuxerListener {

    public static final String TAG = VideoEncoder2.class.getSimpleName();

    /**
     * Kept only in source, so it marks int parameters that take the SPEED_ constants below and
     * adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SpeedDef {
    }

    /**
     * Speed codes for startRecord, which maps them to speedInterval 3, 2, 1, 0.5 and 0.33; any
     * other value falls to the default of 1, and the raw code is also handed to startMux.
     */
    public static final int SPEED_FAST3 = 0;
    public static final int SPEED_FAST2 = 1;
    public static final int SPEED_NORMAL = 2;
    public static final int SPEED_SLOW2 = 3;
    public static final int SPEED_SLOW3 = 4;

    /**
     * Set only by a startRecord call that finds storage ready; stopRecord and the mux callbacks
     * read savePath and the rates from it.
     */
    private RecordParams mRecordParams;

    /**
     * Present only on the no-music path, from startRecord until stopRecord or stopEncoder clears
     * it.
     */
    private AudioCapture mAudioEncoder;

    private SohuMediaMuxer mMuxer;

    // 是否已经开始录制,在开始后修改为true
    private volatile boolean mEncoderStarted = false;

    private volatile boolean mStarted = false;

    // 已经导入合成的帧数
    private long mFrameIndex = 0;
    // 帧间隔时间（秒）
    private float mFrameTimeInterval = 0;

    /**
     * Multiplier from recorded wall time to output time: above 1 for fast speeds, below 1 for slow
     * ones; segments get its reciprocal as their speed.
     */
    private float speedInterval = 1.0f;
    /**
     * Set by the first stopRecord and cleared by startRecord, so later stopRecord calls return only
     * an estimate.
     */
    private boolean stopping = false;
    /**
     * Wall-clock milliseconds when the muxer was started, -1 before that; frame pacing in drainYuv
     * and every elapsed-time figure measure from it.
     */
    private long startPts = -1;
    /**
     * Set by the first stopRecord; onMuxCallback reports muxFinishTime minus this as the time the
     * mux took to finish.
     */
    private long stopTime = -1;
    private long muxFinishTime = -1;

    /**
     * Methods are invoked on the main thread by MainHandler, and only while the listener reference
     * is still set and not cleared.
     */
    public interface EncoderListener {
        /**
         * 录制开始
         */
        void onStarted();

        /**
         * 录制失败
         */
        void onError(String reason);

        /**
         * 录制结束
         */
        void onStopped();

        /**
         * 编码失败
         */
        void onEncodeFailed();

        /**
         * Posted when storage is not ready at startRecord; the parameters are then not kept.
         */
        void onUnsupported();

        /**
         * 编码完成
         *
         * @param segment Segment
         */
        void onSegmentReady(VideoSegment segment, int delay, int elapse);

        /**
         * Posted when a music path is given but FileUtils.isValid rejects it; the muxer is not
         * started in that case.
         */
        void onMusicInvalid();
    }

    /**
     * Immutable settings for one recording; the private constructor leaves Builder as the only way
     * to make one.
     */
    public static class RecordParams {
        public final int width;
        public final int height;
        public final int bitRate;
        public final int frameRate;
        public final String savePath;
        public final String musicPath;
        public final float musicStartTime;
        public final float musicResumeTime;
        public final float musicDuration;
        public final int speed;
        public final boolean mirror;

        private RecordParams(int width, int height, int frameRate,
                             int bitRate, String savePath, String musicPath, float musicStartTime,
                             float musicResumeTime, float musicDuration,
                             @SpeedDef int speed, boolean mirror) {
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.frameRate = frameRate;
            this.savePath = savePath;
            this.musicPath = musicPath;
            this.musicStartTime = musicStartTime;
            this.musicResumeTime = musicResumeTime;
            this.musicDuration = musicDuration;
            this.speed = speed;
            this.mirror = mirror;
        }

        @Override
        public String toString() {

            StringBuilder builder = new StringBuilder();
            builder.append(" width ").append(' ').append(width);
            builder.append(" height ").append(' ').append(height);
            builder.append(" cameraFPS ").append(' ').append(frameRate);
            builder.append(" bitRate ").append(' ').append(bitRate);
            builder.append(" savePath ").append(' ').append(savePath);
            builder.append(" musicPath ").append(' ').append(musicPath);
            builder.append(" musicStartTime ").append(' ')
                    .append(musicStartTime);
            builder.append(" musicResumeTime ").append(' ')
                    .append(musicResumeTime);
            builder.append(" musicDuration ").append(' ')
                    .append(musicDuration);
            builder.append(" speed ").append(' ').append(speed);
            builder.append(" mirror ").append(' ').append(mirror);

            return builder.toString();
        }

        /**
         * Defaults are no music, normal speed, no mirror and music start and resume at 0;
         * musicDuration stays 0 unless set.
         */
        public static class Builder {
            private int width;
            private int height;
            private int frameRate;
            private int bitRate;
            private String savePath;
            private String musicPath;
            private float musicStartTime;
            private float musicResumeTime;
            public float musicDuration;
            private int speed;
            private boolean mirror;

            public Builder(int width, int height, int frameRate,
                           int bitRate, String savePath) {
                this.width = width;
                this.height = height;
                this.frameRate = frameRate;
                this.bitRate = bitRate;
                this.savePath = savePath;
                this.musicPath = null;
                this.speed = VideoEncoder2.SPEED_NORMAL;
                this.musicStartTime = 0;
                this.musicResumeTime = 0;
                this.mirror = false;
            }

            public Builder setSpeed(@SpeedDef int speed) {
                this.speed = speed;
                return this;
            }

            public Builder setMusicPath(String musicPath) {
                this.musicPath = musicPath;
                return this;
            }

            public Builder setMusicStartTime(float musicStartTime) {
                this.musicStartTime = musicStartTime;
                return this;
            }

            public Builder setMusicResumeTime(float musicResumeTime) {
                this.musicResumeTime = musicResumeTime;
                return this;
            }

            public Builder setMusicDuration(float musicDuration) {
                this.musicDuration = musicDuration;
                return this;
            }

            public Builder setMirror(boolean mirror) {
                this.mirror = mirror;
                return this;
            }

            public RecordParams build() {
                return new RecordParams(width, height, frameRate, bitRate,
                        savePath, musicPath, musicStartTime, musicResumeTime,
                        musicDuration, speed, mirror);
            }
        }

    }

    /**
     * Soft reference, so the encoder does not keep the listener alive; once it is cleared
     * MainHandler drops events without notice.
     */
    private SoftReference<EncoderListener> mEncoderListenerRef;

    private MainHandler mHandler;

    /**
     * The handler runs on the main looper, so listener calls land on the main thread whatever
     * thread the muxer or capture calls back on.
     */
    public VideoEncoder2() {

        mFrameIndex = 0;
        mFrameTimeInterval = 0.000f;

        mEncoderStarted = false;
        mStarted = false;

        mHandler = new MainHandler(Looper.getMainLooper());
        mHandler.setEncoder(this);
    }

    public void startRecord(RecordParams parameter) {
        openLogFile();
        Log.i(TAG, "startRecord: " + parameter.toString());
        logMessage("startRecord: " + parameter.toString());
        if (parameter != null) {
            if (StoragePaths.isReady()) {
                this.mRecordParams = parameter;
                // Time per muxed frame in seconds, scaled by speed: at 30 fps it is 1/30, and
                // SPEED_FAST2 makes it 2/30.
                mFrameTimeInterval = 1.0f / mRecordParams.frameRate;
                switch (parameter.speed) {
                    case SPEED_FAST3: {
                        mFrameTimeInterval = mFrameTimeInterval * 3.0f;
                        speedInterval = 3.0f;
                        break;
                    }
                    case SPEED_FAST2: {
                        mFrameTimeInterval = mFrameTimeInterval * 2.0f;
                        speedInterval = 2.0f;
                        break;
                    }
                    case SPEED_SLOW2: {
                        mFrameTimeInterval = mFrameTimeInterval / 2.0f;
                        speedInterval = 0.5f;
                        break;
                    }
                    case SPEED_SLOW3: {
                        mFrameTimeInterval = mFrameTimeInterval * 0.33f;
                        speedInterval = 0.33f;
                        break;
                    }
                    default: {
                        speedInterval = 1.0f;
                        break;
                    }
                }
                // Counters and flags are reset so a reused encoder starts a fresh segment;
                // stopping cleared here lets the next stopRecord do its work.
                mFrameIndex = 0;
                stopping = false;
                mEncoderStarted = false;
                mStarted = false;

                mMuxer = SohuMediaMuxer.getInstance();
                if (!TextUtils.isEmpty(parameter.musicPath)) {
                    if (!FileUtils.isValid(parameter.musicPath)) {
                        Log.i(TAG, "FileUtils.isValid(parameter.musicPath): "
                                + parameter.musicPath);
                        logMessage("FileUtils.isValid(parameter.musicPath): "
                                + parameter.musicPath);
                        mHandler.obtainMessage(MainHandler.MSG_MUSIC_INVALID)
                                .sendToTarget();
                    } else {
                        // Music path: the muxer is configured and started here directly, so no
                        // AudioCapture is made and the muxer takes no microphone PCM.
                        mMuxer.setmMuxListener(this);
                        mMuxer.setMuxMirror(this.mRecordParams.mirror ? 1 : 0);
                        mMuxer.setMuxFrameRate(parameter.frameRate);
                        // The bit rate is divided by 1024 before it reaches the muxer, e.g.
                        // 2048000 becomes 2000.
                        mMuxer.setMuxBitRate(mRecordParams.bitRate / 1024);
                        // The music length passed is musicDuration minus musicStartTime, e.g. 30
                        // and 5 give 25.
                        mMuxer.startMux(parameter.savePath, parameter.width, parameter.height, parameter.musicPath, parameter.speed,
                                mRecordParams.musicStartTime, mRecordParams.musicResumeTime,
                                mRecordParams.musicDuration
                                        - mRecordParams.musicStartTime);
                        startPts = System.currentTimeMillis();
                        mEncoderStarted = true;
                        Log.i(TAG, "sohuMediaMuxer.startMux "
                                + parameter.musicPath + " start:"
                                + (int) mRecordParams.musicStartTime);
                        logMessage("sohuMediaMuxer.startMux "
                                + parameter.musicPath + " start:"
                                + (int) mRecordParams.musicStartTime);
                        mHandler.obtainMessage(MainHandler.MSG_STARTED)
                                .sendToTarget();
                    }

                } else {
                    // No-music path: the muxer is started later, from onStart, once capture has
                    // begun, so frames sent before that are refused by drainYuv.
                    mAudioEncoder = new AudioCapture();
                    mAudioEncoder.setCallback(this);
                    mAudioEncoder.startCapture();
                }
            } else {
                // Storage not ready: mRecordParams stays as it was, and no capture or muxer is
                // started.
                mHandler.obtainMessage(MainHandler.MSG_UNSUPPORTED)
                        .sendToTarget();
            }
        }
    }

    /**
     * Returns null when startRecord did not take its parameters (storage not ready). The estimate in
     * microseconds is speedInterval * frames * 1e6 / frameRate, e.g. 90 frames at 30 fps, normal
     * speed, gives 3000000 and an end of 2999999. Returns null when the muxer never started.
     */
    public VirtualVideoSegment stopRecord() {
        if (mRecordParams == null) {
            return null;
        }
        long duration = (long) (speedInterval * mFrameIndex * 1000000.0f / mRecordParams.frameRate);
        // The segment spans 0 to duration - 1 and its speed is 1 / speedInterval, e.g. 0.5 for
        // SPEED_FAST2.
        VirtualVideoSegment segment = new VirtualVideoSegment(0, duration - 1,
                mRecordParams.savePath, false, 1 / speedInterval);
        if (!stopping) {
            Log.i(TAG, "stopRecord: mEncoderStarted " + mEncoderStarted);
            logMessage("stopRecord: mEncoderStarted " + mEncoderStarted);
            if (mAudioEncoder != null) {
                mAudioEncoder.requestStop();
                mAudioEncoder = null;
            }
            // With no running muxer there is nothing to finish, so MSG_STOPPED is posted at once;
            // otherwise the outcome comes through onMuxCallback.
            if (mMuxer != null && mEncoderStarted) {
                Log.i(TAG, "sohuMediaMuxer stopRecord: " + mFrameIndex);
                mMuxer.stopMux();
            } else {
                mHandler.sendEmptyMessage(MainHandler.MSG_STOPPED);
                segment = null;
            }
            stopping = true;
            // Recorded here so onMuxCallback can measure how long the muxer took after the stop
            // request.
            stopTime = System.currentTimeMillis();
            long elapse = stopTime - startPts;
            Log.i(TAG, "stopRecord: elapse " + elapse + " frameIndex "
                    + mFrameIndex + " " + getEncodedDuration());
            Log.i(TAG, "stopRecord: frameTimeInterval "
                    + mFrameTimeInterval);
            logMessage("stopRecord: elapse " + elapse + " frameIndex "
                    + mFrameIndex + " " + getEncodedDuration());
            logMessage("stopRecord: frameTimeInterval "
                    + mFrameTimeInterval);
        }
        return segment;
    }

    /**
     * Result handling: a segment that cannot be loaded, is not longer than 1000000 in its duration
     * units, or comes from a failed mux is followed by deleting the output file and posting
     * MSG_PROGRESS with no segment.
     */
    @Override
    public void onMuxCallback(boolean isSuccess, int realDuration) {
        muxFinishTime = System.currentTimeMillis();
        long elapse = muxFinishTime - stopTime;
        Log.i(TAG, "onMuxCallback: success " + isSuccess);
        logMessage("onMuxCallback: success " + isSuccess);
        Log.i(TAG, "onMuxCallback: elapse " + elapse + "  real duration " + realDuration);
        logMessage("onMuxCallback: elapse " + elapse + "  real duration " + realDuration);
        if (isSuccess) {
            VideoSegment segment = fetchSegment();
            if (segment != null && segment.getDuration() > 1000000) {
                // Same reciprocal speed that stopRecord gives its estimate.
                segment.setSpeed(1 / speedInterval);
                EditParams params = segment.getEntity().getEditParams();
                Log.i(TAG, " VideoSegment result video :" + params.getOffsetUs() + " audio: " + params.getTimestampUs());
                logMessage(" VideoSegment result video :" + params.getOffsetUs() + " audio: " + params.getTimestampUs());
                Log.i(TAG, " VideoSegment encodeFrameCount " + mFrameIndex + " " + getEncodedDuration());
                // Stop minus start in milliseconds, scaled by speed; delay subtracts the video
                // offset converted from microseconds, e.g. 4000 ms at FAST2 gives 8000, and an
                // offset of 7500000 gives delay 500.
                int encodeDuration = (int) ((stopTime - startPts) * speedInterval);
                int delay = (int) ((encodeDuration - params.getOffsetUs() / 1000));
                // arg1 carries delay and arg2 carries elapse; MainHandler hands both to
                // onSegmentReady with the segment.
                mHandler.obtainMessage(MainHandler.MSG_PROGRESS, delay, (int) elapse, segment).sendToTarget();
            } else {
                if (FileUtils.isValid(mRecordParams.savePath)) {
                    new File(mRecordParams.savePath).delete();
                }
                // This overload leaves arg1 and arg2 at 0, so the listener gets a null segment
                // with zero delay and elapse.
                mHandler.obtainMessage(MainHandler.MSG_PROGRESS, null)
                        .sendToTarget();
            }

        } else {
            if (FileUtils.isValid(mRecordParams.savePath)) {
                new File(mRecordParams.savePath).delete();
            }
            mHandler.obtainMessage(MainHandler.MSG_PROGRESS, null)
                    .sendToTarget();
        }
    }

    @Override
    public void onCutVideoCallback(boolean isSuccess) {

    }

    /**
     * Only the partial output file is removed; no message is posted to the listener from here.
     */
    @Override
    public void onMuxError(int error) {
        Log.i(TAG, "onMuxError: " + error);
        if (FileUtils.isValid(mRecordParams.savePath)) {
            new File(mRecordParams.savePath).delete();
        }

    }

    /**
     * Parses the file just written at savePath into a segment; a null result is treated like a
     * failed mux.
     */
    private VideoSegment fetchSegment() {
        return VideoMerger.loadSegment(mRecordParams.savePath);
    }


    /**
     * Paces camera frames to the target rate by wall time since startPts. targetIndex = elapse *
     * frameRate / 1000, so 1000 ms at 30 fps gives 30. A frame is taken only when mFrameIndex + 1
     * <= targetIndex, so frames arriving faster than the rate are dropped. If the count is still
     * behind afterwards, the same buffer is sent again until it matches, e.g. index 25 against
     * target 30 adds 5 copies. Returns true whenever the muxer is running, even for a dropped
     * frame.
     */
    public boolean drainYuv(final ByteBuffer yuvBuffer, final int width,
                            final int height, int rotationDegree) {
        boolean success = false;
        if (mMuxer != null && mEncoderStarted) {
            // Rotation is handed over as its complement, e.g. 90 becomes 270 and 0 becomes 360.
            int safeRotate = 360 - rotationDegree;
            long elapse = System.currentTimeMillis() - startPts;

            long targetIndex = elapse * mRecordParams.frameRate / 1000;
            if ((int) (mFrameIndex + 1 - targetIndex) <= 0) {
                mMuxer.onYUVFrame(yuvBuffer, width, height, safeRotate);
                mFrameIndex++;
                Log.i(TAG, "drainYUV: expectFrameIndex " + targetIndex
                        + " frameIndex " + mFrameIndex + " " + elapse);
                // 按已过时间重复当前帧,补齐落后的帧数
                int addedFrameNum = (int) (targetIndex - mFrameIndex);
                if (addedFrameNum > 0) {
                    for (int i = 0; i < addedFrameNum; i++) {

                        mMuxer.onYUVFrame(yuvBuffer, width, height, safeRotate);
                        mFrameIndex++;
                    }
                }
            }

            success = true;
        }
        return success;
    }

    /**
     * AudioCapture callback; PCM that arrives before the muxer has started is discarded and false
     * is returned.
     */
    @Override
    public boolean onAudioData(final ByteBuffer buffer, final int sizeInBytes) {
        boolean success = false;
        if (mMuxer != null && mEncoderStarted) {
            mMuxer.onPCMFrame(buffer, sizeInBytes);
            success = true;
        }
        return success;
    }

    public float getSpeedScale() {
        return speedInterval;
    }

    /**
     * Returns 0 before the muxer starts; otherwise wall-clock milliseconds since start times
     * speedInterval times 1000, i.e. microseconds, e.g. 2000 ms at FAST2 gives 4000000. The
     * frame-based pts is only logged.
     */
    public long getEncodedDuration() {
        long duration = 0;
        if (mMuxer != null && mEncoderStarted) {
            long pts = (long) (mFrameIndex * mFrameTimeInterval * 1000000.0f);
            long elapse = System.currentTimeMillis() - startPts;
            Log.i(TAG, "pts :" + pts + " frameIndex :" + mFrameIndex
                    + " frameTimeInterval " + mFrameTimeInterval
                    + " elapseTime " + elapse);
            logMessage(" pts :" + pts + " frameIndex :" + mFrameIndex
                    + " frameTimeInterval " + mFrameTimeInterval
                    + " elapseTime " + elapse);
            duration = (long) (elapse * speedInterval * 1000);

        }
        return duration;
    }

    /**
     * AudioCapture reports that capture began: the muxer starts with no music track and zero music
     * times, then frames and PCM are accepted and MSG_STARTED is posted.
     */
    @Override
    public void onStart() {
        mMuxer.setmMuxListener(this);
        mMuxer.setMuxMirror(this.mRecordParams.mirror ? 1 : 0);
        mMuxer.setMuxFrameRate(mRecordParams.frameRate);
        mMuxer.setMuxBitRate(mRecordParams.bitRate / 1024);
        mMuxer.startMux(mRecordParams.savePath, mRecordParams.width, mRecordParams.height, null, mRecordParams.speed, 0, 0, 0);
        Log.i(TAG, "sohuMediaMuxer.startMux ");
        startPts = System.currentTimeMillis();
        mEncoderStarted = true;
        mHandler.obtainMessage(MainHandler.MSG_STARTED).sendToTarget();
    }

    /**
     * MSG_STOPPED is posted here only if the muxer never started; a started muxer ends through
     * onMuxCallback.
     */
    @Override
    public void onStop() {

        if (!mEncoderStarted) {
            mHandler.obtainMessage(MainHandler.MSG_STOPPED).sendToTarget();
        }
    }

    /**
     * A capture error reaches the listener as onEncodeFailed.
     */
    @Override
    public void onError(Exception e) {
        mHandler.obtainMessage(MainHandler.MSG_FAILED).sendToTarget();

    }

    /**
     * Order matters: capture stops first, then the muxer listener is detached so late mux
     * callbacks are ignored, and queued messages are removed so no listener call follows release.
     */
    public void release() {
        stopEncoder();
        if (mMuxer != null) {
            mMuxer.setmMuxListener(null);
            mMuxer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mEncoderListenerRef = null;

        closeLogFile();
    }

    /**
     * If release throws IllegalStateException the exception is only printed and mAudioEncoder
     * keeps its reference.
     */
    public void stopEncoder() {
        if (mAudioEncoder != null) {
            try {
                mAudioEncoder.release();
                mAudioEncoder = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Passing null detaches the listener; queued messages are then delivered to no one.
     */
    public void setListener(EncoderListener listener) {
        if (listener != null) {
            mEncoderListenerRef = new SoftReference<EncoderListener>(listener);
        } else {
            mEncoderListenerRef = null;
        }
    }

    /**
     * Static with a weak reference back to the encoder, so pending messages do not keep it alive;
     * messages arriving after it is collected are dropped.
     */
    public static class MainHandler extends Handler {
        public MainHandler(Looper mainLooper) {
            super(mainLooper);
        }

        /**
         * what codes posted by the encoder; each one maps to a single EncoderListener method in
         * handleMessage.
         */
        public static final int MSG_PROGRESS = 1;
        public static final int MSG_FAILED = 2;
        public static final int MSG_ERROR = 3;
        public static final int MSG_STARTED = 7;
        public static final int MSG_MUSIC_INVALID = 8;
        public static final int MSG_STOPPED = 9;
        public static final int MSG_UNSUPPORTED = 10;

        private WeakReference<VideoEncoder2> mEncoderRef;

        public void setEncoder(VideoEncoder2 encoder) {
            mEncoderRef = new WeakReference<VideoEncoder2>(encoder);
            Log.i(TAG, "MainHandler()");
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            // mEncoderRef is set by setEncoder, which the encoder constructor calls right after
            // creating the handler.
            VideoEncoder2 encoder = mEncoderRef.get();
            if (encoder == null) {
                Log.i(TAG, "VideoEncoderHandler.handleMessage: encoder is null");
                return;
            }
            Log.i(TAG, " handleMessage " + msg.what);
            switch (what) {
                case MSG_PROGRESS: {
                    if (encoder.mEncoderListenerRef != null
                            && encoder.mEncoderListenerRef.get() != null) {
                        // obj is a VideoSegment on success and null otherwise; arg1 and arg2 pass
                        // through as delay and elapse.
                        if (msg.obj != null && msg.obj instanceof VideoSegment) {
                            encoder.mEncoderListenerRef
                                    .get()
                                    .onSegmentReady((VideoSegment) msg.obj,
                                            msg.arg1, msg.arg2);
                        } else {
                            encoder.mEncoderListenerRef.get().onSegmentReady(
                                    null, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                }
                case MSG_FAILED: {
                    if (encoder.mEncoderListenerRef != null
                            && encoder.mEncoderListenerRef.get() != null) {

                        encoder.mEncoderListenerRef.get().onEncodeFailed();
                    }
                    break;
                }
                case MSG_ERROR: {
                    if (encoder.mEncoderListenerRef != null
                            && encoder.mEncoderListenerRef.get() != null) {
                        // The listener gets the exception's message, or null when obj is not an
                        // Exception.
                        if (msg.obj != null
                                && msg.obj instanceof java.lang.Exception) {
                            String message = ((java.lang.Exception) msg.obj)
                                    .getMessage();
                            encoder.mEncoderListenerRef.get().onError(message);
                        } else {
                            encoder.mEncoderListenerRef.get().onError(null);
                        }
                    }
                    break;
                }
                case MSG_STARTED: {
                    if (encoder.mEncoderListenerRef != null
                            && encoder.mEncoderListenerRef.get() != null) {

                        encoder.mEncoderListenerRef.get().onStarted();
                    }
                    break;
                }
                case MSG_MUSIC_INVALID: {
                    if (encoder.mEncoderListenerRef != null
                            && encoder.mEncoderListenerRef.get() != null) {

                        encoder.mEncoderListenerRef.get().onMusicInvalid();
                    }
                    break;
                }
                case MSG_STOPPED: {
                    if (encoder.mEncoderListenerRef != null
                            && encoder.mEncoderListenerRef.get() != null) {

                        encoder.mEncoderListenerRef.get().onStopped();
                    }
                    break;
                }
                case MSG_UNSUPPORTED: {
                    if (encoder.mEncoderListenerRef != null
                            && encoder.mEncoderListenerRef.get() != null) {

                        encoder.mEncoderListenerRef.get().onUnsupported();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private SimpleDateFormat format;

    private DebugLogger logWriter;

    /**
     * Does nothing when no log file is open; the date format is made on first use and reused.
     */
    private void logMessage(String msg) {
        if (logWriter != null) {
            if (format == null) {
                format = new SimpleDateFormat("yyyyMMdd_HH:mm:ss",
                        Locale.getDefault());
            }
            String dateStr = format.format(new Date(System.currentTimeMillis()));
            logWriter.log(dateStr + ": " + msg);

        }
    }

    /**
     * A new log file, named by FileUtils.generateName, is opened on each startRecord; an
     * IOException is only printed.
     */
    private void openLogFile() {

        String fileName = FileUtils.generateName() + ".txt";
        try {
            logWriter = new DebugLogger(StoragePaths.getLogDir(), fileName,
                    false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from release; later logMessage calls become no-ops.
     */
    private void closeLogFile() {
        if (logWriter != null) {
            logWriter.close();
            logWriter = null;
        }
    }

}
