/*
 * Records one segment by spooling its data to disk files and then muxing them. On the caller's
 * side, pushVideoFrame paces camera frames against wall-clock time at the configured frame rate,
 * repeating or dropping frames as needed, and queuePcm copies audio chunks. Both hand
 * direct-buffer copies to a handler thread, which appends them to the yuv and pcm spools until
 * finishRecord posts a stop. run() claims the shared muxer and replays the spools into it from a
 * video thread and an optional audio thread, which are gated by latches and poll while the spools
 * still grow. It then pads any empty stream, stops the mux and reports the loaded segment through
 * a soft-referenced callback.
 */
package com.dralatec.recorder.encoder;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dralatec.common.utils.StoragePaths;
import com.sohu.transcoder.SohuMediaMuxer;
import com.sohu.transcoder.SohuMediaMuxerListener;
import com.sohu.videoedit.audio.VideoMerger;
import com.sohu.videoedit.data.entities.VideoSegment;

import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Records one segment. Camera frames and PCM are paced and spooled to disk files on a handler
 * thread. run() then replays them into the shared SohuMediaMuxer from reader threads, so startRecord
 * must have returned true before run.
 */
@TargetApi(18)
public class RecordTask implements SohuMediaMuxerListener, Runnable {
    private final static String TAG = RecordTask.class.getSimpleName();

    /**
     * Carries one copied buffer and its byte count from a producer to the drain handler, which
     * clears and drops the buffer once it has been written.
     */
    public class FrameData {
        public ByteBuffer buffer;
        public int size;
    }

    /**
     * Receives the loaded segment with this task's id as the request code. The segment is null
     * when the muxer could not be claimed within 10 seconds or when the output could not be
     * loaded.
     */
    public interface SegmentCallback {
        public void onComplete(VideoSegment segment, int requestCode);
    }

    private VideoEncoder2.RecordParams recordParameter;
    private int taskId;
    private long startTime;

    private SohuMediaMuxer muxer;
    private DrainHandler drainHandler;
    private int state;

    /**
     * Released once by run after every reader thread has started, so the readers begin replay
     * together.
     */
    private CountDownLatch startLatch;
    private YuvFileQueue yuvCache;
    private YuvFileCache pcmCache;
    private HandlerThread handlerThread;
    private Looper looper;

    private ByteBuffer videoBuffer;
    /**
     * Frames handed to the muxer by the video thread, compared against the index expected since
     * firstFrameTime to throttle replay.
     */
    private long encodedFrameCount;

    private ByteBuffer audioBuffer;
    private SoftReference<SegmentCallback> callbackRef;

    private int width;
    private int height;
    private int rotation;

    private int yuvFrameSize;
    private float speed;
    private float frameInterval;

    /**
     * Frames queued by pushVideoFrame, repeats included; finishRecord derives the segment duration
     * from this count.
     */
    private long sentFrames;
    /**
     * Frames the handler actually wrote to the yuv spool.
     */
    private long drainedFrames;

    /**
     * Counted down by onMuxCallback or onMuxError; run waits on it after stopMux.
     */
    private CountDownLatch muxLatch;
    /**
     * Sized to the number of reader threads started: one without a pcm spool, two with one.
     */
    private CountDownLatch finishLatch;
    private boolean muxOk;

    /**
     * Wall-clock time of the first replayed frame, or -1 until that frame arrives.
     */
    private long firstFrameTime;
    /**
     * Total PCM bytes fed to the muxer; if it is still zero at the end, run feeds a silent padding
     * chunk.
     */
    private long pcmBytes;

    private RecordTask(int which) {
        frameInterval = 0;
        speed = 1.0f;
        state = 0;
        pcmBytes = 0;
        taskId = which;
        encodedFrameCount = 0;
        firstFrameTime = -1;
        width = -1;
        height = -1;
        rotation = -1;
        yuvFrameSize = -1;
        muxOk = true;
    }

    /**
     * Creates the spools under savePath and records the start time that pacing counts from. A pcm
     * spool is created only when no music path is given. Returns false when storage is
     * unavailable, in which case the drain handler is never created.
     */
    public boolean startRecord(VideoEncoder2.RecordParams params) {
        Log.i(TAG, "startRecord: " + params.toString());
        recordParameter = params;
        // cache for yuv and pcm
        yuvCache = YuvFileQueue.create(params.savePath + "yuv");
        if (TextUtils.isEmpty(params.musicPath)) {
            pcmCache = YuvFileCache.create(params.savePath + "pcm");
        }
        startTime = System.currentTimeMillis();
        sentFrames = 0;
        drainedFrames = 0;
        if (StoragePaths.isStorageAvailable()) {
            handlerThread = new HandlerThread("VideoEncodeTask HandlerThread");
            handlerThread.start();
            looper = handlerThread.getLooper();
            drainHandler = new DrainHandler(looper);
            // MSG_START is posted first and messages are handled in order, so the handler accepts
            // every frame queued after it.
            drainHandler.obtainMessage(DrainHandler.MSG_START).sendToTarget();

            frameInterval = 1.0f / recordParameter.frameRate;
            // Speed codes 0, 1, 3 and 4 map to factors 3, 2, 0.5 and 0.33, and any other code
            // keeps 1. For example, 30 fps with code 1 gives a frame interval of 1/15 s and speed
            // 2.
            switch (params.speed) {
                case 0:
                    frameInterval = frameInterval * 3;
                    speed = 3;
                    break;
                case 1:
                    frameInterval = frameInterval * 2;
                    speed = 2;
                    break;
                case 3:
                    frameInterval = frameInterval / 2;
                    speed = 0.5f;
                    break;
                case 4:
                    frameInterval = frameInterval * 0.33f;
                    speed = 0.33f;
                    break;
                default:
                    break;
            }

            return true;
        } else {
            return false;
        }
    }

    public int getTaskId() {
        return taskId;
    }

    public static RecordTask create(int which) {
        return new RecordTask(which);
    }

    /**
     * Runs on the handler thread and serialises all spool writes, so the spools receive frames in
     * the order they were queued. Frame messages handled before MSG_START or after MSG_STOP are
     * ignored.
     */
    class DrainHandler extends Handler {
        public static final int MSG_YUV = 10101;
        public static final int MSG_PCM = 10102;
        public static final int MSG_STOP = 10103;
        public static final int MSG_START = 10104;

        private boolean started = false;

        public DrainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage: DrainHandler " + started + " " + msg.what);
            switch (msg.what) {
                case MSG_PCM:
                    if (started) {
                        Log.i(TAG, "handleMessage: pcm");
                        FrameData data = (FrameData) msg.obj;
                        if (pcmCache != null) {
                            pcmCache.writeYuv(data.buffer, data.size);
                        }
                        // Clearing and nulling the copy releases the handler's hold on the direct
                        // buffer once the data is on disk.
                        data.buffer.clear();
                        data.buffer = null;
                    }
                    break;
                case MSG_YUV:
                    if (started) {
                        FrameData data = (FrameData) msg.obj;
                        Log.i(TAG, "handleMessage: yuv " + data.buffer.limit());
                        if (yuvCache != null) {
                            drainedFrames++;
                            yuvCache.writeYuv(data.buffer, data.size);
                        }
                        data.buffer.clear();
                        data.buffer = null;
                    }
                    break;
                case MSG_STOP:
                    // MSG_STOP is queued behind every earlier frame message, so signalEnd closes
                    // the spools only after those frames have been written.
                    started = false;
                    signalEnd();
                    break;
                case MSG_START:
                    started = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the caller's remaining bytes into a fresh direct buffer of exactly size bytes, so the
     * caller can reuse its own buffer at once. put also advances the caller's buffer position, and
     * it throws if the remaining bytes exceed size.
     */
    public void queuePcm(ByteBuffer buffer, int size) {
        ByteBuffer cache = ByteBuffer.allocateDirect(size);
        cache.put(buffer);
        cache.position(0);
        cache.limit(size);

        FrameData data = new FrameData();
        data.buffer = cache;
        data.size = size;
        drainHandler.obtainMessage(DrainHandler.MSG_PCM, data).sendToTarget();
    }

    /**
     * Performs the same copy-and-post as queuePcm, but for a video frame.
     */
    private void queueYuv(ByteBuffer buffer, int size) {
        ByteBuffer cache = ByteBuffer.allocateDirect(size);
        cache.put(buffer);
        cache.position(0);
        cache.limit(size);

        FrameData data = new FrameData();
        data.buffer = cache;
        data.size = size;
        drainHandler.obtainMessage(DrainHandler.MSG_YUV, data).sendToTarget();
    }

    /**
     * Returns true whenever a yuv spool exists, whether the frame was queued, repeated or dropped.
     * The buffer must hold at least width*height*3/2 bytes, because its limit is set to that size
     * before copying.
     */
    public boolean pushVideoFrame(ByteBuffer buffer, int width, int height, int rotation) {
        boolean processed = false;
        this.width = width;
        this.height = height;
        // Turns the rotation by half a turn, so 90 becomes 270 and 270 becomes 90; the video
        // thread passes this value to the muxer.
        this.rotation = (rotation + 180) % 360;

        // Follows the frame dimensions at 12 bits per pixel, e.g. 1280x720 gives 1382400 bytes,
        // the size the drain loop reads a frame at.
        if (yuvFrameSize != this.width * this.height * 3 / 2) {
            yuvFrameSize = this.width * this.height * 3 / 2;
        }
        if (yuvCache != null) {
            // Paces against wall-clock time. At 30 fps and 1000 ms elapsed, currentIndex is 30.
            // With 25 frames already sent, diff is -4, so this frame is queued once and then
            // repeated 4 more times to reach 30. With 30 already sent, diff is 1 and the frame is
            // dropped.
            long elapseTime = System.currentTimeMillis() - startTime;
            long currentIndex = elapseTime * recordParameter.frameRate / 1000;
            long diff = (sentFrames + 1) - currentIndex;
            int extra = (int) diff;
            if (extra <= 0) {
                buffer.position(0);
                buffer.limit(yuvFrameSize);
                queueYuv(buffer, yuvFrameSize);
                sentFrames = sentFrames + 1;
                // repeat the frame to catch up with the expected frame index
                int discard = (int) (currentIndex - sentFrames);
                if (discard > 0) {
                    for (int i = 0; i < discard; i++) {
                        buffer.position(0);
                        buffer.limit(yuvFrameSize);
                        queueYuv(buffer, yuvFrameSize);
                        sentFrames = sentFrames + 1;
                    }
                }
            }
            processed = true;
        }
        return processed;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Scales elapsed wall-clock milliseconds by speed into microseconds; for example, 2000 ms at
     * speed 2 gives 4000000.
     */
    public long getCurrentPts() {
        long elapseTime = System.currentTimeMillis() - startTime;
        Log.i(TAG, "getCurrentPTS: elapseTime " + elapseTime);
        long pts = (long) (elapseTime * speed * 1000);
        return pts;
    }

    /**
     * Computes the duration in microseconds from the frames queued; 60 frames at 30 fps and speed
     * 1 give 2000000. The stop is only posted, so the spools may still be finishing when this
     * returns.
     */
    public VirtualVideoSegment finishRecord() {
        long duration = (long) (sentFrames * speed * 1000000 / recordParameter.frameRate);
        VirtualVideoSegment segment = new VirtualVideoSegment(0, duration,
                recordParameter.savePath, false, 1.0f / speed);
        drainHandler.obtainMessage(DrainHandler.MSG_STOP).sendToTarget();
        return segment;
    }

    /**
     * Runs on the handler thread. Finishing the spools is what lets the reader threads in run
     * detect the end of data and exit.
     */
    private void signalEnd() {
        if (pcmCache != null) {
            pcmCache.finish();
        }
        if (yuvCache != null) {
            yuvCache.finish();
        }
        long duration = (long) (sentFrames * speed * 1000000 / recordParameter.frameRate);
        Log.i(TAG, "drainYUV: expectFrameIndex signalEnd: duration " + duration);
    }

    /**
     * Replays spooled frames to the muxer in real time until the yuv spool reports its end, then
     * counts down finishLatch.
     */
    class VideoThread extends Thread {
        @Override
        public void run() {
            try {
                startLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (true) {
                if (yuvCache.isReadEnd()) {
                    break;
                }
                Log.i(TAG, "run: VideoThread");
                // height stays -1 until pushVideoFrame has run, so the frame size is unknown
                // before then.
                if (height == -1) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Throttles replay to frameRate, counted from the first replayed frame. At 30 fps
                // and 500 ms since that frame, 15 frames are expected; with 16 already sent, diff
                // is -1 and the thread sleeps 20 ms.
                if (firstFrameTime > 0) {
                    long currentIndex = (System.currentTimeMillis() - firstFrameTime) * recordParameter.frameRate / 1000;
                    long diff = currentIndex - encodedFrameCount;
                    if (diff < 0) {
                        try {
                            Log.i(TAG, "run: video 帧速太快，sleep");
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }
                // Reallocated when the frame size changes, so each read asks the spool for exactly
                // one frame.
                if (videoBuffer == null || videoBuffer.capacity() != width * height * 3 / 2) {
                    videoBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
                }
                byte[] dataBytes = yuvCache.readYuv(videoBuffer.capacity());
                // A null result means no full frame is ready yet, so the thread sleeps 50 ms and
                // polls again.
                if (dataBytes != null) {
                    if (firstFrameTime < 0) {
                        firstFrameTime = System.currentTimeMillis();
                    }
                    videoBuffer.put(dataBytes, 0, dataBytes.length);
                    videoBuffer.position(0);
                    videoBuffer.limit(dataBytes.length);
                    encodedFrameCount++;
                    SohuMediaMuxer.onYUVFrame(videoBuffer, width, height, rotation);
                    continue;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
            finishLatch.countDown();
        }
    }

    /**
     * Feeds the pcm spool to the muxer in 4096-byte requests as fast as data arrives, without the
     * pacing the video side uses. Counts down finishLatch when the spool reports its end, and is
     * started only when a pcm spool exists.
     */
    class AudioThread extends Thread {
        @Override
        public void run() {
            try {
                startLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] dataBytes;
            while (true) {
                if (pcmCache.reachEnd()) {
                    break;
                }
                Log.i(TAG, "run: AudioThread");
                if (audioBuffer == null) {
                    audioBuffer = ByteBuffer.allocateDirect(4096);
                }
                dataBytes = pcmCache.readYuv(audioBuffer.capacity());
                if (dataBytes != null) {
                    audioBuffer.put(dataBytes, 0, dataBytes.length);
                    audioBuffer.position(0);
                    audioBuffer.limit(dataBytes.length);
                    pcmBytes = pcmBytes + dataBytes.length;
                    SohuMediaMuxer.onPCMFrame(audioBuffer, audioBuffer.limit());
                    continue;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            finishLatch.countDown();
        }
    }


    /**
     * Blocks until the spools are fully replayed and the muxer reports back, so it needs a thread
     * of its own.
     */
    @Override
    public void run() {
        Log.i(TAG, "dddd run: start");
        boolean timeout = false;
        long beginTime = -1;
        Log.i(TAG, "dddd run: step1 ");
        // wait up to 10 seconds for the shared muxer to become free
        while (true) {
            // The 10-second limit is measured from the first failed claim, not from entry, and
            // claims are retried every 20 ms.
            if (beginTime > 0 && (System.currentTimeMillis() - beginTime) > 10 * 1000) {
                timeout = true;
                break;
            }
            if (VideoEncoder.claimWrapper()) {
                break;
            } else {
                if (beginTime < 0) {
                    beginTime = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!timeout) {
            Log.i(TAG, "dddd run: step1 got");
            // Configures the shared muxer before startMux. The bit rate is passed divided by 1024
            // (2048000 becomes 2000), and the last argument is the music duration minus its start
            // time.
            muxer = SohuMediaMuxer.getInstance();
            muxer.setMuxMirror(recordParameter.mirror ? 1 : 0);
            muxer.setmMuxListener(this);
            muxer.setMuxFrameRate(recordParameter.frameRate);
            muxer.setMuxBitRate(recordParameter.bitRate / 1024);
            muxer.startMux(recordParameter.savePath, recordParameter.width, recordParameter.height, recordParameter.musicPath, recordParameter.speed, recordParameter.musicStartTime, recordParameter.musicResumeTime, recordParameter.musicDuration - recordParameter.musicStartTime);

            // Marks when replay begins, which the 500 ms minimum below is measured from.
            long syncStart = System.currentTimeMillis();
            startLatch = new CountDownLatch(1);
            muxLatch = new CountDownLatch(1);
            if (pcmCache == null) {
                finishLatch = new CountDownLatch(1);
            } else {
                finishLatch = new CountDownLatch(2);
            }
            Thread vTx = new VideoThread();
            vTx.start();
            if (pcmCache != null) {
                Thread aTx = new AudioThread();
                aTx.start();
            }


            // Counted down only after every reader thread has been started, so they all begin
            // replay at the same moment.
            startLatch.countDown();
            Log.i(TAG, "dddd run: step2 ");
            try {
                finishLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            long elapse = System.currentTimeMillis() - syncStart;
            // Keeps at least 500 ms between the start of replay and stopping the mux; a 120 ms
            // replay, for example, sleeps another 380 ms.
            if (elapse < 500) {
                Log.i(TAG, "run: elapse < 500 Thread.sleep " + (500 - elapse));
                try {
                    Thread.sleep(500 - elapse);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // feed an empty frame so the muxer never finishes without data
            if (encodedFrameCount <= 0) {
                Log.i(TAG, "run: encodedFrame " + encodedFrameCount + " drain fake buffer");
                // A direct buffer is zero-filled, so this pads the video stream with one all-zero
                // 480x480 frame of 345600 bytes.
                ByteBuffer buffer = ByteBuffer.allocateDirect(480 * 480 * 3 / 2);
                buffer.position(0);
                buffer.limit(480 * 480 * 3 / 2);
                SohuMediaMuxer.onYUVFrame(buffer, 480, 480, 0);
            }
            // Pads audio the same way with 4096 zero bytes when a pcm spool existed but delivered
            // nothing.
            if (pcmCache != null && pcmBytes <= 0) {
                Log.i(TAG, "run: pcmPullSize " + pcmBytes + " drain fake buffer");
                ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
                buffer.position(0);
                buffer.limit(4096);
                SohuMediaMuxer.onPCMFrame(buffer, 4096);
            }

            Log.i(TAG, "dddd run: step3 ");
            // stopMux finishes asynchronously, so run blocks on muxLatch until onMuxCallback or
            // onMuxError fires.
            muxer.stopMux();
            try {
                muxLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Sets VideoEncoder's shared flag back to available once this mux has ended.
            VideoEncoder.wrapperAvailable = true;
            Log.i(TAG, "dddd run: step4 ");
            VideoSegment segment = null;
            // The segment stays null when the output file is not valid or cannot be loaded; the
            // callback still fires, receiving null.
            if (com.sohu.videoedit.utils.FileUtils.isValid(recordParameter.savePath)) {
                segment = VideoMerger.loadSegment(recordParameter.savePath);
                if (segment != null) {
                    Log.i(TAG, "dddd run: segment " + segment.getEntity().getEditParams().getOffsetUs());
                } else {
                    Log.i(TAG, "dddd run: segment null");
                }
            } else {
                Log.i(TAG, "dddd run: !FileUtils.isValid(recordParameter.savePath)");
            }
            if (callbackRef != null && callbackRef.get() != null) {
                Log.i(TAG, "dddd run: befor onComplete");
                callbackRef.get().onComplete(segment, taskId);
                Log.i(TAG, "dddd run: after onComplete");
            }
            if (segment != null) {
                long videoDuration = segment.getEntity().getEditParams().getOffsetUs();
                long audioDuration = segment.getEntity().getEditParams().getTimestampUs();
                Log.i(TAG, "dddd run: video " + videoDuration + " audio " + audioDuration);
            }

            Log.i(TAG, "dddd run: video encodedFrame " + encodedFrameCount + " " + sentFrames + " " + drainedFrames + " " + recordParameter.frameRate);


            Log.i(TAG, "dddd run: end");
        } else {
            // On timeout nothing was muxed, so the callback receives a null segment.
            if (callbackRef != null && callbackRef.get() != null) {
                Log.i(TAG, "dddd run: befor onComplete");
                callbackRef.get().onComplete(null, taskId);
                Log.i(TAG, "dddd run: after onComplete");
            }
            Log.i(TAG, "dddd run: timeout end");
        }
        // Ends the drain thread in both outcomes; Looper quit discards any messages still pending.
        handlerThread.quit();
    }

    @Override
    public void onMuxCallback(boolean success, int durationRet) {
        muxer.setmMuxListener(null);
        muxLatch.countDown();
    }

    @Override
    public void onCutVideoCallback(boolean success) {

    }

    @Override
    public void onMuxError(int code) {
        // Records the failure in muxOk and releases run the same way, so run does not keep waiting
        // after an error.
        muxOk = false;
        muxLatch.countDown();
    }

    /**
     * The callback is held through a SoftReference, so it can be reclaimed under memory pressure,
     * and completion then goes unreported. Passing null clears it.
     */
    public void setCallback(SegmentCallback callback) {
        Log.i(TAG, "setCallBack: dddd " + callback);
        if (callback != null) {
            callbackRef = new SoftReference<SegmentCallback>(callback);
        } else {
            callbackRef = null;
        }
    }
}
