/*
 * Re-encodes the video track of one source file between a start and an end time into an MP4, while
 * an audio encoder on its own thread writes into the same muxer. transcode() calls runPipeline(),
 * which opens the extractor, muxer and codecs, starts the audio thread, runs either
 * transcodeLoop() or copyTrack(), joins the audio thread and releases everything. In transcodeLoop
 * the decoder writes raw YUV frames into byte buffers, a FrameRenderer draws each one with a GPU
 * filter onto the encoder's input surface, and encoded packets go to the muxer. The two threads
 * share one TaskState monitor so that both tracks are added before the muxer starts. The filter,
 * overlay list and YUV layout are fields that change when the decoder output format changes and on
 * each frame.
 */
package com.sohu.videoedit.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.sohu.videoedit.audio.encode.AudioEncodeRunnable;
import com.sohu.videoedit.model.BitmapOverlay;
import com.sohu.videoedit.model.ClipConfig;
import com.sohu.videoedit.model.EncodeParams;
import com.sohu.videoedit.model.OverlayTrack;
import com.sohu.videoedit.gpuimage.InputSurface;
import com.sohu.videoedit.gpuimage.Rotation;
import com.sohu.videoedit.gpuimage.YuvUtils;
import com.sohu.videoedit.gpuimage.filter.FilterGroup;
import com.sohu.videoedit.gpuimage.filter.FrameRenderer;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;
import com.sohu.videoedit.gpuimage.filter.OverlayBlendFilter;
import com.sohu.videoedit.gpuimage.filter.SemiPlanarAdjustFilter;
import com.sohu.videoedit.gpuimage.filter.TwoInputFilter;
import com.sohu.videoedit.gpuimage.pixel.FragmentFilter;
import com.sohu.videoedit.gpuimage.filter.pixel.PixelOverlayBlendFilter;
import com.sohu.videoedit.gpuimage.filter.pixel.PixelTwoInputFilter;
import com.sohu.videoedit.gpuimage.pixel.YuvToRgbAdjustFilter;
import com.sohu.videoedit.gpuimage.task.EditTask;
import com.sohu.videoedit.utils.BitmapUtils;
import com.sohu.videoedit.utils.DebugLogger;
import com.sohu.videoedit.utils.FileUtils2;
import com.sohu.videoedit.utils.FileUtils3;
import com.sohu.videoedit.utils.TimeUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives the audio runnable's callbacks and forwards them to the weakly held progress listener;
 * it also serves as the EditTask entry point through transcode().
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTranscoder implements AudioEncodeRunnable.EncodeCallback, EditTask {
    private final static boolean ENABLED = true;
    private final static String TAG = VideoTranscoder.class.getSimpleName();
    /**
     * Each dequeue call waits up to 10,000 µs (10 ms) before returning INFO_TRY_AGAIN_LATER, so an
     * idle codec stalls the loop only briefly.
     */
    private static final int TIMEOUT_US = 10000;
    private static final String MIME_AVC = "video/avc";
    /**
     * 2 * 1024 * 1024 = 2,097,152 bits per second, used as the starting bitrate and as the floor
     * that a source bitrate must exceed before it replaces this value.
     */
    private static final int DEFAULT_BITRATE = 2 * 1024 * 1024;
    private static final int DEFAULT_FRAME_RATE = 30;
    private static final int CONFIGURE_FLAG_ENCODE = MediaCodec.CONFIGURE_FLAG_ENCODE;
    private static final int COLOR_FORMAT_SURFACE = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    private String srcPath;
    private String dstPath;
    private long startTimeUs;
    private long durationUs;
    private long endTimeUs;
    private int srcWidth;
    private int srcHeight;
    /**
     * -1 means not yet known; this value, sliceHeight and colorFormat are first read from the
     * extractor track format and then overwritten from the decoder output format, which is what
     * the renderer actually receives.
     */
    private int stride = -1;
    private int sliceHeight = -1;
    private int colorFormat = -1;
    /**
     * Crop edges come from the decoder's output format and narrow srcWidth to the visible picture.
     */
    private int cropLeft;
    private int cropRight;
    private int cropTop;
    private int cropBottom;
    /**
     * Defaults to true until the decoder reports a color format; it decides which filter family
     * updateFilter and buildFilter create.
     */
    private boolean isSemiPlanar = true;
    private int bitrate = DEFAULT_BITRATE;
    private Context context;
    private WeakReference<EditorFactory.ProgressListener> listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GpuFilter filter;
    /**
     * Rotation read from the source metadata in selectVideoTrack; it stays 0 when that value
     * cannot be parsed.
     */
    private int videoRotation = 0;
    private OverlayTrack effectSource;
    /**
     * Overlay list that was applied last; each frame compares against it so the filter group is
     * rebuilt only when the list changes.
     */
    private List<BitmapOverlay> currentEffects;
    private final EncodeParams params;
    /**
     * Created inside runPipeline after the GL context is made current, and destroyed in
     * runPipeline's finally block.
     */
    FrameRenderer renderer = null;
    /**
     * Requested frame size from the params; outputWidth and outputHeight are derived from it in
     * runPipeline after rotation swapping and 16-alignment.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;
    private int outputWidth = -1;
    private int outputHeight = -1;
    private int rotation = -1;
    private boolean hasEffects = false;
    /**
     * Set once the end-of-stream buffer has been queued to the decoder, so that buffer is queued
     * only once; runPipeline resets it before each run.
     */
    boolean encoderEosSent;
    /**
     * Holds the start timestamp while the pipeline runs, then the elapsed nanoseconds.
     */
    private long elapsedNanos = 0;
    private DebugLogger logger;
    /**
     * Copies the paths, times and size from the params, wraps the listener in a WeakReference so
     * this task does not keep it alive, and opens a per-output debug log.
     */
    public VideoTranscoder(Context context, EncodeParams params, EditorFactory.ProgressListener listener) {
        this.context = context;
        this.params = params;
        this.srcPath = params.sourcePath;
        this.dstPath = params.targetPath;
        this.startTimeUs = params.startTime;
        this.endTimeUs = params.endTime;
        setDimensions(params.width, params.height);
        this.rotation = params.bitrate;
        this.effectSource = params.getOverlays();
        // Any non-null overlay track turns on per-frame overlay lookup in transcodeLoop, even if
        // it later returns no overlays.
        if (effectSource != null) {
            hasEffects = true;
        }
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        // A scale of 1 on every channel leaves colors unchanged; the paint is used only by
        // renderOverlay to draw overlay bitmaps with filtering and anti-aliasing.
        ColorMatrix cm = new ColorMatrix();
        cm.setScale(1f, 1f, 1f, 1f);
        filter = null;
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // The log file sits in the shared log directory and is named after the output, for example
        // clip.mp4 becomes clip.txt; if opening it throws, logger stays null and every later write
        // is guarded by a null check.
        String parent = FileUtils3.getLogDir();
        String name = null;
        try {
            name = FileUtils2.getFileName(dstPath).replace(".mp4", ".txt");
            logger = new DebugLogger(parent, name, false);
            String srcInfo = "srcFilePath " + srcPath;
            logger.write(srcInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps runPipeline with timing; elapsedNanos / 1,000,000 gives milliseconds, so 2,500,000,000
     * ns logs as 2500 ms. Exceptions are printed and not rethrown. The finally block closes and
     * clears the logger, so logging stops after the first run.
     */
    @Override
    public void transcode() {
        try {
            elapsedNanos = System.nanoTime();
            runPipeline();
            elapsedNanos = System.nanoTime() - elapsedNanos;
            String info = " timeCost " + TimeUtils.formatMillis(elapsedNanos / 1000000);
            Log.i(TAG, info);
            if (logger != null) {
                logger.write(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (logger != null) {
                logger.close();
                logger = null;
            }
        }
    }

    @Override
    public void onEncodeProgress(int channel, float progress) {
        // The listener may already have been garbage-collected, so get() is checked before each
        // forward.
        if (listener != null && listener.get() != null) {
            listener.get().onSegmentProgress(channel, progress);
        }
    }

    @Override
    public void onDecodeFinished() {
        if (listener != null && listener.get() != null) {
            listener.get().onError();
        }
    }

    @Override
    public void onEncodeStarted() {
        if (listener != null && listener.get() != null) {

            listener.get().onFinished();
        }
    }

    /**
     * Only logs a warning for sizes that are not multiples of 16; it stores them unchanged, and
     * runPipeline aligns them later.
     */
    private void setDimensions(int width, int height) {
        if (width % 16 != 0 || height % 16 != 0) {
            if (logger != null) {
                logger.write("WARNING: width or height not multiple of 16");
            }
            Log.w(TAG, "WARNING: width or height not multiple of 16");
        }
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Builds the pipeline and runs it on the calling thread. A missing AVC encoder returns early
     * without output. Every created resource is released in the finally block even when an
     * exception is thrown, and the first release error is kept in th.
     */
    private void runPipeline() throws Exception {
        // The encoder is chosen up front, and its name is what createEncoder opens.
        MediaCodecInfo codecInfo = CodecSelector.selectCodec(MIME_AVC);
        if (codecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_AVC);
            if (logger != null) {
                logger.write("Unable to find an appropriate codec for " + MIME_AVC);
            }
            return;
        }
        Log.i(TAG, "video found codec: " + codecInfo.getName());
        if (logger != null) {
            logger.write("video found codec: " + codecInfo.getName());
        }

        Exception th = null;
        boolean failed = false;
        MediaExtractor extractor = null;
        MediaMuxer muxer = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        InputSurface inputSurface = null;


        try {
            extractor = createExtractor();
            int videoInputTrack = selectVideoTrack(extractor);
            MediaFormat inputFormat = extractor.getTrackFormat(videoInputTrack);
            muxer = createMuxer();
            Log.i(TAG, "extractDecodeEditEncodeMux:setOrientationHint " + rotation);
            // MediaMuxer accepts an orientation hint only before start(), so it is set right after
            // the muxer is created, before either thread can start it.
            muxer.setOrientationHint(rotation);

            // Shared monitor passed to both the audio runnable and this thread; addTrack and start
            // on the muxer happen only while it is held.
            TaskState muxerState = new TaskState();

            outputWidth = frameWidth;
            outputHeight = frameHeight;

            // A quarter-turn output swaps width and height, for example 1280x720 with rotation 90
            // becomes 720x1280.
            if (rotation == 90 || rotation == 270) {
                outputWidth = frameHeight;
                outputHeight = frameWidth;
            }

            // Both sides are rounded down to a multiple of 16 for the encoder; see alignDown for
            // worked values.
            outputWidth = alignDown(outputWidth, 16);
            outputHeight = alignDown(outputHeight, 16);


            // This branch copies the compressed video samples straight into the muxer without
            // decoding; the else branch re-encodes through the GPU renderer.
            if (!isEditEnabled()) {
                ClipConfig.ClipConfigBuilder clipConfigBuilder = new ClipConfig.ClipConfigBuilder();
                clipConfigBuilder.setSourcePath(srcPath)
                        .setWidth(params.volume)
                        .setHeight(params.speed)
                        .setStartTime(startTimeUs)
                        .setEndTime(endTimeUs)
                        .setKeepAudio(params.hasAudio)
                        .setSoundTrack(params.getSoundTrack());
                ClipConfig clipConfig = clipConfigBuilder.build();
                AudioEncodeRunnable audioEncoderRunnable = new AudioEncodeRunnable(clipConfig, muxer, muxerState, this);
                Thread audioThread = new Thread(audioEncoderRunnable);
                // The audio thread starts before the video work, and both write to the same muxer;
                // join waits for it after video finishes, so the muxer is not stopped while audio
                // still writes.
                audioThread.start();
                encoderEosSent = false;
                copyTrack(extractor, inputFormat, muxer, muxerState);
                audioThread.join();
            } else {
                // The encoder takes its input from a Surface (COLOR_FormatSurface), with one key
                // frame per second via KEY_I_FRAME_INTERVAL = 1.
                MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_AVC, outputWidth, outputHeight);
                outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FORMAT_SURFACE);
                outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                Log.i(TAG, "extractDecodeEditEncodeMux: videoBitrate " + bitrate);
                if (params.keyFrameInterval > 0) {
                    outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, params.keyFrameInterval);
                } else {
                    outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
                }
                outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                Log.i(TAG, "video format: " + outputFormat);
                if (logger != null) {
                    logger.write("output video format " + outputFormat);
                }

                // createEncoder hands the surface back through this holder because it returns the
                // codec itself.
                AtomicReference<Surface> surface = new AtomicReference<Surface>();
                encoder = createEncoder(codecInfo, outputFormat, surface);
                // The encoder surface is wrapped so it gets its own GL context; makeCurrent must
                // come before renderer.init(), because init creates GL objects in the current
                // context.
                inputSurface = new InputSurface(surface.get());
                inputSurface.makeCurrent();
                renderer = new FrameRenderer(null);
                // The renderer turns frames by the difference between the source rotation and the
                // muxer hint; for example, source 90 and hint 0 give a 90-degree turn.
                renderer.setRotation(Rotation.fromDegrees(videoRotation - rotation), false, false);
                renderer.init();
                // No output surface is given, so decoded frames arrive in byte buffers, which
                // transcodeLoop uploads to the renderer itself.
                decoder = createDecoder(inputFormat, null);

                ClipConfig.ClipConfigBuilder clipConfigBuilder = new ClipConfig.ClipConfigBuilder();
                clipConfigBuilder.setSourcePath(srcPath)
                        .setWidth(params.volume)
                        .setHeight(params.speed)
                        .setStartTime(startTimeUs)
                        .setEndTime(endTimeUs)
                        .setKeepAudio(params.hasAudio)
                        .setSoundTrack(params.getSoundTrack());
                ClipConfig clipConfig = clipConfigBuilder.build();
                AudioEncodeRunnable audioEncoderRunnable = new AudioEncodeRunnable(clipConfig, muxer, muxerState, this);
                Thread audioThread = new Thread(audioEncoderRunnable);
                audioThread.start();
                encoderEosSent = false;


                // Runs until the encoder reports end of stream or the wait counter in
                // transcodeLoop gives up, and only then joins the audio thread.
                transcodeLoop(extractor, decoder, encoder, muxer, inputSurface, renderer, muxerState);
                audioThread.join();
            }
        } catch (Throwable t) {
            failed = true;
            throw t;
        } finally {
            Log.i(TAG, "releasing extractor, decoder, encoder, and muxer");
            // Each release has its own try block so one failing codec does not stop the rest from
            // being released; the first such error is kept in th.
            try {
                if (extractor != null) {
                    extractor.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "error while releasing videoExtractor", e);
                if (th == null) {
                    th = e;
                }
            }
            try {
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                }
            } catch (Exception e2) {
                Log.e(TAG, "error while releasing videoDecoder", e2);
                if (th == null) {
                    th = e2;
                }
            }

            // The renderer is destroyed before the encoder and the input surface are released; its
            // GL objects belong to the input surface's context.
            try {
                if (renderer != null) {
                    renderer.destroy();
                }

            } catch (Exception e2) {
                Log.e(TAG, "error while releasing videoEncoder", e2);
                if (th == null) {
                    th = e2;
                }
            }


            try {
                if (encoder != null) {
                    encoder.stop();
                    encoder.release();
                }
            } catch (Exception e2) {
                Log.e(TAG, "error while releasing videoEncoder", e2);
                if (th == null) {
                    th = e2;
                }
            }

            try {
                if (muxer != null) {
                    muxer.stop();
                    muxer.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "error while releasing muxer", e);
                if (th == null) {
                    th = e;
                }
            }

            try {
                if (inputSurface != null) {
                    inputSurface.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "error while releasing inputSurface", e);
                if (th == null) {
                    th = e;
                }
            }

            if (logger != null) {
                if (th != null) {
                    logger.write(th.getMessage());
                }
            }
            // a release error is only thrown when the pipeline itself did not fail
            if (th != null && !failed) {
                throw th;
            }
        }
    }

    private boolean isEditEnabled() {
        return ENABLED;
    }

    /**
     * Opens the source path as given; an unreadable file throws IOException out of runPipeline.
     */
    private MediaExtractor createExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(srcPath);
        return extractor;
    }

    /**
     * Creates a decoder for the track's MIME type, then configures and starts it. With a null
     * surface the decoded frames stay in CPU-visible output buffers.
     */
    private MediaCodec createDecoder(MediaFormat inputFormat, Surface surface) {
        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(getMime(inputFormat));
        } catch (IOException e) {
            e.printStackTrace();
        }
        String info = "createVideoDecoder: Process.myTid " + android.os.Process.myTid() +
                " " + decoder.getName() + " " + decoder.getCodecInfo().getName();
        Log.i(TAG, info);
        if (logger != null) {
            logger.write(info);
        }
        decoder.configure(inputFormat, surface, null, 0);
        info = "createVideoDecoder: configure success Process.myTid " + android.os.Process.myTid();
        Log.i(TAG, info);
        if (logger != null) {
            logger.write(info);
        }
        decoder.start();
        return decoder;
    }

    /**
     * MediaCodec requires createInputSurface to be called after configure and before start, which
     * is the order used here; the surface is returned through surfaceRef.
     */
    private MediaCodec createEncoder(MediaCodecInfo codecInfo, MediaFormat format, AtomicReference<Surface> surfaceRef) {
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createByCodecName(codecInfo.getName());
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder.configure(format, null, null, CONFIGURE_FLAG_ENCODE);
        surfaceRef.set(encoder.createInputSurface());
        encoder.start();
        return encoder;
    }

    private MediaMuxer createMuxer() throws IOException {
        return new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }


    /**
     * Picks the first track whose MIME type starts with "video/" and selects it on the extractor.
     * It records size, stride, slice height, color format, duration, rotation and bitrate along
     * the way, and returns -1 when no track is video.
     */
    private int selectVideoTrack(MediaExtractor extractor) {
        final int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            Log.i(TAG, "format for track " + i + " is "
                    + getMime(extractor.getTrackFormat(i)));
            if (logger != null) {
                logger.write("format for track " + i + " is "
                        + getMime(extractor.getTrackFormat(i)));
            }
            MediaFormat format = extractor.getTrackFormat(i);

            if (isVideoFormat(format)) {
                // The width and height are taken only while still unset (<= 0); the decoder's
                // output format later replaces them anyway.
                if (srcWidth <= 0 && format.containsKey(MediaFormat.KEY_WIDTH)) {
                    srcWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                }

                if (srcHeight <= 0 && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    srcHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                }

                if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                    sliceHeight = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                }

                if (format.containsKey(MediaFormat.KEY_STRIDE)) {
                    stride = format.getInteger(MediaFormat.KEY_STRIDE);
                }

                if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                    colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                }
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
                // -1 for either bound means an open end: a start of -1 becomes 0, and an end of -1
                // becomes durationUs - 1, so a 10,000,000 µs track ends at 9,999,999.
                if (startTimeUs == -1) {
                    startTimeUs = 0;
                }
                if (endTimeUs == -1) {
                    endTimeUs = durationUs - 1;
                }
                try {
                    videoRotation = Integer.parseInt(VideoMerger.getRotation(srcPath));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (params.frameRate > 0) {
                    bitrate = params.frameRate;
                    if (bitrate < 0) {
                        bitrate = DEFAULT_BITRATE;
                    }
                } else {
                    // The source bitrate is used only when it is above the 2,097,152 default, so a
                    // 1,500,000 source still encodes at the default while a 4,000,000 source keeps
                    // 4,000,000. A value that does not parse leaves the current bitrate.
                    try {
                        int videoByteRate = Integer.parseInt(VideoMerger.getBitrate(srcPath));
                        if (videoByteRate > DEFAULT_BITRATE) {
                            bitrate = videoByteRate;
                            Log.i(TAG, "videoBitrate " + bitrate);
                            if (logger != null) {
                                logger.write("videoBitrate " + bitrate);
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (bitrate < 0) {
                        bitrate = DEFAULT_BITRATE;
                    }
                }

                // Only this track is selected, so readSampleData and advance in both loops see
                // video samples only.
                extractor.selectTrack(i);
                if (logger != null) {
                    logger.write("videoFormat is " + format.toString());
                    logger.write("videoRotation is " + videoRotation);
                    if (colorFormat > 0) {
                        boolean semiPlanar = YuvUtils.isSemiPlanar(colorFormat);
                        logger.write("isSemiPlanar " + semiPlanar);
                    }
                }
                String info = String.format("MediaExtractor　frameWidth :%d, frameHeight :%d, " +
                                "stride: %d, sliceheight :%d",
                        srcWidth, srcHeight, stride, sliceHeight);
                if (logger != null) {
                    Log.i(TAG, info);
                    logger.write(info);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Pass-through path: it seeks to the sync sample at or before startTimeUs and writes each
     * compressed sample with timestamps rebased to the first sample read, stopping after the first
     * sample at or past endTimeUs. The muxer track is added on the first pass, under the same
     * TaskState handshake that transcodeLoop uses.
     */
    private void copyTrack(MediaExtractor extractor, MediaFormat inputFormat,
                           MediaMuxer muxer, TaskState muxerState) {
        int muxerInputTrackIndex = -1;
        // Each sample is read into one reusable 4 MiB heap buffer, which is cleared before every
        // read.
        final int rawInputSize = 4 * 1024 * 1024;
        long firstInputTimeUs = -1;
        long lastTimeUs = -1;
        boolean seeked = false;
        boolean done = false;
        ByteBuffer buffer = ByteBuffer.allocate(rawInputSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (!done) {
            if (!seeked) {
                extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                seeked = true;
            }
            buffer.clear();
            int readSampleSize = extractor.readSampleData(buffer, 0);
            final long inputTimeUs = extractor.getSampleTime();
            // The first sample with data fixes the time origin. For example, if the seek lands on
            // 2,000,000 µs, that sample gets pts 0 and the next one, at 2,033,333, gets 33,333.
            if (readSampleSize > 0 && firstInputTimeUs < 0) {
                firstInputTimeUs = inputTimeUs;
            }
            bufferInfo.presentationTimeUs = inputTimeUs - firstInputTimeUs;
            bufferInfo.size = readSampleSize;
            bufferInfo.offset = 0;
            final int flags = extractor.getSampleFlags();
            // Only the sync-frame flag is passed on to the muxer, so key frames stay marked and
            // every other sample gets flags 0.
            if ((flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                bufferInfo.set(0, readSampleSize, inputTimeUs - firstInputTimeUs, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
            } else {
                bufferInfo.set(0, readSampleSize, inputTimeUs - firstInputTimeUs, 0);
            }

            if (muxerInputTrackIndex < 0) {
                if (null != muxerState) {
                    // Under the shared lock, addTrack and finish() always run. If isFailed()
                    // reports true, this thread starts the muxer, calls cancel() and wakes the
                    // waiter. Otherwise it waits and starts the muxer itself only if the state is
                    // not cancelled afterwards.
                    synchronized (muxerState) {
                        muxerInputTrackIndex = muxer.addTrack(inputFormat);
                        muxerState.finish();
                        if (muxerState.isFailed()) {
                            muxer.start();
                            muxerState.cancel();
                            muxerState.notifyAll();
                        } else {
                            try {
                                muxerState.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!muxerState.isCancelled()) {
                                muxer.start();
                                muxerState.cancel();
                            }
                        }
                    }
                } else {
                    muxerInputTrackIndex = muxer.addTrack(inputFormat);
                    muxer.start();
                }
            }

            // A negative read size marks the end of the data, and samples past endTimeUs are
            // dropped, so only in-range data is written.
            if ((muxerInputTrackIndex >= 0) && (readSampleSize >= 0) && (inputTimeUs <= endTimeUs)) {
                if (lastTimeUs < 0) {
                    lastTimeUs = bufferInfo.presentationTimeUs;
                }
                // Timestamps passed to the muxer never go backwards. A sample decoded earlier than
                // it is shown, for example pts 66,666 arriving after 100,000, is written at
                // 100,000.
                if (lastTimeUs > bufferInfo.presentationTimeUs) {
                    bufferInfo.presentationTimeUs = lastTimeUs;
                } else {
                    lastTimeUs = bufferInfo.presentationTimeUs;
                }
                if (listener != null && listener.get() != null) {
                    listener.get().onProgressUpdate(dstPath, bufferInfo.presentationTimeUs, durationUs);
                }
                muxer.writeSampleData(muxerInputTrackIndex, buffer, bufferInfo);
            }
            // The loop ends when the extractor has no next sample or the sample just handled
            // reached endTimeUs; a sample exactly at endTimeUs is still written.
            done = !extractor.advance() || inputTimeUs >= endTimeUs;
        }
    }

    /**
     * Drives decode, render and encode in one loop. Each pass feeds extractor samples to the
     * decoder, drains at most one decoder output (rendering it to the encoder surface), drains at
     * most one encoder output into the muxer, and starts the muxer once the encoder's output
     * format is known. Feeding and draining pause between getting that format and starting the
     * muxer.
     */
    private void transcodeLoop(MediaExtractor extractor, MediaCodec decoder,
                               MediaCodec encoder, MediaMuxer muxer, InputSurface inputSurface,
                               FrameRenderer renderer, TaskState muxerState) {
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        boolean inputEOS = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        int numExtracted = 0;
        long startTime = -1;
        int numEncoded = 0;
        int numDecoded = 0;
        boolean seeked = false;
        MediaFormat decodeFormat = null;
        int muxOutVideoPos = -1;
        boolean muxerStarted = false;
        int waitingEncodeDoneCount = 0;

        while (!encoderDone) {
            final String loopInfo = String.format(
                    "loop: {extracted:%d(done:%b) decoded:%d(done:%b) encoded:%d(done:%b) " +
                            "mTargetWidth:%d mTargetHeight:%d " +
                            "frameWidth:%d frameHeight:%d} ",
                    numExtracted, inputEOS, numDecoded, decoderDone, numEncoded, encoderDone,
                    frameWidth, frameHeight, srcWidth, srcHeight
            );
            Log.i(TAG, loopInfo);
            if (logger != null) {
                logger.write(loopInfo);
            }
            // After the decoder has finished, every pass in which at most two decoded frames
            // remain unencoded adds to the counter. On the 11th such pass the loop ends even if
            // the encoder never reported end of stream; for example, with 300 decoded and 299
            // encoded, 11 passes end it.
            if (decoderDone) {
                if (numDecoded - numEncoded <= 2) {
                    waitingEncodeDoneCount++;
                    if (waitingEncodeDoneCount > 10) {
                        encoderDone = true;
                    }
                }
            }
            // Input is fed until the end-of-stream buffer has gone in, but not while the encoder's
            // output format is known and the muxer has not started yet. A TRY_AGAIN_LATER index
            // ends this inner loop for the pass.
            while ((!inputEOS || !encoderEosSent) && (decodeFormat == null || muxerStarted)) {
                int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                }
                ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                if (!inputEOS) {
                    // The first seek lands on the sync sample at or before startTimeUs, so
                    // decoding starts from a key frame.
                    if (!seeked) {
                        extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        seeked = true;
                    }
                    final int readSampleSize = extractor.readSampleData(inputBuf, 0);
                    final long sampleTime = extractor.getSampleTime();
                    final int sampleFlags = extractor.getSampleFlags();
                    Log.i(TAG, "video extractor: returned buffer of size " + readSampleSize);
                    String info = "video extractor: returned buffer for time " + sampleTime
                            + " size " + readSampleSize + "  flag " + sampleFlags;
                    Log.i(TAG, info);
                    if (logger != null) {
                        logger.write(info);
                    }
                    // Decoder input timestamps are rebased to the first sample read, which makes
                    // the first frame time 0 for both the renderer and the encoder.
                    if (startTime < 0) {
                        startTime = sampleTime;
                    }
                    if (readSampleSize >= 0) {
                        decoder.queueInputBuffer(inputBufIndex, 0, readSampleSize,
                                sampleTime - startTime, sampleFlags);
                    }
                    // Input stops after the sample that reaches endTimeUs or when the extractor
                    // runs out; an empty end-of-stream buffer is queued on a later pass.
                    inputEOS = !extractor.advance() || sampleTime >= endTimeUs;
                    numExtracted++;
                } else if (!encoderEosSent) {
                    Log.i(TAG, "video extractor: EOS");
                    if (logger != null) {
                        logger.write("video extractor: EOS");
                    }
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoderEosSent = true;
                }
            }

            if (!decoderDone && (decodeFormat == null || muxerStarted)) {
                int decoderInputBufIndex = decoder.dequeueOutputBuffer(decoderInfo,
                        TIMEOUT_US);
                if (decoderInputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    decoderOutputBuffers = decoder.getOutputBuffers();
                } else if (decoderInputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    Log.i(TAG,
                            "video decoder: output format changed: "
                                    + newFormat
                    );
                    if (logger != null) {
                        logger.write("video decoder: output format " + newFormat);
                    }
                    // The width comes from KEY_WIDTH unless crop edges are present, in which case
                    // the visible width is cropRight + 1 - cropLeft; for example, 0 and 1919 give
                    // 1920. The height always comes from KEY_HEIGHT.
                    srcWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                    if (newFormat.containsKey("crop-left")
                            && newFormat.containsKey("crop-right")) {
                        cropLeft = newFormat.getInteger("crop-left");
                        cropRight = newFormat.getInteger("crop-right");
                        srcWidth = cropRight + 1 - cropLeft;
                    }

                    srcHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    if (newFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                        sliceHeight = newFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                    }

                    if (newFormat.containsKey(MediaFormat.KEY_STRIDE)) {
                        stride = newFormat.getInteger(MediaFormat.KEY_STRIDE);
                    }

                    if (newFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                        colorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    }

                    // The color format reported here decides the YUV layout, and updateFilter then
                    // picks or replaces the base filter to match it before the renderer is told
                    // the output size.
                    if (colorFormat >= 0) {
                        isSemiPlanar = YuvUtils.isSemiPlanar(colorFormat);
                        Log.i(TAG, "isSemiPlanar " + isSemiPlanar + " colorformat " + colorFormat);
                        if (logger != null) {
                            logger.write("colorFormat " + colorFormat);
                            logger.write("isSemiPlaner " + isSemiPlanar);
                        }
                    }

                    updateFilter();
                    renderer.setFilter(filter);

                    String info = String.format("frameWidth :%d, frameHeight :%d, stride: %d, sliceheight :%d",
                            srcWidth, srcHeight, stride, sliceHeight);
                    Log.i(TAG, info);
                    if (logger != null) {
                        logger.write(info);
                    }
                    renderer.setOutputSize(outputWidth, outputHeight);

                } else if (decoderInputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.i(TAG, "video decoder: returned output buffer: "
                            + decoderInputBufIndex);
                    Log.i(TAG, "video decoder: returned buffer of size "
                            + decoderInfo.size);
                    // Codec config buffers carry no picture, so they are released without being
                    // rendered or counted.
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.i(TAG, "video decoder: codec config buffer");
                        decoder.releaseOutputBuffer(decoderInputBufIndex, false);
                    } else {
                        String info = "video decoder: returned buffer for time "
                                + decoderInfo.presentationTimeUs;
                        Log.i(TAG, info);
                        if (logger != null) {
                            logger.write(info);

                        }
                        // Only buffers with data are drawn; an empty buffer that carries the
                        // end-of-stream flag is released and still ends decoding below.
                        boolean render = decoderInfo.size > 0;
                        if (render) {
                            info = "render for time " + decoderInfo.presentationTimeUs + " flag "
                                    + decoderInfo.flags;
                            Log.i(TAG, info);
                            if (logger != null) {
                                logger.write(info);
                            }
                            final ByteBuffer buffer = decoderOutputBuffers[decoderInputBufIndex];
                            Log.i(TAG, "doEditEncodeMux: frameSize " + decoderInfo.size
                                    + " stride " + stride
                                    + " slice_height " + sliceHeight
                                    + " frameWidth " + srcWidth
                                    + " frameHeight " + srcHeight);
                            buffer.position(0);
                            // The frame is read from the decoder's byte buffer using the current
                            // stride, slice height, size and color format, so these fields must
                            // already hold the output format's values.
                            renderer.updateFrame(buffer, stride, sliceHeight, srcWidth, srcHeight, colorFormat);
                            if (hasEffects) {
                                // Overlays are looked up by presentation time. A new non-equal
                                // list rebuilds the filter group. A list that turns null falls
                                // back to the base filter. With no overlays and no filter yet, a
                                // base filter matching the YUV layout is created.
                                List<BitmapOverlay> effects = effectSource.getOverlaysAt(decoderInfo.presentationTimeUs);
                                if (effects != null && !effects.equals(currentEffects)) {
                                    currentEffects = effects;
                                    renderer.setFilter(buildFilter(currentEffects));
                                } else if (effects == null && currentEffects != null) {
                                    currentEffects = effects;
                                    if (!isSemiPlanar && !(filter instanceof FragmentFilter)) {
                                        filter = new YuvToRgbAdjustFilter(0.96f, 0.95f, 0.98f);
                                    }
                                    renderer.setFilter(filter);
                                } else if (effects == null && currentEffects == null && filter == null) {
                                    if (!isSemiPlanar) {
                                        filter = new YuvToRgbAdjustFilter(0.96f, 0.95f, 0.98f);
                                    } else {
                                        filter = new SemiPlanarAdjustFilter(0.96f, 0.95f, 0.98f);
                                    }
                                    renderer.setFilter(filter);
                                }
                            }
                            renderer.draw();
                            // The presentation time is converted from microseconds to nanoseconds
                            // for the encoder surface; for example, 33,333 µs becomes 33,333,000
                            // ns.
                            inputSurface.setPresentationTime(decoderInfo.presentationTimeUs * 1000);
                            inputSurface.swapBuffers();
                            if (listener != null && listener.get() != null) {
                                listener.get().onProgressUpdate(dstPath, decoderInfo.presentationTimeUs, durationUs);
                            }
                        }
                        // The output buffer is released without rendering because the frame was
                        // already copied out through updateFrame; this must happen for every
                        // buffer or the decoder runs out of output slots.
                        decoder.releaseOutputBuffer(decoderInputBufIndex, false);
                        if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.i(TAG, "video decoder: EOS");
                            decoderDone = true;
                            // Once the decoder reaches end of stream, the encoder is told its
                            // surface input is finished, so it can flush and later report end of
                            // stream itself.
                            encoder.signalEndOfInputStream();
                        }
                        numDecoded++;
                    }
                }
            }

            if (!encoderDone && (decodeFormat == null || muxerStarted)) {
                int encoderInputBufIndex = encoder.dequeueOutputBuffer(encoderInfo, TIMEOUT_US);

                if (encoderInputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderInputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The encoder's output format is stored here and added to the muxer at the
                    // bottom of the loop; until then, the gate in the loop conditions holds back
                    // further feeding and draining.
                    decodeFormat = encoder.getOutputFormat();
                } else if (encoderInputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer encodedBuf = encoderOutputBuffers[encoderInputBufIndex];
                    // Codec config buffers are not written as samples; MediaMuxer takes
                    // codec-specific data from the format given to addTrack.
                    if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        encoder.releaseOutputBuffer(encoderInputBufIndex, false);
                    } else {
                        String info = "video encoder: returned buffer for time "
                                + encoderInfo.presentationTimeUs
                                + " flag " + encoderInfo.flags;
                        Log.i(TAG, info);
                        if (logger != null) {
                            logger.write(info);
                        }
                        // Empty buffers, such as a bare end-of-stream marker, are counted but not
                        // written.
                        if (encoderInfo.size != 0) {
                            info = "Muxer writeSample flag " + encoderInfo.flags
                                    + " time" + encoderInfo.presentationTimeUs;
                            Log.i(TAG, info);
                            if (logger != null) {
                                logger.write(info);
                            }
                            muxer.writeSampleData(muxOutVideoPos, encodedBuf, encoderInfo);
                        }
                        numEncoded++;
                        if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.i(TAG, "video encoder: EOS");
                            encoderDone = true;
                        }
                        encoder.releaseOutputBuffer(encoderInputBufIndex, false);
                    }
                }
            }
            // This runs once, after the encoder format is known. Under the shared lock it adds the
            // video track and follows the same isFailed/finish/cancel handshake as copyTrack.
            // Without a TaskState it starts the muxer directly.
            if (!muxerStarted && decodeFormat != null) {
                if (null != muxerState) {
                    Log.i(TAG, "doEditEncodeMux: muxerState try to lock");
                    synchronized (muxerState) {
                        Log.i(TAG, "doEditEncodeMux: muxerState locked");
                        if (muxerState.isFailed()) {
                            Log.i(TAG, "doEditEncodeMux: muxerState addTrack ");
                            muxOutVideoPos = muxer.addTrack(decodeFormat);
                            muxerState.finish();
                            muxer.start();
                            muxerState.cancel();
                            Log.i(TAG, "doEditEncodeMux: muxerState setStarted ");
                            muxerState.notifyAll();
                        } else {
                            muxOutVideoPos = muxer.addTrack(decodeFormat);
                            muxerState.finish();
                            try {
                                Log.i(TAG, "doEditEncodeMux: muxerState waitting ");
                                muxerState.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!muxerState.isCancelled()) {
                                muxer.start();
                                muxerState.cancel();
                                Log.i(TAG, "doEditEncodeMux: muxerState setStarted ");
                            }
                        }
                        // the muxer may also have been started by the audio thread
                        muxerStarted = true;
                    }
                } else {
                    muxOutVideoPos = muxer.addTrack(decodeFormat);
                    muxer.start();
                    muxerStarted = true;
                }
            }

        }
    }

    /**
     * Matches by MIME prefix, so any "video/..." type qualifies; a format without a MIME string
     * would throw a NullPointerException here.
     */
    private static boolean isVideoFormat(MediaFormat format) {
        return getMime(format).startsWith("video/");
    }

    private static boolean isAudioFormat(MediaFormat format) {
        return getMime(format).startsWith("audio/");
    }

    private static String getMime(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }


    /**
     * Keeps the base filter in line with the YUV layout. With no filter, it creates
     * YuvToRgbAdjustFilter for non-semi-planar data and SemiPlanarAdjustFilter otherwise. An
     * existing filter is replaced when its FragmentFilter type does not fit the layout, and
     * otherwise kept.
     */
    private void updateFilter() {
        if (filter == null) {
            if (!isSemiPlanar) {
                filter = new YuvToRgbAdjustFilter(0.96f, 0.95f, 0.98f);
            } else {
                filter = new SemiPlanarAdjustFilter(0.96f, 0.95f, 0.98f);
            }
        } else {
            if (!isSemiPlanar && !(filter instanceof FragmentFilter)) {
                filter = new YuvToRgbAdjustFilter(0.96f, 0.95f, 0.98f);
            }
            if (isSemiPlanar && (filter instanceof FragmentFilter)) {
                filter = new SemiPlanarAdjustFilter(0.96f, 0.95f, 0.98f);
            }
        }
    }

    /**
     * Builds a group with the base filter first and, when effects are present, an overlay blend
     * filter after it. The overlay bitmap is drawn at the source size, swapped for a quarter-turn
     * source, and rotated by -rotation for a quarter-turn output. Null effects give a group with
     * only the base filter, and an exception while building returns null.
     */
    public GpuFilter buildFilter(List<BitmapOverlay> effects) {
        List<GpuFilter> filters = new LinkedList<>();
        updateFilter();
        filters.add(filter);
        if (effects == null) {
            return new FilterGroup(filters);
        }
        GpuFilter effect = null;
        try {
            if (isSemiPlanar) {
                TwoInputFilter sep = new OverlayBlendFilter();
                // For a source rotated 90 or 270 the canvas is drawn height-by-width, for example
                // 1080x1920 for a 1920x1080 frame, so overlay fractions match the displayed
                // orientation.
                Bitmap zoom = videoRotation == 90 || videoRotation == 270 ? renderOverlay(effects, srcHeight, srcWidth) : renderOverlay(effects, srcWidth, srcHeight);
                if (rotation == 90 || rotation == 270) {
                    zoom = BitmapUtils.rotate(zoom, -rotation);
                }
                sep.setBitmap(zoom);
                filters.add(sep);
            } else {
                PixelTwoInputFilter sep = new PixelOverlayBlendFilter();
                Bitmap zoom = videoRotation == 90 || videoRotation == 270 ? renderOverlay(effects, srcHeight, srcWidth) : renderOverlay(effects, srcWidth, srcHeight);

                if (rotation == 90 || rotation == 270) {
                    zoom = BitmapUtils.rotate(zoom, -rotation);
                }
                sep.setBitmap(zoom);
                filters.add(sep);
            }
            effect = new FilterGroup(filters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effect;
    }

    /**
     * Returns null for a null or empty list. Otherwise it draws each bitmap that has not been
     * recycled onto a transparent ARGB canvas of the given size, with each overlay's rect read as
     * fractions of that size.
     */
    private Bitmap renderOverlay(List<BitmapOverlay> effects, int frameWidth, int frameHeight) {
        Bitmap overlay = null;
        if (effects != null && effects.size() != 0) {
            overlay = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            RectF dst = new RectF();
            int count = effects.size();
            for (int i = 0; i < count; i++) {
                BitmapOverlay effect = effects.get(i);
                if (effect.getBitmap().isRecycled()) {
                    continue;
                }
                RectF element = effect.getRect();
                // With frameWidth 720 and an element of left 0.1 and width 0.5, the overlay is
                // drawn from x = 72 to x = 72 + 360 = 432; the vertical axis scales the same way.
                dst.left = frameWidth * element.left;
                dst.top = frameHeight * element.top;
                dst.right = dst.left + frameWidth * element.width();
                dst.bottom = dst.top + frameHeight * element.height();
                canvas.drawBitmap(effect.getBitmap(), null, dst, paint);
            }
        }
        return overlay;
    }

    /**
     * Rounds v down to a multiple of a only when a > 1 and v > a; for example, 1080 with 16 gives
     * 67 * 16 = 1072, 720 stays 720, and 10 stays 10.
     */
    private int alignDown(int v, int a) {
        if (a > 1) {
            if (v > a) {
                return v / a * a;
            }
        }
        return v;
    }
}
