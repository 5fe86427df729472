/*
 * Trims, re-encodes and optionally decorates the video track of one source file into an MPEG-4
 * file, while an AudioTranscoder on a second thread writes the audio track into the same
 * MediaMuxer. onDone drives the whole job on the calling thread. transcodeVideo opens the
 * extractor, muxer, encoder input surface, GPU renderer and decoder, and then runs
 * decodeEditEncodeMux. That loop feeds compressed samples to the decoder, uploads each decoded YUV
 * frame to the GPU renderer, applies the current filter or overlay group, and draws into the
 * encoder's input surface. Both threads share one StateFlags object as a lock and handshake so the
 * muxer is started only after a track has been added.
 */
package com.dralatec.bf8.videoedit.utils.audio;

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
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.dralatec.bf8.AppFlags;
import com.dralatec.bf8.videoedit.utils.FileAppender;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.videoedit.utils.audio.edit.AudioTranscoder;
import com.dralatec.bf8.videoedit.utils.audio.format.EncodeConfig;
import com.dralatec.bf8.videoedit.utils.audio.format.ExportOptions;
import com.dralatec.bf8.videoedit.utils.audio.format.Overlay;
import com.dralatec.bf8.videoedit.utils.audio.format.OverlayTrack;
import com.dralatec.bf8.videoedit.utils.callback.Callback;
import com.sohu.videoedit.gpuimage.InputSurface;
import com.sohu.videoedit.gpuimage.Rotation;
import com.sohu.videoedit.gpuimage.YuvUtils;
import com.sohu.videoedit.gpuimage.filter.FilterGroup;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;
import com.sohu.videoedit.gpuimage.filter.GpuRenderer;
import com.sohu.videoedit.gpuimage.filter.SemiPlanarAdjustFilter;
import com.sohu.videoedit.gpuimage.pixel.FragmentFilter;
import com.sohu.videoedit.gpuimage.pixel.PixelSourceOverSamsungFilter;
import com.sohu.videoedit.gpuimage.pixel.PixelSourceOverUvSamsungFilter;
import com.sohu.videoedit.gpuimage.pixel.YuvToRgbAdjustFilter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Serves as the listener for the audio thread and as the Callback whose onDone runs the complete
 * export; one instance handles one source/target pair taken from its EncodeConfig.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTranscoder implements AudioTranscoder.ProgressListener,Callback {
    private static final String TAG = VideoTranscoder.class.getSimpleName();
    private static final boolean DEBUG = true;
    /**
     * Timeout in microseconds passed to every dequeueInputBuffer and dequeueOutputBuffer call, so
     * each attempt waits at most 10 ms before returning INFO_TRY_AGAIN_LATER, which makes the
     * stage loops break and retry on the next pass.
     */
    private static final int TIMEOUT_US = 10000;
    //视频编解码器类型
    private static final String MIME_AVC = "video/avc";
    //视频源文件路径
    private String sourcePath;
    //视频的目标路径
    private String outputPath;
    //视频的开始时间
    private long startTimeUs;
    //视频的结束时间
    private long endTimeUs;
    //视频目标宽度
    private int targetWidth = -1;
    //视频目标高度
    private int targetHeight = -1;

    /**
     * Encoder frame size, derived in transcodeVideo: the target size is swapped for 90/270
     * orientation and then aligned down to a multiple of 16; it is also the size the renderer
     * draws at.
     */
    private int encodeWidth = -1;

    private int encodeHeight = -1;
    //视频的旋转角度
    private int orientation = -1;
    //视频的宽度
    private int frameWidth;
    //视频的高度
    private int frameHeight;
    //视频的时长
    private long durationUs;

    /**
     * Queried with each decoded frame's presentation time to get the overlays active at that
     * moment; a non-null timeline is what turns hasEffects on.
     */
    private OverlayTrack effectTimeline;

    private final EncodeConfig config;

    private Context context;


    private boolean hasEffects = false;


    /**
     * Start at -1 and are filled from the track format, then overwritten from the decoder output
     * format; uploadFrame receives these values, so they must describe the decoder's buffers
     * before the first frame is rendered.
     */
    private int stride = -1;
    private int sliceHeight = -1;
    private int colorFormat = -1;

    /**
     * Defaults to true until the decoder reports a color format; it selects both the base adjust
     * filter and which overlay filter buildFilterGroup uses.
     */
    private boolean isSemiPlanar = true;

    /**
     * Starts at 2,097,152 bps; selectVideoTrack may replace it with the configured bitrate or with
     * a higher source bitrate before the encoder format is built.
     */
    private int videoBitrate = BITRATE_DEFAULT;


    /**
     * Used only when drawing overlay bitmaps in createOverlayBitmap; the constructor adds a color
     * filter that scales alpha.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //视频默认的帧率
    private static final int DEFAULT_FRAME_RATE = 30;
    //视频的I帧间隔
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Set as the encoder's KEY_COLOR_FORMAT together with createInputSurface, so frames reach the
     * encoder by GL drawing rather than through input byte buffers.
     */
    private static final int COLOR_FORMAT_SURFACE = 2130708361;

    /**
     * Parsed from AudioMerger.getRotation on the source; it stays 0 when parsing fails. It
     * controls the renderer rotation and how often overlay rectangles are turned by rotateRect.
     */
    private int rotation = 0;

    //视频默认的比特率
    private static final int BITRATE_DEFAULT = 2 * 1024 * 1024; // bps

    /**
     * Kept as a field so the finally block in transcodeVideo can release it, whichever step
     * failed.
     */
    GpuRenderer renderer = null;

    /**
     * Base color-adjust filter, created lazily by updateFilter and reused as the first stage of
     * every overlay FilterGroup.
     */
    private GpuFilter filter;
    /**
     * A weak reference, so progress and error callbacks stop silently once the listener is no
     * longer strongly held elsewhere.
     */
    private WeakReference<EditorFactory.ProgressListener> listenerRef;

    /**
     * Last overlay list installed on the renderer; comparing it with List.equals lets a run of
     * frames with the same overlays reuse one FilterGroup instead of rebuilding it per frame.
     */
    private List<Overlay> previousEffects;


    /**
     * Non-null only when the experimental-feature flag is on and the log file opened; every write
     * below is guarded by a null check.
     */
    private FileAppender debugLogger;

    /**
     * 视频编辑的构造方法
     *
     * @param context
     * @param config
     */
    public VideoTranscoder(Context context,EncodeConfig config, EditorFactory.ProgressListener listener) {
        this.context = context;
        this.config = config;
        this.sourcePath = config.sourcePath;
        this.outputPath = config.targetPath;
        this.startTimeUs = config.startTime;
        this.endTimeUs = config.endTime;
        // Only logs a warning for sizes that are not multiples of 16; the alignment itself is
        // applied later in transcodeVideo.
        setTargetSize(config.width, config.height);
        orientation = config.rotation;
        // A null overlay track leaves hasEffects false, and the per-frame effect lookup in
        // decodeEditEncodeMux is then skipped.
        effectTimeline = config.getOverlayTrack();
        if(effectTimeline != null){
            hasEffects = true;
        }
        if (listener != null) {
            this.listenerRef = new WeakReference<>(listener);
        }

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        // setScale(1, 1, 1, 1.2) leaves red, green and blue unchanged and multiplies alpha by 1.2,
        // so overlay bitmaps drawn with this paint come out more opaque.
        float brightness = 1.0f;
        float contranstValue = 1.2f;
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setScale(brightness, brightness, brightness, contranstValue);
        this.filter = null;
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        if (AppFlags.isExperimentalFeature()) {
            String path = StorageHelper.getLogDir();
            try {
                // The log file name is the output file name with ".mp4" replaced, so "clip.mp4"
                // logs to "clip.txt"; if opening fails, the exception is only printed and
                // debugLogger stays null.
                String name = MediaFiles.fileNameOf(outputPath).replace(".mp4",".txt");
                debugLogger = new FileAppender(path,name,false);
                debugLogger.writeLine("srcFilePath " + sourcePath);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onDone() {
        try {
            // startNanos first holds the start time and is then overwritten with the elapsed time;
            // dividing by 1,000,000 gives milliseconds, for example 2,500,000,000 ns becomes 2500
            // ms.
            startNanos = System.nanoTime();
            transcodeVideo();
            startNanos = System.nanoTime() - startNanos;
            String info = " timeCost " + TimeFormatter.formatPreciseTime(startNanos/1000000);
            Log.i(TAG,info);
            if (debugLogger != null) {
                debugLogger.writeLine(info);
            }
        } catch (Exception e) {
            // Any exception escaping transcodeVideo is reported as onError, but only if the
            // listener is still reachable.
            e.printStackTrace();
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onError();
            }
        }finally {
            // The log is closed whether the export succeeded or failed, so it is complete once
            // onDone returns.
            try {
                if (debugLogger != null) {
                    debugLogger.close();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relays notifications from the audio thread to the listener; each of these callbacks maps to
     * a fixed listener method and does nothing once the weak reference is cleared.
     */
    @Override
    public void onProgress(int progress, float timeUs) {
        if(listenerRef != null && listenerRef.get()!= null){
            listenerRef.get().onPercentUpdate(progress,timeUs);
        }
    }

    @Override
    public void onDecodeDone() {
        if(listenerRef != null && listenerRef.get() != null){
            listenerRef.get().onError();
        }
    }

    @Override
    public void onEncodeStart() {
        if(listenerRef != null && listenerRef.get() != null){
            listenerRef.get().onCancelled();
        }
    }

    /**
     * 根据视频的宽高来设置目标的宽高
     * 宽高不是16的倍数时输出警告
     *
     * @param width
     * @param height
     */
    private void setTargetSize(int width, int height) {
        // Example: 1280x720 passes silently, while 1080x1920 logs the warning because 1080 % 16 is
        // 8.
        if(width % 16 != 0 || height %16 != 0 ){
            Log.w(TAG,"WARNING: width or height not multiple of 16");
        }
        targetWidth = width;
        targetHeight = height;
    }

    /**
     * 开启视频转码
     */
    private void transcodeVideo() throws Exception {
        // Resources are declared outside the try so the finally block can release whichever of
        // them were actually created before a failure.
        MediaExtractor videoExtractor = null;
        MediaMuxer mediaMuxer = null;

        MediaCodec videoDecoder = null;
        MediaCodec videoEncoder = null;

        InputSurface inputSurface = null;

        StateFlags muxerState = null;

        Exception exception = null;
        boolean completed = false;

        // If no AVC encoder exists, the method returns normally before any file is opened, so
        // onDone reports no error and no output is written.
        MediaCodecInfo videoCodecInfo = MediaCodecUtil.findEncoderByType(MIME_AVC);
        if (videoCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_AVC);
            if (debugLogger != null) {
                debugLogger.writeLine("Unable to find an appropriate codec for " + MIME_AVC);
            }
            return;
        }
        Log.i(TAG, "video found codec: " + videoCodecInfo.getName());
        if (debugLogger != null) {
            debugLogger.writeLine("video found codec: " + videoCodecInfo.getName());
        }
        try {
            //初始化视频提取器
            videoExtractor = createExtractor();
            //选择出视频信道
            int videoIndex = selectVideoTrack(videoExtractor);
            //获取选中的视频信道信息
            MediaFormat inputVideoFormat = videoExtractor.getTrackFormat(videoIndex);

            // The muxer and muxerState are both handed to the audio thread; muxerState is the lock
            // and flag set used by each side when adding its track and starting the muxer.
            mediaMuxer = createMuxer();
            mediaMuxer.setOrientationHint(orientation);
            muxerState = new StateFlags();

            encodeWidth = targetWidth;
            encodeHeight = targetHeight;
            // For a 90 or 270 orientation the encoded frame is laid out in the other direction: a
            // 1920x1080 target becomes 1080x1920 before alignment.
            if(orientation == 90 || orientation == 270){
                encodeWidth = targetHeight;
                encodeHeight = targetWidth;
            }


            //宽高向下对齐到16的倍数
            encodeHeight = alignDown(encodeHeight,16);
            // Continuing the example, 1080 aligns down to 1072 (67 x 16), and 1920 stays 1920.
            encodeWidth = alignDown(encodeWidth,16);


            // isReencodeRequired decides between copying compressed samples (remuxTrack) and the
            // decode–render–encode path.
            if (!isReencodeRequired()) {
                ExportOptions exportOptions = new ExportOptions.Builder()
                        .setSourcePath(sourcePath).setSampleRate(config.sampleRate).setChannelCount(config.channels)
                        .setStartTime(startTimeUs).setEndTime(endTimeUs).setKeepAudio(config.muted).setSoundTrack(config.getSoundTrack())
                        .build();
                // The audio transcoder runs on its own thread in parallel with the video loop on
                // this thread and receives this object as its progress listener.
                AudioTranscoder transcoder = new AudioTranscoder(exportOptions, mediaMuxer, muxerState,this);
                Thread transcodeThread = new Thread(transcoder);
                transcodeThread.start();

                // inputEosSent is a field, so it is reset before each run; the input loop exits
                // only after it is true.
                inputEosSent = false;
                remuxTrack(videoExtractor, inputVideoFormat, mediaMuxer, muxerState);
                // Joining before the finally block ensures the audio thread has finished writing
                // before the muxer is stopped.
                transcodeThread.join();
            }else {
                //如果要重新编码的话
                //设置编码器的输出格式
                MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_AVC, encodeWidth, encodeHeight);
                outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FORMAT_SURFACE);
                outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
                Log.i(TAG, "extractDecodeEditEncodeMux: videoBitrate " + videoBitrate);

                // A configured frame rate of 0 or below falls back to 30 fps.
                if (config.frameRate > 0) {
                    outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
                } else {
                    outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
                }
                // With an interval of 1, the encoder is asked for a key frame about every second.
                outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
                Log.i(TAG, "video format: " + outputFormat);
                if (debugLogger != null) {
                    debugLogger.writeLine("output video format " + outputFormat);
                }
                // createEncoder must create the input surface between configure and start, so the
                // surface is passed back through this holder rather than as a return value.
                AtomicReference<Surface> inputSurfaceReference = new AtomicReference<Surface>();
                videoEncoder = createEncoder(videoCodecInfo, outputFormat, inputSurfaceReference);

                // The renderer is created and initialized only after makeCurrent, so its GL setup
                // happens with the encoder's surface current.
                inputSurface = new InputSurface(inputSurfaceReference.get());
                inputSurface.makeCurrent();

                renderer = new GpuRenderer(null);
                // Rotation comes from the source metadata read in selectVideoTrack, which has
                // already run at this point.
                renderer.setRotation(Rotation.fromAngle(rotation), false, false);

                renderer.initialize();

                // The decoder is configured without an output surface, so decoded frames arrive in
                // ByteBuffers that uploadFrame copies to the GPU.
                videoDecoder = createDecoder(inputVideoFormat, null);


                ExportOptions exportOptions = new ExportOptions.Builder()
                        .setSourcePath(sourcePath).setSampleRate(config.sampleRate).setChannelCount(config.channels)
                        .setStartTime(startTimeUs).setEndTime(endTimeUs).setKeepAudio(config.muted).setSoundTrack(config.getSoundTrack())
                        .build();
                AudioTranscoder transcoder = new AudioTranscoder(exportOptions, mediaMuxer, muxerState,this);
                Thread transcodeThread = new Thread(transcoder);
                transcodeThread.start();

                inputEosSent = false;
                // Video is processed on this thread until the encoder signals end of stream or the
                // idle fallback in decodeEditEncodeMux ends the loop.
                decodeEditEncodeMux(videoExtractor, videoDecoder, videoEncoder, mediaMuxer, inputSurface, renderer, muxerState);
                transcodeThread.join();


            }
            // completed is set only after both tracks finished; the finally block uses it to
            // decide whether a release error is rethrown.
            completed = true;

        } finally {
            Log.i(TAG, "releasing extractor, decoder, encoder, and muxer");
            // Try to release everything we acquired, even if one of the releases fails, in which
            // case we save the first exception we got and re-throw at the end (unless something
            // other exception has already been thrown). This guarantees the first exception thrown
            // is reported as the cause of the error, everything is (attempted) to be released, and
            // all other exceptions appear in the logs.
            try {
                if (videoExtractor != null) {
                    videoExtractor.release();
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "error while releasing videoExtractor", e);
                if (exception == null) {
                    exception = e;
                }
            }
            try {
                if (videoDecoder != null) {
                    videoDecoder.stop();
                    videoDecoder.release();
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "error while releasing videoDecoder", e);
                if (exception == null) {
                    exception = e;
                }
            }

            try {
                if (renderer != null) {
                    renderer.release();
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "error while releasing videoEncoder", e);
                if (exception == null) {
                    exception = e;
                }
            }

            try {
                if (videoEncoder != null) {
                    videoEncoder.stop();
                    videoEncoder.release();
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "error while releasing videoEncoder", e);
                if (exception == null) {
                    exception = e;
                }
            }

            // A muxer that was never started fails on stop; that failure is captured like any
            // other release error and does not stop the input surface from being released.
            try {
                if (mediaMuxer != null) {
                    mediaMuxer.stop();
                    mediaMuxer.release();
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "error while releasing muxer", e);
                if (exception == null) {
                    exception = e;
                }
            }

            //release the queue eglsurface

            try {
                if (inputSurface != null) {
                    inputSurface.release();
                }
            } catch (Exception e) {
                if (DEBUG) Log.e(TAG, "error while releasing inputSurface", e);
                if (exception == null) {
                    exception = e;
                }
            }
            if (debugLogger != null && exception != null) {
                debugLogger.writeLine(exception.getMessage());
            }

            // When the try block itself threw, that exception propagates and release errors are
            // only logged; a release error is thrown only after otherwise successful work.
            if (exception != null && completed) {
                throw exception;
            }
        }
    }
    /**
     * Set by the input loop once the empty end-of-stream buffer has been queued to the decoder.
     */
    boolean inputEosSent;

    private long startNanos = 0;
    /**
     * Returns true, so transcodeVideo takes the re-encoding branch.
     */
    private boolean isReencodeRequired() {
        return true;
    }

    /**
     * setDataSource throws IOException for an unreadable path, which reaches onDone and becomes
     * onError.
     */
    private MediaExtractor createExtractor() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(sourcePath);
        return extractor;
    }

    /**
     * Creates the decoder from the track's MIME type, configures it with the given surface (null
     * here, so output stays in ByteBuffers), starts it and logs the thread id.
     */
    private MediaCodec createDecoder(MediaFormat format, Surface surface) {
        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(getMime(format));
        } catch (IOException e) {
            e.printStackTrace();
        }
        String msg1 = "createVideoDecoder: Process.myTid "+  Process.myTid() + " " + decoder.getName() + " " + decoder.getCodecInfo().getName();
        Log.i(TAG,msg1);
        if (debugLogger != null) {
            debugLogger.writeLine(msg1);
        }

        decoder.configure(format, surface, null, 0);

        String msg2 = "createVideoDecoder: configure success Process.myTid " + Process.myTid();
        Log.i(TAG,msg2);
        if (debugLogger != null) {
            debugLogger.writeLine(msg2);
        }

        decoder.start();
        return decoder;
    }

    /**
     * Creates the named encoder, configures it for encoding, obtains its input surface before
     * start as MediaCodec requires, and starts it.
     */
    private MediaCodec createEncoder(MediaCodecInfo encoderInfo, MediaFormat outputFormat, AtomicReference<Surface> inputSurfaceReference) {
        MediaCodec encoder = null;
        try {
            encoder = MediaCodec.createByCodecName(encoderInfo.getName());
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurfaceReference.set(encoder.createInputSurface());

        encoder.start();

        return encoder;
    }

    /**
     * The muxer writes MPEG-4 to outputPath; its orientation hint has to be set before start,
     * which transcodeVideo does right after creating it.
     */
    private MediaMuxer createMuxer() throws IOException {
        return new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Selects and returns the first video track found. Returns -1 if such a track could not
     * be found.
     */
    private int selectVideoTrack(MediaExtractor extractor) {
        // Stops at the first track whose MIME type starts with "video/", records its geometry,
        // duration, rotation and bitrate into fields, and selects it on the extractor.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            Log.i(TAG, "format for track " + i + " is "
                    + getMime(extractor.getTrackFormat(i)));
            if (debugLogger != null) {
                debugLogger.writeLine("format for track " + i + " is "
                        + getMime(extractor.getTrackFormat(i)));
            }
            MediaFormat format = extractor.getTrackFormat(i);
            if (isVideoFormat(format)) {

                // Width and height are filled only if not already positive, so values set earlier
                // are kept; the decoder output format later overwrites them.
                if (frameWidth <= 0 && format.containsKey(MediaFormat.KEY_WIDTH)) {
                    frameWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                }

                if (frameHeight <= 0 && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                    frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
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

                // durationUs is the total sent with progress updates and the base for a missing
                // end time.
                durationUs = format.getLong(MediaFormat.KEY_DURATION);
                // -1 means unset: the start becomes 0 and the end becomes duration − 1, so a
                // 10,000,000 µs clip ends at 9,999,999 µs.
                if (startTimeUs == -1) {
                    startTimeUs = 0;
                }
                if (endTimeUs == -1) {
                    endTimeUs = durationUs  - 1;
                }

                try {
                    rotation = Integer.parseInt(AudioMerger.getRotation(sourcePath));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // A positive configured bitrate wins. Otherwise the source bitrate is used only if
                // it exceeds the default: a source at 8,000,000 bps gives 8,000,000, while
                // 1,500,000 keeps 2,097,152.
                if (config.bitRate > 0) {
                    videoBitrate = config.bitRate;
                    if (videoBitrate < 0) {
                        videoBitrate = BITRATE_DEFAULT;
                    }
                } else {
                    try {
                        int bitrate = Integer.parseInt(AudioMerger.getBitrate(sourcePath));
                        if (bitrate > BITRATE_DEFAULT) {
                            videoBitrate = bitrate;
                            Log.i(TAG,"videoBitrate " + videoBitrate);
                            if (debugLogger != null) {
                                debugLogger.writeLine("videoBitrate " + videoBitrate);
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (videoBitrate < 0) {
                        videoBitrate = BITRATE_DEFAULT;
                    }
                }

                // After selectTrack, readSampleData and advance on this extractor return only
                // samples from this video track.
                extractor.selectTrack(i);
                if (debugLogger != null) {
                    debugLogger.writeLine("videoFormat is " + format.toString());
                    debugLogger.writeLine("videoRotation is " + rotation);
                    if (colorFormat > 0) {
                        boolean issemiplanar  = YuvUtils.isSemiPlanar(colorFormat);
                        debugLogger.writeLine("isSemiPlanar " + issemiplanar);
                    }
                }

                // The summary is logged only when the debug log exists.
                String info = String.format("MediaExtractor　frameWidth :%d, frameHeight :%d, stride: %d, sliceheight :%d", frameWidth, frameHeight, stride, sliceHeight);
                if (debugLogger != null) {
                    Log.i(TAG, info);
                    debugLogger.writeLine(info);
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies compressed video samples from startTimeUs to endTimeUs straight into the muxer
     * without decoding, rebasing timestamps so the first sample written is at 0.
     */
    private void remuxTrack(MediaExtractor extractor, MediaFormat inputFormat, MediaMuxer mediaMuxer,
                            StateFlags muxerState) {
        int trackIndex = -1;
        boolean eof = false;
        boolean seek = false;

        Log.i(TAG, "doExtractMux: ");
        // One 4 MiB (4,194,304-byte) buffer is reused for every sample and cleared before each
        // read.
        ByteBuffer inputBuffer = ByteBuffer.allocate(4 * 1024 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        long videoDuration = -1;

        while (!eof) {
            // Seeks once, before the first read; output starts at the sync sample the extractor
            // lands on.
            if (!seek) {
                extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                seek = true;
            }
            inputBuffer.clear();
            int bufferReadLength = extractor.readSampleData(inputBuffer, 0);
            long time = extractor.getSampleTime();
            // videoDuration holds the timestamp of the first sample read; with a first sample at
            // 4,966,000 µs, that sample is written at 0 and one at 5,000,000 µs at 34,000 µs.
            if (bufferReadLength > 0 && videoDuration < 0) {
                videoDuration = time;
            }
            bufferInfo.presentationTimeUs = time - videoDuration;
            bufferInfo.size = bufferReadLength;
            bufferInfo.offset = 0;
            int flag = extractor.getSampleFlags();
            // Sync samples are passed to the muxer flagged as key frames; all others get no flags.
            if ((flag & MediaExtractor.SAMPLE_FLAG_SYNC)==1) {
                bufferInfo.set(0, bufferReadLength, time - videoDuration, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            } else {
                bufferInfo.set(0, bufferReadLength, time - videoDuration, 0);
            }
            // The track is added on the first pass only; the muxer must have its tracks added
            // before start and must be started before any sample is written.
            if (trackIndex < 0) {
                if (muxerState != null) {
                    Log.i(TAG, "doEditEncodeMux: MuxerState try to lock");
                    // Handshake on the shared lock: add the track and set flag two; if flag three
                    // is already set, start the muxer, set flag one and wake the waiting thread;
                    // otherwise wait and start the muxer afterwards unless flag one was set
                    // meanwhile.
                    synchronized (muxerState) {
                        Log.i(TAG, "doEditEncodeMux: MuxerState locked");
                        trackIndex = mediaMuxer.addTrack(inputFormat);
                        muxerState.setFlagTwo();
                        if (muxerState.isFlagThree()) {
                            mediaMuxer.start();
                            muxerState.setFlagOne();
                            Log.i(TAG, "doEditEncodeMux: MuxerState setStarted ");
                            muxerState.notifyAll();
                        } else {
                            try {
                                Log.i(TAG, "doEditEncodeMux: MuxerState waitting ");
                                muxerState.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!muxerState.isFlagOne()) {
                                mediaMuxer.start();
                                muxerState.setFlagOne();
                                Log.i(TAG, "doEditEncodeMux: MuxerState setStarted ");
                            }
                        }
                    }
                } else {
                    trackIndex = mediaMuxer.addTrack(inputFormat);
                    mediaMuxer.start();
                }
            }
            // A sample is written only once the muxer has a track, the read returned data, and its
            // source time is not past endTimeUs.
            if (trackIndex >= 0 && bufferReadLength >= 0 && time <= endTimeUs) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onProgressUpdate(outputPath, bufferInfo.presentationTimeUs, durationUs);
                }
                mediaMuxer.writeSampleData(trackIndex, inputBuffer, bufferInfo);
            }
            // The loop ends when the extractor has no next sample or the current sample has
            // reached endTimeUs.
            if (extractor.advance() && time < endTimeUs) {
                eof = false;
            } else {
                eof = true;
            }
        }
    }


    /**
     * Runs three stages in turn per pass: extractor to decoder input, decoder output through the
     * GPU renderer into the encoder's input surface, and encoder output to the muxer. Once the
     * encoder reports its output format, it adds the video track and starts the muxer through the
     * handshake at the bottom of the loop.
     */
    private void decodeEditEncodeMux(final MediaExtractor videoExtractor, final MediaCodec videoDecoder,
                                     final MediaCodec videoEncoder, final MediaMuxer mediaMuxer,
                                     final InputSurface inputSurface, final GpuRenderer textureRender,
                                     StateFlags muxerState) {

        long timeoutUs = TIMEOUT_US;
        // Legacy buffer arrays, indexed by the values dequeue returns; the output arrays are
        // fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] videoDecoderInputBuffers = videoDecoder.getInputBuffers();
        ByteBuffer[] videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();

        ByteBuffer[] videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
        MediaCodec.BufferInfo videoDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo videoEncoderOutputBufferInfo = new MediaCodec.BufferInfo();

        boolean videoExtractorDone = false;

        boolean localVideoDecodeDone = false;
        boolean localVideoEncodeDone = false;
        int videoExtractedFrames = 0;
        boolean videoExtractorSeeked = false;

        int videoEncodedFrames = 0;
        int videoDecodedFrames = 0;
        boolean muxing = false;

        int videoTrackIndex = -1;
        // Counts passes made after decoding has ended while the encoder is at most two frames
        // behind; it drives the fallback exit below.
        int lastFrameIndex = 0;

        MediaFormat newFormat = null;


        // Holds the first extracted sample time so decoder input timestamps start at 0.
        long videoDuration = -1;
        while (!localVideoEncodeDone) {
            String msg = String.format("loop: {extracted:%d(done:%b) decoded:%d(done:%b) encoded:%d(done:%b) mTargetWidth:%d mTargetHeight:%d frameWidth:%d frameHeight:%d} ",
                    videoExtractedFrames, videoExtractorDone, videoDecodedFrames, localVideoDecodeDone, videoEncodedFrames, localVideoEncodeDone,targetWidth, targetHeight,frameWidth,frameHeight);
            Log.i(TAG, msg);
            if (debugLogger != null) {
                debugLogger.writeLine(msg);
            }

            // Fallback exit when the encoder's end-of-stream never shows up: with decoding done
            // and, say, 100 decoded versus 98 encoded, the counter rises each pass and the loop
            // ends on the pass where it reaches 11.
            if (localVideoDecodeDone && (videoDecodedFrames - videoEncodedFrames <= 2)) {
                lastFrameIndex++;
                if (lastFrameIndex > 10) {
                    localVideoEncodeDone = true;
                }
            }

            // Feeds the decoder until the end-of-stream buffer has been queued; like the stages
            // below, it pauses while the encoder format is known but the muxer is not yet running.
            while(!(videoExtractorDone && inputEosSent) && (newFormat == null || muxing)) {
                int inputBufferIndex = videoDecoder.dequeueInputBuffer(timeoutUs);

                // No free decoder input buffer within 10 ms; the pass moves on to draining output.
                if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                }
                ByteBuffer inputBuffer = videoDecoderInputBuffers[inputBufferIndex];

                if (!videoExtractorDone) {
                    // Seeks once, on the first input buffer, so decoding starts from the sync
                    // sample at or near startTimeUs.
                    if (!videoExtractorSeeked) {
                        videoExtractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        videoExtractorSeeked = true;
                    }
                    int inputBufferBytesRead = videoExtractor.readSampleData(inputBuffer, 0);
                    long presentationTimeUs = videoExtractor.getSampleTime();
                    int inputFlag = videoExtractor.getSampleFlags();

                    Log.i(TAG, "video extractor: returned buffer of size " + inputBufferBytesRead);
                    String info = "video extractor: returned buffer for time " + presentationTimeUs + " size " + inputBufferBytesRead + "  flag " + inputFlag;
                    Log.i(TAG, info);
                    if (debugLogger != null) {
                        debugLogger.writeLine(info);
                    }
                    // Decoder input times are rebased on the first sample; a first sample at
                    // 4,966,000 µs enters the decoder at 0, and rendered frames keep the rebased
                    // times.
                    if (videoDuration < 0) {
                        videoDuration = presentationTimeUs;
                    }

                    if (inputBufferBytesRead >= 0) {
                        videoDecoder.queueInputBuffer(inputBufferIndex, 0, inputBufferBytesRead, presentationTimeUs - videoDuration, inputFlag);
                    }
                    // Extraction ends after the sample that reaches endTimeUs or the last sample
                    // of the file; with an end of 9,999,999 µs, a sample at exactly that time is
                    // still queued.
                    videoExtractorDone = !videoExtractor.advance() || presentationTimeUs >= endTimeUs;
                    videoExtractedFrames++;
                } else if (!inputEosSent) {
                    Log.i(TAG, "video extractor: EOS");
                    if (debugLogger != null) {
                        debugLogger.writeLine("video extractor: EOS");
                    }
                    videoDecoder.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputEosSent = true;
                }

            }


            //video decode and edit
            while (!localVideoDecodeDone && (newFormat == null || muxing)) {
                int outputBufferIndex = videoDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, timeoutUs);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat decoderOutputFormat = videoDecoder.getOutputFormat();
                    Log.i(TAG, "video decoder: output format changed: " + decoderOutputFormat);
                    if (debugLogger != null) {
                        debugLogger.writeLine("video decoder: output format " + decoderOutputFormat);
                    }
                    frameWidth = decoderOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                    if (decoderOutputFormat.containsKey("crop-left") && decoderOutputFormat.containsKey("crop-right")) {
                        cropLeft = decoderOutputFormat.getInteger("crop-left");
                        cropRight = decoderOutputFormat.getInteger("crop-right");
                        frameWidth = (cropRight + 1 - cropLeft);
                    }

                    frameHeight = decoderOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    if (decoderOutputFormat.containsKey("crop-top") && decoderOutputFormat.containsKey("crop-bottom")) {
                        cropTop = decoderOutputFormat.getInteger("crop-top");
                        cropBottom = decoderOutputFormat.getInteger("crop-bottom");
                        frameHeight = (cropBottom + 1 - cropTop);
                    }

                    if (decoderOutputFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                        sliceHeight = decoderOutputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                    }

                    if (decoderOutputFormat.containsKey(MediaFormat.KEY_STRIDE)) {
                        stride = decoderOutputFormat.getInteger(MediaFormat.KEY_STRIDE);
                    }

                    if (decoderOutputFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                        colorFormat = decoderOutputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    }
                    // The reported color format decides the plane layout, which in turn picks the
                    // base filter installed just below.
                    if (colorFormat >= 0) {
                        isSemiPlanar = YuvUtils.isSemiPlanar(colorFormat);
                        Log.i(TAG, "isSemiPlanar " + isSemiPlanar + " colorformat " + colorFormat);
                        if (debugLogger != null) {
                            debugLogger.writeLine("colorFormat " + colorFormat);
                            debugLogger.writeLine("isSemiPlaner " + isSemiPlanar);
                        }
                    }
                    updateFilter();
                    textureRender.setFilter(filter);

                    String msg1 = String.format("frameWidth :%d, frameHeight :%d, stride: %d, sliceheight :%d", frameWidth, frameHeight, stride, sliceHeight);
                    Log.i(TAG, msg1);
                    if (debugLogger != null) {
                        debugLogger.writeLine(msg1);
                    }
                    // The renderer always draws at the encoder's aligned size, whatever the
                    // decoded frame size.
                    textureRender.setSize(encodeWidth,encodeHeight);

                    break;
                }

                Log.i(TAG, "video decoder: returned output buffer: " + outputBufferIndex);
                ByteBuffer outputBuffer = videoDecoderOutputBuffers[outputBufferIndex];
                Log.i(TAG, "video decoder: returned buffer of size " + videoDecoderOutputBufferInfo.size);

                // Codec-config buffers hold no picture, so they are returned without drawing or
                // counting a frame.
                if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.i(TAG, "video decoder: codec config buffer");
                    videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                    break;
                }

                String decodeLog = "video decoder: returned buffer for time " + videoDecoderOutputBufferInfo.presentationTimeUs;
                Log.i(TAG, decodeLog);
                if (debugLogger != null) {
                    debugLogger.writeLine(decodeLog);
                }

                // Only buffers with data are drawn; the empty end-of-stream buffer skips drawing
                // but is still released and checked for its flag.
                boolean render = videoDecoderOutputBufferInfo.size > 0;
                if (render) {
                    String renderLog = "render for time " + videoDecoderOutputBufferInfo.presentationTimeUs + " flag "
                            + videoDecoderOutputBufferInfo.flags;
                    Log.i(TAG, renderLog);
                    if (debugLogger != null) {
                        debugLogger.writeLine(renderLog);
                    }

                    Log.i(TAG, "doEditEncodeMux: frameSize " + videoDecoderOutputBufferInfo.size);

                    // The decoded YUV bytes go to the GPU using the stride, slice height, visible
                    // size and color format recorded on the last format change.
                    textureRender.uploadFrame(outputBuffer,stride,sliceHeight,frameWidth,frameHeight,colorFormat);

                    // Overlay selection per frame: a new, different list rebuilds the filter
                    // group; a list that ends restores the base filter; with no overlays seen yet,
                    // the base filter is created if missing. An unchanged list leaves the renderer
                    // as it is.
                    if(hasEffects){
                        //给视频添加特效
                        List<Overlay> effects = effectTimeline.getOverlaysAt(videoDecoderOutputBufferInfo.presentationTimeUs);
                        if (effects != null && !effects.equals(previousEffects)) {
                            previousEffects = effects;
                            textureRender.setFilter(buildFilterGroup(previousEffects));
                        } else if (effects == null && previousEffects != null) {
                            previousEffects = effects;
                            // When switching back from overlays on a planar stream, the base
                            // filter is replaced with a YUV-to-RGB adjust filter if it is not a
                            // FragmentFilter.
                            if (!isSemiPlanar && !(filter instanceof FragmentFilter)) {
                                filter = new YuvToRgbAdjustFilter(0.96f,0.95f,0.98f);
                            }
                            textureRender.setFilter(filter);
                        } else if (effects == null && previousEffects == null) {
                            if (filter == null) {
                                if (!isSemiPlanar) {
                                    filter = new YuvToRgbAdjustFilter(0.96f,0.95f,0.98f);
                                } else {
                                    filter = new SemiPlanarAdjustFilter(0.96f,0.95f,0.98f);
                                }
                                textureRender.setFilter(filter);
                            }
                        }
                    }

                    // The frame is drawn into the encoder's surface, stamped with its time
                    // converted from µs to ns (33,333 µs becomes 33,333,000 ns), and submitted by
                    // swapBuffers.
                    textureRender.drawFrame();

                    inputSurface.setPresentationTime(videoDecoderOutputBufferInfo.presentationTimeUs * 1000);
                    inputSurface.swapBuffers();

                    if(listenerRef != null && listenerRef.get()!= null){
                        listenerRef.get().onProgressUpdate(outputPath, videoDecoderOutputBufferInfo.presentationTimeUs, durationUs);
                    }

                }
                // Released with render=false because the decoder has no output surface; the frame
                // has already been copied to the GPU.
                videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                // Decoder end-of-stream is passed to the encoder's input surface, so the encoder
                // can later emit its own end-of-stream buffer.
                if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "video decoder: EOS");
                    localVideoDecodeDone = true;
                    videoEncoder.signalEndOfInputStream();
                }
                videoDecodedFrames++;
                break;
            }

            //video encode
            while (!localVideoEncodeDone && (newFormat == null || muxing)) {
                int outputBufferIndex = videoEncoder.dequeueOutputBuffer(videoEncoderOutputBufferInfo, timeoutUs);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    newFormat = videoEncoder.getOutputFormat();
                    break;
                }
                ByteBuffer encoderOutputBuffer = videoEncoderOutputBuffers[outputBufferIndex];

                // Codec-config buffers are returned without being written as samples.
                if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    videoEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    break;
                }

                String encodeLog = "video encoder: returned buffer for time " + videoEncoderOutputBufferInfo.presentationTimeUs + " flag " + videoEncoderOutputBufferInfo.flags;
                Log.i(TAG, encodeLog);
                if (debugLogger != null) {
                    debugLogger.writeLine(encodeLog);
                }
                // Only non-empty buffers are written, using the track index obtained when the
                // muxer was started.
                if (videoEncoderOutputBufferInfo.size != 0) {
                    String muxLog = "Muxer writeSample flag " + videoEncoderOutputBufferInfo.flags + " time" + videoEncoderOutputBufferInfo.presentationTimeUs;
                    Log.i(TAG, muxLog);

                    if (debugLogger != null) {
                        debugLogger.writeLine(muxLog);
                    }
                    mediaMuxer.writeSampleData(videoTrackIndex, encoderOutputBuffer, videoEncoderOutputBufferInfo);
                }
                // The encoder's end-of-stream flag is the normal way out of the outer loop.
                if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "video encoder: EOS");
                    localVideoEncodeDone = true;
                }
                videoEncoder.releaseOutputBuffer(outputBufferIndex, false);
                videoEncodedFrames++;
                break;
            }

            // Adds the video track once, when the encoder format is known, using the same
            // handshake as remuxTrack on the shared lock.
            if (!muxing && newFormat != null) {
                if (muxerState != null) {
                    Log.i(TAG, "doEditEncodeMux: muxerState try to lock");
                    synchronized (muxerState) {
                        Log.i(TAG, "doEditEncodeMux: muxerState locked");

                        // If flag three is already set, this thread adds its track, starts the
                        // muxer, sets flag one and wakes any thread waiting on the lock.
                        if (muxerState.isFlagThree()) {
                            Log.i(TAG, "doEditEncodeMux: muxerState addTrack ");

                            videoTrackIndex = mediaMuxer.addTrack(newFormat);
                            muxerState.setFlagTwo();

                            mediaMuxer.start();
                            muxerState.setFlagOne();
                            Log.i(TAG, "doEditEncodeMux: muxerState setStarted ");
                            muxerState.notifyAll();
                        } else {
                            // Otherwise it adds the track, sets flag two and waits; after waking
                            // it starts the muxer only if flag one was not set meanwhile.
                            videoTrackIndex = mediaMuxer.addTrack(newFormat);
                            muxerState.setFlagTwo();
                            try {
                                Log.i(TAG, "doEditEncodeMux: muxerState waitting ");
                                muxerState.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!muxerState.isFlagOne()) {
                                mediaMuxer.start();
                                muxerState.setFlagOne();
                                Log.i(TAG, "doEditEncodeMux: muxerState setStarted ");
                            }
                        }
                    }
                } else {
                    videoTrackIndex = mediaMuxer.addTrack(newFormat);
                    mediaMuxer.start();
                }
                // From here on, the three stage loops run again and encoded samples go to the
                // muxer.
                muxing = true;
            }
        }
    }




    private static boolean isVideoFormat(MediaFormat format) {
        // getMime returns the format's KEY_MIME string, so these checks are plain prefix tests on
        // it.
        return getMime(format).startsWith("video/");
    }

    private static boolean isAudioFormat(MediaFormat format) {
        return getMime(format).startsWith("audio/");
    }

    private static String getMime(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Decoder crop edges, inclusive, read on format change and used only to derive frameWidth and
     * frameHeight.
     */
    private int cropLeft;
    private int cropRight;
    private int cropBottom;
    private int cropTop;
    /**
     * Keeps the base filter matched to the plane layout: it creates one if missing, replaces a
     * FragmentFilter with a semi-planar adjust filter for semi-planar data, and replaces a
     * non-FragmentFilter with a YUV-to-RGB adjust filter for planar data; otherwise the current
     * filter is kept.
     */
    private void updateFilter() {
        if (filter == null) {
            if (!isSemiPlanar) {
                filter = new YuvToRgbAdjustFilter(0.96f,0.95f,0.98f);
            } else {
                filter = new SemiPlanarAdjustFilter(0.96f,0.95f,0.98f);
            }
        } else {
            if (!isSemiPlanar && !(filter instanceof FragmentFilter)) {
                filter = new YuvToRgbAdjustFilter(0.96f,0.95f,0.98f);
            }
            if (isSemiPlanar && filter instanceof FragmentFilter) {
                filter = new SemiPlanarAdjustFilter(0.96f,0.95f,0.98f);
            }
        }
    }

    /**
     * Builds a FilterGroup whose first stage is the base filter and whose second is an overlay
     * filter matched to the plane layout, fed with type-1 rectangles and a bitmap of the type-0
     * overlays. A null list yields the base filter alone.
     */
    public GpuFilter buildFilterGroup(List<Overlay> overlays){
        List<GpuFilter> filters = new LinkedList<>();
        updateFilter();
        filters.add(filter);
        try {
            if(overlays == null){
                FilterGroup filterGroup = new FilterGroup(filters);
                return filterGroup;
            }
            // Semi-planar and planar streams use different overlay filters; both branches fill
            // them the same way.
            if (isSemiPlanar) {
                PixelSourceOverSamsungFilter overSamsungFilter = new PixelSourceOverSamsungFilter(context);
                int size = overlays.size();
                for (int i = 0; i < size; i ++) {
                    Overlay overlay = overlays.get(i);
                    // Type-1 overlays are registered by their normalized rectangle, turned a
                    // quarter turn per 90° of source rotation, as width, height, left and top.
                    if (overlay.type == 1) {
                        RectF rect = overlay.getRect();
                        if (rotation == 90) {
                            rotateRect(rect);
                        } else if (rotation == 180) {
                            rotateRect(rect);
                            rotateRect(rect);
                        } else if (rotation == 270) {
                            rotateRect(rect);
                            rotateRect(rect);
                            rotateRect(rect);
                        }
                        overSamsungFilter.addPoint(rect.width(), rect.height(),rect.left ,rect.top );
                    }
                }

                Bitmap bitmap = null;
                // For 90 or 270 rotation the overlay bitmap is allocated with width and height
                // swapped, matching the unrotated decoded frame.
                if (rotation == 90 || rotation == 270) {
                    bitmap = createOverlayBitmap(overlays,frameHeight, frameWidth);
                    if (bitmap == null) {
                        // With no drawable type-0 overlay, a blank ARGB bitmap of the same size is
                        // used, so the overlay filter always receives a bitmap.
                        bitmap = Bitmap.createBitmap(frameHeight, frameWidth, Bitmap.Config.ARGB_8888);
                    }
                } else {
                    bitmap = createOverlayBitmap(overlays,frameWidth, frameHeight);
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                    }
                }
                overSamsungFilter.setBitmap(bitmap);
                filters.add(overSamsungFilter);

            } else {
                PixelSourceOverUvSamsungFilter samsungFilter = new PixelSourceOverUvSamsungFilter(context);
                int size = overlays.size();
                for (int i = 0; i < size; i ++) {
                    Overlay overlay = overlays.get(i);
                    if (overlay.type == 1) {
                        RectF rect = overlay.getRect();
                        if (rotation == 90) {
                            rotateRect(rect);
                        } else if (rotation == 180) {
                            rotateRect(rect);
                            rotateRect(rect);
                        } else if (rotation == 270) {
                            rotateRect(rect);
                            rotateRect(rect);
                            rotateRect(rect);
                        }
                        samsungFilter.addPoint(rect.width(), rect.height(),rect.left ,rect.top );
                    }
                }

                Bitmap bitmap = null;
                if (rotation == 90 || rotation == 270) {
                    bitmap = createOverlayBitmap(overlays,frameHeight, frameWidth);
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(frameHeight, frameWidth, Bitmap.Config.ARGB_8888);
                    }
                } else {
                    bitmap = createOverlayBitmap(overlays,frameWidth, frameHeight);
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                    }
                }
                samsungFilter.setBitmap(bitmap);
                filters.add(samsungFilter);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG,"createGpuImageFilter: " + e);
        }
        FilterGroup filterGroup = new FilterGroup(filters);
        return filterGroup;
    }

    /**
     * Quarter turn in normalized coordinates, applied in place on the given rect: (left 0.1, top
     * 0.2, right 0.3, bottom 0.5) becomes (0.2, 0.7, 0.5, 0.9), and a second call gives (0.7, 0.5,
     * 0.9, 0.8), the 180° position.
     */
    private void rotateRect(RectF rect) {
        rect.set(rect.top, 1- rect.right, rect.bottom, 1 - rect.left);
    }

    /**
     * Draws every type-0 overlay with a live bitmap into one ARGB bitmap of the given size; it
     * returns null for a null or empty list or when no overlay was drawable.
     */
    private Bitmap createOverlayBitmap(List<Overlay> overlays, int width, int height) {
        Canvas canvas = null;
        RectF rect = new RectF();
        Bitmap bitmap = null;
        int size = 0;
        if (overlays == null || overlays.size() == 0) {
            return null;
        }
        size = overlays.size();
        for (int i = 0; i < size; i ++) {
            Overlay overlay = overlays.get(i);
            if (overlay.type == 0) {
                if (overlay.getBitmap() != null && !overlay.getBitmap().isRecycled()) {
                    // The target bitmap and canvas are created on the first drawable overlay, so
                    // lists without type-0 bitmaps allocate nothing.
                    if (canvas == null || bitmap == null) {
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(bitmap);
                    }
                    RectF rectF = overlay.getRect();
                    // Normalized rectangles scale to pixels: (0.1, 0.2) with size 0.2 x 0.3 on a
                    // 1280x720 bitmap gives left 128, top 144, right 384, bottom 360.
                    rect.left = rectF.left * width;
                    rect.top = rectF.top * height;
                    rect.right = rect.left + rectF.width() * width;
                    rect.bottom = rect.top + rectF.height() * height;
                    canvas.drawBitmap(overlay.getBitmap(), null, rect, this.paint);
                }
            }
        }
        return bitmap;
    }

    /**
     * Rounds down to a multiple of align: 1080 with 16 gives 1072 (67 x 16). Values not above
     * align, such as 16 or 10, and align values of 1 or less return the value unchanged.
     */
    private int alignDown(int value, int align) {
        if(align > 1 && value > align) {
            int countAlign = value / align;
            return countAlign * align;
        }
        return value;
    }

}
