/*
 * Takes the audio track of a source media file and writes it into a MediaMuxer, either by copying
 * its compressed samples unchanged or by rebuilding it as AAC. run first probes the tracks. When
 * the source sample rate or channel count differs from the export options, or a non-empty sound
 * track is to be mixed in, decodeToPcm decodes the trimmed range to a PCM temp file, mixing sound
 * data in on the way. It then resamples that file when the rates differ and feeds the result chunk
 * by chunk through offerToEncoder. Otherwise extractAndMux copies the samples between startTime
 * and endTime, with timestamps shifted by startTime. Both paths add their track to the muxer and
 * coordinate starting it with other writers through a shared StateFlags monitor, while a weakly
 * held listener receives per-phase progress and events between phases.
 */
package com.dralatec.bf8.videoedit.utils.audio.edit;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.dralatec.bf8.AppFlags;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.FileAppender;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.audio.AudioUtil;
import com.dralatec.bf8.videoedit.utils.audio.MediaCodecUtil;
import com.dralatec.bf8.videoedit.utils.audio.StateFlags;
import com.dralatec.bf8.videoedit.utils.audio.format.ExportOptions;
import com.dralatec.bf8.videoedit.utils.audio.format.SoundTrack;
import com.sohu.videoedit.audio.AudioEncoder;
import com.sohu.videoedit.audio.EncodeSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 功能描述：音频的合成、编码、转码、
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioTranscoder
        implements EncodeSession.ProgressListener, Runnable {

    // 相关日志的Tag
    private static final String TAG = "AudioEncodeRunnable";
    // 混音时配乐的增益
    private static final float DEFAULT_GAIN = 0.5f;
    /**
     * Maximum input size in bytes announced to the AAC encoder in initEncoder.
     */
    private static final int MAX_INPUT_SIZE = 8192;
    /**
     * Timeout in microseconds (10 ms) for every dequeueInputBuffer and dequeueOutputBuffer call on
     * both codecs; with the retry counts in offerToEncoder, a chunk waits at most 11 × 10 ms = 110
     * ms for an encoder input buffer.
     */
    private static final int TIMEOUT_US = 10000;
    /**
     * Base unit for chunk sizes: encodePcmFile reads SMALL_BUFFER_SIZE * 2 = 2048 bytes of PCM at
     * a time, and offerToEncoder sizes encodedBuffer from it.
     */
    private static final int SMALL_BUFFER_SIZE = 1024;

    /**
     * Phase value passed to ProgressListener.onProgress while the source is decoded to PCM in
     * decodeToPcm.
     */
    public static final int PHASE_DECODE = 0;
    /**
     * Phase value used when onProgress(float), the EncodeSession callback, forwards progress to
     * the listener.
     */
    public static final int PHASE_ENCODE = 1;
    // 记录音频是否需要转码
    private boolean needsTranscode = false;

    // 音频编辑信息的设置
    private ExportOptions config;
    // 设置记录的输入输出的格式
    private MediaFormat trackFormat;
    /**
     * These are filled from the selected audio track in probeTracks.
     */
    private String mimeType;
    private int sampleRate;
    private int channelCount;
    /**
     * These are copied from config.sampleRate and config.channelCount in the constructor.
     */
    private int targetSampleRate;
    private int targetChannelCount;
    // 记录截取的开始时间和结束时间
    private long startTime, endTime;
    // 设置的要进行混音的音频文件
    private SoundTrack soundProvider;
    /**
     * Sound currently being mixed in; null means mixSoundAt looks one up from soundProvider at the
     * next decoded chunk's timestamp.
     */
    private SoundData currentSound;
    /**
     * Open file of currentSound; after the first seek it is read forward, so consecutive decoded
     * chunks take consecutive bytes of it.
     */
    private RandomAccessFile soundFile;
    /**
     * Gain handed to AudioUtil.mix; set to DEFAULT_GAIN in the constructor and not changed
     * afterwards.
     */
    private float gain;
    /**
     * Reusable read buffer for sound data, grown by ensureMixBufferCapacity to at least the
     * decoded chunk size.
     */
    private byte[] mixBuffer;
    // 记录在进行编码/解码过程中产生的文件
    private String tempPcmPath;
    /**
     * Target of AudioEncoder.resample, used only when the source rate differs from the target
     * rate; decodeToPcm deletes both temp files once encoding is done.
     */
    private String tempResampledPath;
    // 分离器与编码器相关
    private MediaExtractor extractor;
    /**
     * AAC encoder created in initEncoder; if it is null, offerToEncoder returns at once, so
     * nothing encoded reaches the muxer.
     */
    private MediaCodec encoder;
    /**
     * Shared scratch array: extractAndMux takes zero bytes from it, and offerToEncoder copies each
     * encoded frame through it; ensureBufferCapacity only ever grows it.
     */
    private byte[] scratch;
    /**
     * Reused for every sample written by offerToEncoder; extractAndMux and decodeToPcm declare
     * their own local BufferInfo, which hides this one.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Fetched once after encoder.start(); the indexes returned by dequeueInputBuffer and
     * dequeueOutputBuffer in offerToEncoder point into these arrays.
     */
    private ByteBuffer[] encoderOutputBuffers;
    private ByteBuffer[] encoderInputBuffers;
    /**
     * Direct buffer that joins all encoded frames drained after one input chunk into a single
     * muxer sample; kept between calls and doubled when a frame does not fit.
     */
    private ByteBuffer encodedBuffer;
    // 音频混合器，
    private MediaMuxer muxer;
    /**
     * Set once this instance has seen the muxer started, by itself or by another writer;
     * offerToEncoder adds its track only while this is still false.
     */
    private boolean muxerStarted = false;
    /**
     * Muxer track of this audio; -1 until addTrack runs, and offerToEncoder treats a negative
     * value as meaning the track has not been added yet.
     */
    private int trackIndex = -1;
    /**
     * Monitor shared with other writers of the same muxer; when it is null, this class adds its
     * track and starts the muxer on its own.
     */
    private final StateFlags muxerState;

    /**
     * Listener held through a WeakReference; each call site checks get() for null first, so a
     * collected listener simply stops receiving events.
     */
    private WeakReference<ProgressListener> listener;

    // 用来进行编辑的日志调试
    private FileAppender debugLogger;

    /**
     * 功能描述：进度监听的接口
     */
    public interface ProgressListener {
        /**
         * 功能描述：进度监听事件
         *
         * @param phase 执行的阶段
         * @param progress 相应的进度
         */
        void onProgress(int phase, float progress);

        /* 功能描述：需要转码时，在开始解码前回调 */
        void onDecodeDone();

        /* 功能描述：编码开始事件 */
        void onEncodeStart();
    }

    /**
     * 功能描述：音频编辑的构造方法
     */
    public AudioTranscoder(ExportOptions config, MediaMuxer muxer, StateFlags muxerState,
            ProgressListener listener) {
        // The muxer and StateFlags are only used by this class, never stopped or released here;
        // the listener may be null.
        this.config = config;
        // The targets are the config's sample rate and channel count.
        targetSampleRate = config.sampleRate;
        targetChannelCount = config.channelCount;

        // 初始化音频需要截取的开始和结束时间
        startTime = config.startTime;
        endTime = config.endTime;
        // Negative trim times become 0; an endTime of 0 then means no end limit, because
        // extractAndMux and decodeToPcm only stop early when endTime > 0.
        if (startTime < 0) startTime = 0;
        if (endTime < 0) endTime = 0;
        // 设置混音同步增益
        this.gain = DEFAULT_GAIN;
        // 获取需要进行的音频的混合，并创建临时文件，
        soundProvider = config.soundTrack;
        // 生成的随机临时文件
        SecureRandom random = new SecureRandom();
        // Each temp path is named after a random int in the download folder, so runs in parallel
        // get distinct files unless two draws match; decodeToPcm creates the PCM file itself.
        int randomNum = random.nextInt();
        tempPcmPath = StorageHelper.getDownloadFile(String.valueOf(randomNum)).getAbsolutePath();
        randomNum = random.nextInt();
        tempResampledPath =
                StorageHelper.getDownloadFile(String.valueOf(randomNum)).getAbsolutePath();

        Log.i(TAG, "AudioEncodeRunnable: tempPCMFilePath " + tempPcmPath);
        Log.i(TAG, "AudioEncodeRunnable: tempReSampledPCMFilePath " + tempResampledPath);

        // 获取混合器和混合器的状态
        this.muxer = muxer;
        this.muxerStarted = false;
        this.muxerState = muxerState;

        // 记录进度的监听
        if (listener != null) {
            // Without a listener the field stays null, and every callback site tests for that
            // before calling.
            this.listener = new WeakReference<ProgressListener>(listener);
        }

        // 如果设置了是否打开debug模式，就进行日志调试
        if (AppFlags.isExperimentalFeature()) {
            // In experimental mode a per-run text log is opened, named from the source file name
            // plus a random long, with ".mp4" replaced by "Audio.txt". If opening fails, the error
            // is only logged and debugLogger stays null, which turns off every guarded debug
            // write.
            String debugDir = StorageHelper.getLogDir();
            try {
                String debugFile = MediaFiles.fileNameOf(config.sourcePath + random.nextLong())
                        .replace(".mp4", "Audio.txt");
                debugLogger = new FileAppender(debugDir, debugFile, false);
                debugLogger.writeLine("srcFilePath " + config.sourcePath);
            } catch (IOException e) {
                Log.e(TAG, e + "");
            }
        }
    }

    /**
     * Runs the whole job on the calling thread. probeTracks must run first, because it fills
     * trackFormat, mimeType, sampleRate and channelCount for both paths. initEncoder must precede
     * decodeToPcm, since decodeToPcm finishes by encoding and then releasing the encoder.
     */
    @Override
    public void run() {
        // 分析音轨，判断是否需要转码
        probeTracks();
        if (needsTranscode) {
            // 如果需要进行相关转码，就进行编码
            if (listener != null && listener.get() != null) {
                listener.get().onDecodeDone();
            }
            initEncoder();
            // 解码后重新编码
            decodeToPcm();
        } else {
            extractAndMux();
        }
    }

    /**
     * 功能描述：进度的监听
     * @param progress 设置进度信息
     */
    @Override
    public void onProgress(float progress) {
        // This object is handed to AudioEncoder.resample as its listener; whatever progress
        // arrives here is passed on under PHASE_ENCODE.
        if (listener != null && listener.get() != null) {
            listener.get().onProgress(PHASE_ENCODE, progress);
        }
    }

    /**
     * 功能描述：分析音轨并判断是否需要转码
     */
    private void probeTracks() {
        extractor = new MediaExtractor();            // 初始化分离器
        try {
            // A failure to open the source is only logged; the steps after it still run on this
            // extractor.
            extractor.setDataSource(config.sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e + "");
        }

        // Non-audio tracks are unselected so readSampleData returns audio samples only; every
        // audio track is selected, and the fields end up describing the last audio track found.
        int trackCount = extractor.getTrackCount();
        // 除了音频以外的其他数据，是不进行解码的
        for (int i = 0; i < trackCount; i++) {
            // 获取相应的轨道信息的格式
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            // 获取音频的相关信息
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            // 如果音频是类型相关
            if (mime.startsWith("audio/")) {
                trackFormat = mediaFormat;
                mimeType = mime;
                // These values decide needsTranscode just below: a 48000 Hz stereo source with a
                // 44100 Hz stereo target, or any non-empty sound track, forces the decode and
                // re-encode path, while 44100 Hz stereo to 44100 Hz stereo with no sound is copied
                // as is.
                sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                extractor.selectTrack(i); // 只选择音频轨道
            } else {
                extractor.unselectTrack(i);
            }
        }
        // 通过这些值，确定是否需要解码的音频
        needsTranscode = (sampleRate != config.sampleRate) //
                || (channelCount != config.channelCount) //
                || (soundProvider != null && !soundProvider.isEmpty());

        // 表示是否启动日志调试
        if (debugLogger != null) {
            // Records the chosen track format next to the target rate and channel count, which is
            // what the transcode decision compared.
            String debug = trackFormat + "\n" //
                    + " targetSampleRate " + config.sampleRate //
                    + " targetChannelCount " + config.channelCount;
            debugLogger.writeLine(debug);
        }
    }

    /**
     * 功能描述：初始化编码器
     */
    private void initEncoder() {
        // The decoded PCM is encoded as AAC, whatever the source track's type. If no encoder is
        // found, offerToEncoder ignores every chunk and nothing is written to the muxer.
        this.encoder = MediaCodecUtil.createEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, false);
        if (encoder != null) {
            if (debugLogger != null) {
                String debug = " codecName " + encoder.getName();
                debugLogger.writeLine(debug);
            }
            Log.i(TAG, "initAudioEncoder: audioEncoder " + encoder.getName());
            // 生成相应的音轨格式
            MediaFormat audioFormat =
                    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, targetSampleRate, targetChannelCount);
            // The output format uses the target rate and channel count with the AAC LC profile;
            // the PCM fed in is brought to these values by the downmix in decodeToPcm, the
            // resample step and the channel expansion in encodePcmFile.
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, targetSampleRate);
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
            encoder.configure(audioFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // The arrays are taken right after start(); offerToEncoder indexes into them with the
            // buffer numbers the encoder hands out.
            encoderInputBuffers = encoder.getInputBuffers();
            encoderOutputBuffers = encoder.getOutputBuffers();
        }
    }

    /**
     * 功能描述：抽取音频有关的数据流
     */
    private void extractAndMux() {
        // Without shared state, the track is added and the muxer started at once; MediaMuxer
        // accepts addTrack only before start, so this happens before any sample is written.
        if (muxerState == null) {
            // 没有共享的混合器状态时，直接添加音轨并启动混合器
            trackIndex = muxer.addTrack(trackFormat);
            muxer.start();
            muxerStarted = true;
        } else {
            Log.i(TAG, "startExtractAndMux: muxerState try to lock");
            if (debugLogger != null) {
                debugLogger.writeLine("startExtractAndMux: muxerState try to lock");
            }
            // addTrack and the flag updates happen under the monitor. If flag two is already set,
            // this thread starts the muxer, sets flag one and wakes the waiting writers. Otherwise
            // it waits, and after waking it starts the muxer itself only when flag one is still
            // unset.
            synchronized (muxerState) {
                trackIndex = muxer.addTrack(trackFormat);
                muxerState.setFlagThree();
                if (muxerState.isFlagTwo()) {
                    // 开始混音
                    muxer.start();
                    muxerState.setFlagOne();
                    muxerState.notifyAll();
                    muxerStarted = true;
                } else {
                    try {
                        Log.i(TAG, "startExtractAndMux: muxerState wait");
                        if (debugLogger != null) {
                            debugLogger.writeLine("startExtractAndMux: muxerState wait");
                        }
                        muxerState.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, e + "");
                        // The interrupt status is restored, and the code then carries on as if it
                        // had been woken normally.
                        Thread.currentThread().interrupt();
                    }
                    if (!muxerState.isFlagOne()) {
                        muxer.start();
                        muxerState.setFlagOne();
                    }
                    muxerStarted = true;
                }
            }
        }

        // Seeks to the sync sample nearest startTime; samples still earlier than startTime are
        // skipped one by one in the loop below.
        extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // One 1 MiB buffer is reused for every sample, and the extractor fills it from offset 0
        // each time.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean isEOF = false;
        while (!isEOF) {
            // 读取的大小，读取的采样时间
            final int chunkSize = extractor.readSampleData(buffer, 0);
            final long sampleTimeUs = extractor.getSampleTime();
            // Reading stops at the end of the data, or at the first sample past endTime when
            // endTime > 0. For example, with startTime 2,000,000 and endTime 5,000,000 µs, a
            // sample at 1.98 s is skipped, one at 2.02 s is written with time 20,000 µs, and one
            // at 5.02 s ends the loop.
            if (chunkSize < 0 || (endTime > 0 && sampleTimeUs > endTime)) {
                isEOF = true;
            } else if (sampleTimeUs < startTime) {
                if (debugLogger != null) {
                    String debug = "sampleTime < startTime sampleTime " + sampleTimeUs //
                            + " start " + startTime;
                    debugLogger.writeLine(debug);
                }
                if (!extractor.advance()) {
                    isEOF = true;
                }
            } else {
                bufferInfo.offset = 0;
                bufferInfo.size = chunkSize;
                bufferInfo.presentationTimeUs = sampleTimeUs - startTime;
                bufferInfo.flags = 0;
                Log.i(TAG, "startExtractAndMux: writeSampleData " + trackIndex + " "
                        + bufferInfo.presentationTimeUs + " " + bufferInfo.flags);
                if (debugLogger != null) {
                    debugLogger.writeLine("startExtractAndMux: writeSampleData " + trackIndex //
                            + " presentationTimeUs " + bufferInfo.presentationTimeUs + " " //
                            + bufferInfo.flags);
                }
                // 是否音频静音，方法是对音频的字节流序列置0
                if (config.keepAudio) {
                    ensureBufferCapacity(chunkSize);
                    Arrays.fill(scratch, (byte) 0);
                    buffer.position(0);
                    buffer.put(scratch, 0, chunkSize);
                }
                muxer.writeSampleData(trackIndex, buffer, bufferInfo);
                if (!extractor.advance()) {
                    isEOF = true;
                }
            }
        }
        Log.i(TAG, "startExtractAndMux: end ");
        if (debugLogger != null) {
            debugLogger.writeLine("startExtractAndMux: end ");
        }
    }

    /**
     * 功能描述：音频的解码
     */
    private void decodeToPcm() {
        // Decodes the trimmed range into tempPcmPath, then resamples if needed, encodes, deletes
        // the temp files and releases the encoder. If the decoder cannot be created, isDecoding
        // stays false and none of these steps run.
        boolean isDecoding = true;
        long costStart = System.nanoTime();
        MediaCodec decoder = null;
        // 用创建解码器的类
        try {
            // The decoder is chosen by the source track's MIME type and configured with that
            // track's own format.
            decoder = MediaCodec.createDecoderByType(mimeType);
            decoder.configure(trackFormat, null, null, 0);
            decoder.start();
        } catch (IOException e) {
            isDecoding = false;
            Log.e(TAG, e + "");
        }
        if (isDecoding) {
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
            // 分离器跳转到开始时间的位置. Samples before startTime are decoded with a negative
            // relative timestamp, and their output is not written, as extractAndMux skips
            // them.
            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            File file = null;
            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            // sizePcm counts decoded bytes in the source channel layout and sizePcmmm counts
            // downmixed bytes; both are only logged after decoding.
            long sizePcm = 0;
            long sizePcmmm = 0;
            byte[] buffer = null;
            byte[] chunkPCM = null;

            // 判断临时生成的文件是否存在，如果已经存在就删除相应的文件
            file = new File(tempPcmPath);
            if (file.exists()) {
                file.delete();
            }

            // 新建文件及相应的文件流,新建文件流
            try {
                if (file.createNewFile()) {
                    fileOutputStream = new FileOutputStream(file);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                }
            } catch (IOException e) {
                Log.e(TAG, e + "");
            }

            boolean isDecodeEnd = false;

            boolean isExtractEnd = false;
            // Alternates between two phases: feed input until the decoder has no free buffer or
            // input has ended, then drain output until none is ready, then feed again. The loop
            // ends only when the decoder emits its end-of-stream buffer.
            while (!isDecodeEnd) {
                // 从输入流中获取当前可用的缓冲区
                while (!isExtractEnd) {
                    int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer1 = inputBuffers[inputIndex];
                        final int sampleSize = extractor.readSampleData(buffer1, 0);
                        final long sampleTime = extractor.getSampleTime();
                        final int sampleFlags = extractor.getSampleFlags();
                        // The end-of-stream marker is queued at the end of the data, or at the
                        // first sample past endTime when endTime > 0; isExtractEnd then keeps the
                        // input loop from running again.
                        if (sampleSize < 0 || (endTime > 0 && sampleTime > endTime)) {
                            Log.i(TAG, "decodeToPCM: audioDecoder.queueInputBuffer end");
                            if (debugLogger != null) {
                                debugLogger.writeLine(
                                        "decodeToPCM: audioDecoder.queueInputBuffer end"
                                                + " sampleTime "
                                                + sampleTime);
                            }
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isExtractEnd = true;
                            break;
                        } else {
                            Log.i(TAG, "decodeToPCM: audioDecoder.queueInputBuffer "
                                    + "sampleTime " + sampleTime
                                    + " sampleSize " + sampleSize);
                            if (debugLogger != null) {
                                debugLogger.writeLine(
                                        "decodeToPCM: audioDecoder.queueInputBuffer " +
                                                "sampleTime "
                                                + sampleTime + " sampleSize " + sampleSize
                                                + " start "
                                                + startTime);
                            }
                            // 将读取的数据送入解码器
                            decoder.queueInputBuffer(inputIndex, 0, sampleSize,
                                    sampleTime - startTime, sampleFlags);
                            // Past the last sample the next read returns a negative size, which
                            // queues the end-of-stream buffer above.
                            extractor.advance();
                        }
                    } else {
                        break;
                    }
                }
                while (!isDecodeEnd) {
                    int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                    Log.i(TAG, "decodeToPCM: audioDecoder.dequeueOutputBuffer " + outputIndex);
                    if (outputIndex >= 0) {
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.i(TAG, "decodeToPCM: decoder isEnd");
                            if (debugLogger != null) {
                                debugLogger.writeLine("decodeToPCM: decoder isEnd");
                            }
                            isDecodeEnd = true;
                        } else if (bufferInfo.presentationTimeUs >= 0) {
                            // 表示当前数据可以进行编码解码的，获取它的数据缓存
                            ByteBuffer buffer1 = outputBuffers[outputIndex];
                            // Only chunks with a non-negative time reach this point, so decoded
                            // audio from before startTime is released without being written.
                            buffer1.position(bufferInfo.offset);
                            final int size = bufferInfo.size;
                            // 确保缓存足够大
                            if (buffer == null || buffer.length < size) {
                                buffer = new byte[size * 2];
                            }
                            Log.i(TAG, "decodeToPCM: decode pcm size " + size //
                                    + " time " + bufferInfo.presentationTimeUs //
                                    + " flag " + bufferInfo.flags);
                            if (debugLogger != null) {
                                debugLogger.writeLine("decodeToPCM: decode pcm size " + size //
                                        + " time " + bufferInfo.presentationTimeUs //
                                        + " flag " + bufferInfo.flags);
                            }
                            buffer1.get(buffer, 0, size);
                            // 是否进行静音
                            if (config.keepAudio) {
                                Arrays.fill(buffer, (byte) 0);
                            }
                            // 进行相关音轨的混音
                            mixSoundAt(bufferInfo.presentationTimeUs, channelCount, buffer, size);
                            sizePcm += size;
                            // 对数据进行是否编码处理
                            if (channelCount >= 2) {
                                // 如果是多声道,将PCM数据转成单声道数据
                                if (chunkPCM == null
                                        || chunkPCM.length != size / channelCount) {
                                    // The mono array is reallocated only when the chunk size
                                    // changes; size / channelCount assumes the size divides
                                    // evenly.
                                    chunkPCM = new byte[size / channelCount];
                                }
                                // buffer表示原数据，chunkPCM表示单声道的数据
                                AudioEncoder.convertChannels(channelCount, 1, buffer, chunkPCM,
                                        size);
                                sizePcmmm += chunkPCM.length;
                                if (bufferedOutputStream != null) {
                                    try {
                                        // 将单声道数据写入文件中
                                        bufferedOutputStream.write(chunkPCM, 0, chunkPCM.length);
                                    } catch (IOException e) {
                                        Log.e(TAG, e + "");
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (bufferedOutputStream != null) {
                                    try {
                                        bufferedOutputStream.write(buffer, 0, size);
                                    } catch (IOException e) {
                                        Log.e(TAG, e + "");
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Progress is the chunk time over the trimmed length; for example,
                            // with start 2 s and end 12 s, a chunk at relative time 5,000,000 µs
                            // reports 0.5.
                            if (listener != null && listener.get() != null) {
                                float progress = (1.f * bufferInfo.presentationTimeUs)
                                        / (endTime - this.startTime);
                                listener.get().onProgress(PHASE_DECODE, progress);
                            }
                        }
                        // 释放缓存的空间
                        decoder.releaseOutputBuffer(outputIndex, false);
                    } else {
                        // Any status code other than a buffer index ends the drain phase.
                        // Try-again does nothing, buffers-changed refetches the output array, and
                        // a format change is only logged; control then returns to feeding input.
                        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // nothing to do
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // 输出的缓存切换,等于-3表示输出缓存块有了更新,必须重新取一遍输出缓存数组
                            outputBuffers = decoder.getOutputBuffers();
                        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // 输出格式发生改变
                            MediaFormat newFormat = decoder.getOutputFormat();
                            Log.i(TAG, "decode PCM format: " + newFormat);
                            if (debugLogger != null) {
                                debugLogger.writeLine("decode PCM format: " + newFormat);
                            }
                        }
                        // 暂无输出时回到输入循环
                        break;
                    }
                }
            }

            Log.i(TAG, "startEncode: sizePcmmm " + sizePcmmm + " sizePcm " + sizePcm);
            if (debugLogger != null) {
                debugLogger.writeLine("startEncode: sizePcmmm " + sizePcmmm + " sizePcm "
                        + sizePcm);
            }
            // 解码结束，解码器释放资源
            try {
                if (extractor != null) {
                    // An extractor must be release()d when it is no longer needed.
                    extractor.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "error while releasing videoExtractor", e);
            }
            try {
                // The decoder is stopped and released only after its end-of-stream buffer has been
                // drained.
                decoder.stop();
                decoder.release();
            } catch (Exception e) {
                Log.e(TAG, "error while releasing videoExtractor", e);
            }
            // 表示对文件流的关闭
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "startEncode: " + e.getMessage());
                    Log.i(TAG, e + "");
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "startEncode: " + e.getMessage());
                    Log.i(TAG, e + "");
                }
            }
            Log.i(TAG, "startEncode: decode cost " + (System.nanoTime() - costStart));

            costStart = System.nanoTime();
            // Resampling runs only when the source rate differs from the target, and encodePcmFile
            // then reads the resampled file; both branches send onEncodeStart right before
            // encoding.
            if (sampleRate != targetSampleRate) {
                // 实现音频的重采样
                if (debugLogger != null) {
                    debugLogger.writeLine("AudioEncoder.resample ...");
                }
                AudioEncoder.resample(sampleRate, targetSampleRate, tempPcmPath, tempResampledPath,
                        this);
                Log.i(TAG, "startEncode: resample cost " + (System.nanoTime() - costStart));
                // 调试信息
                if (debugLogger != null) {
                    debugLogger.writeLine(
                            "startEncode: resample cost " + (System.nanoTime() - costStart));
                    debugLogger.writeLine("startEncode: encoding ");
                    debugLogger.writeLine(
                            "startEncode: reSampled file length: " + new File(tempResampledPath)
                                    .length());
                }
                costStart = System.nanoTime();
                if (listener != null && listener.get() != null) {
                    listener.get().onEncodeStart();
                }
                // 重采样后的文件进行音频的编码
                encodePcmFile(tempResampledPath);
                // 编码结束输出相关日志
                Log.i(TAG, "startEncode: encode cost " + (System.nanoTime() - costStart));
            } else {
                costStart = System.nanoTime();
                if (listener != null && listener.get() != null) {
                    listener.get().onEncodeStart();
                }
                encodePcmFile(tempPcmPath);
                Log.i(TAG, "startEncode: encode cost " + (System.nanoTime() - costStart));
            }

            // 音频的合成结束之后就删除相关的文件
            File reSampledFile = new File(tempResampledPath);
            if (reSampledFile.exists()) {
                reSampledFile.delete();
            }

            if (file.exists()) {
                file.delete();
            }

            // release stops only the encoder; the muxer stays with whoever passed it in.
            release();
        }
    }

    /**
     * 功能描述：编码
     * @param pcmFilePath PCM文件的路径
     */
    private void encodePcmFile(String pcmFilePath) {
        // Reads the single-channel PCM file in 2048-byte chunks and hands each chunk to
        // offerToEncoder with the time at which it starts. The timestamp formula takes two bytes
        // per mono sample.
        FileInputStream in = null;
        BufferedInputStream stream = null;
        Log.i(TAG, "encode: startEncode: " + " start encode pcmFilePath " + pcmFilePath);
        try {
            in = new FileInputStream(pcmFilePath);
            stream = new BufferedInputStream(in);
            byte[] bytes = new byte[SMALL_BUFFER_SIZE * 2];
            int bytesRead = 0;
            long bytesHasRead = 0;
            long presentTime = 0;
            // 当前的文件格式是单声道的格式
            if (targetChannelCount >= 2) {
                // 目标为多声道时，先把单声道数据扩展为多声道
                byte[] chunkPCM = new byte[targetChannelCount * SMALL_BUFFER_SIZE * 2];
                while ((bytesRead = stream.read(bytes, 0, bytes.length ))
                        != -1) {
                    Log.i(TAG, "encode: bytesRead " + bytesRead + "  bytesHasRead " + bytesHasRead);
                    Log.i(TAG, "encode: presentTime " + presentTime);
                    if (debugLogger != null) {
                        debugLogger.writeLine(
                                "encode: bytesRead " + bytesRead + "  bytesHasRead "
                                        + bytesHasRead);
                        debugLogger.writeLine("encode: presentTime " + presentTime);
                    }
                    // 将单声道的数据转换为立体数据
                    AudioEncoder.convertChannels(1, targetChannelCount, bytes, chunkPCM, bytesRead);
                    // The expanded chunk holds bytesRead × targetChannelCount bytes, and its
                    // timestamp is the time of the mono bytes read before it.
                    offerToEncoder(chunkPCM, bytesRead * targetChannelCount, presentTime);

                    bytesHasRead = bytesHasRead + bytesRead;
                    // 计算当前采样帧之前的时间戳
                    long totalUs = (long) ((1000000L * (double) bytesHasRead / (2 * targetSampleRate)));
                    presentTime = totalUs;
                }
            } else {
                // 不大于两个声道，则默认为单声道的声道数量
                while ((bytesRead = stream.read(bytes, 0, bytes.length))
                        != -1) {
                    Log.i(TAG, "encode: bytesRead " + bytesRead + "  bytesHasRead " + bytesHasRead);
                    Log.i(TAG, "encode: presentTime " + presentTime);
                    if (debugLogger != null) {
                        debugLogger.writeLine(
                                "encode: bytesRead " + bytesRead + "  bytesHasRead "
                                        + bytesHasRead);
                        debugLogger.writeLine("encode: presentTime " + presentTime);
                    }

                    offerToEncoder(bytes, bytesRead, presentTime);


                    bytesHasRead = bytesHasRead + bytesRead;
                    // In the mono branch, AudioUtil.bytesToTime turns the running byte count into
                    // the next chunk's timestamp from the target rate and channel count.
                    presentTime = AudioUtil.bytesToTime(bytesHasRead, targetSampleRate, targetChannelCount);
                }
            }
            // An empty chunk ends the stream, so the encoder gives up the frames it still holds.
            offerToEncoder(bytes, 0, presentTime);
            Log.i(TAG, "encode: bytesHasRead " + bytesHasRead);
            File file = new File(pcmFilePath);
            long fileSize = file.length();
            Log.i(TAG, "encode: fileSize " + fileSize);
            if (debugLogger != null) {
                debugLogger.writeLine("encode: bytesHasRead " + bytesHasRead);
                debugLogger.writeLine("encode: fileSize " + fileSize);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "encode: FileNotFoundException " + e.getMessage());
            if (debugLogger != null) {
                debugLogger.writeLine("encode: FileNotFoundException " + e.getMessage());
            }
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "encode: IOException " + e.getMessage());
            if (debugLogger != null) {
                debugLogger.writeLine("encode: IOException " + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, whether the file could be opened or reading
            // failed partway through.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, e + "");
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, e + "");
                }
            }
        }
    }

    /**
     * 功能描述：音轨混合的方法
     * @param presentTimeUs 音轨当前的时间
     * @param originalChannelCount 原始声道的数量
     * @param buffer 缓存区
     * @param bufferSize 缓存区的大小
     */
    private void mixSoundAt(long presentTimeUs, int originalChannelCount, byte[] buffer,
            int bufferSize) {
        // Mixes sound data into the decoded chunk in place. On the first chunk of a sound, it
        // opens the sound's file and seeks to the byte position matching presentTimeUs; on later
        // chunks it reads on from where the last read ended. When the file is exhausted,
        // currentSound returns to null so the next chunk looks up a sound again.
        Log.i(TAG, "syncProgress: " + presentTimeUs);
        if (soundProvider != null && !soundProvider.isEmpty()) {
            if (currentSound == null) {
                // 获取混合的音频数据
                currentSound = soundProvider.getSoundAt(presentTimeUs);
                if (currentSound != null) {
                    try {
                        // A previously opened sound file is closed before the next one is opened
                        // over the same field.
                        if (soundFile != null) {
                            try {
                                soundFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.i(TAG, "syncProgress: " + e.getMessage());
                            }
                        }
                        soundFile = new RandomAccessFile(currentSound.path, "r");
                        long curAudioLongStartTime = currentSound.getStartTime(); // 当前音频开始配乐的时间节点
                        // The sound's own rate and channel count place the offset inside its file;
                        // the source track's fields stay for decodeToPcm's downmix and resample.
                        int sampleRate = currentSound.sampleRate;
                        int channelCount = currentSound.channels;
                        Log.i(TAG, "syncProgress: sampleRate " + sampleRate //
                                + " channelCount " + channelCount //
                                + " originalChannelCount " + originalChannelCount);
                        // The offset is the time elapsed since the sound starts, converted to
                        // bytes with the sound's own rate and channel count, plus
                        // currentSound.getLength().
                        long offset = AudioUtil.timeToBytes(presentTimeUs - curAudioLongStartTime,
                                sampleRate, channelCount) + currentSound.getLength();
                        long curAudioStreamTotalSize = 0;
                        try {
                            curAudioStreamTotalSize = soundFile.length();// 当前音频流的总长度
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, e + "");
                        }
                        // Seeking happens only when the offset lies inside the file; otherwise the
                        // sound is cleared and its file closed without mixing.
                        if (curAudioStreamTotalSize > 0 && curAudioStreamTotalSize > offset) {
                            try {
                                // 保证偏移是偶数，对齐到16位采样
                                if ((offset % 2) != 0) {
                                    // For example, an offset of 176401 becomes 176400.
                                    offset = offset - 1;
                                }
                                soundFile.seek(offset);
                                ensureMixBufferCapacity(bufferSize);
                                // Reads up to one chunk's worth of sound. A short first read is
                                // followed by one more read for the rest; if that second read
                                // reaches the end, the sound is closed but the bytes already read
                                // are still mixed. The mixed length equals the sound bytes read,
                                // so a short tail affects only the start of the chunk.
                                int bytesRead = soundFile.read(mixBuffer, 0, bufferSize);
                                // Reading at the end of the file clears the sound and closes the
                                // file, leaving this chunk unmixed.
                                if (bytesRead < 0) {
                                    currentSound = null;
                                    try {
                                        soundFile.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e(TAG, e + "");
                                    }
                                } else if (bytesRead < bufferSize) {
                                    // 读取下一段音频数据
                                    int remain = soundFile.read(mixBuffer, bytesRead,
                                            bufferSize - bytesRead);
                                    if (remain < 0) {
                                        currentSound = null;
                                        try {
                                            soundFile.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Log.e(TAG, e + "");
                                        }
                                        AudioUtil.mix(buffer, bytesRead, mixBuffer, bytesRead, gain);
                                    } else {
                                        AudioUtil.mix(buffer, bytesRead + remain, mixBuffer,
                                                bytesRead + remain, gain);
                                    }
                                } else {
                                    AudioUtil.mix(buffer, bytesRead, mixBuffer, bytesRead, gain);
                                }
                            } catch (IOException e) {
                                Log.i(TAG, "syncProgress: curAudioStream.skip " + offset
                                        + " exception");
                                e.printStackTrace();
                                Log.e(TAG, e + "");
                            }
                        } else {
                            currentSound = null;
                            try {
                                soundFile.close();
                                soundFile = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, e + "");
                            }
                        }
                    } catch (FileNotFoundException e) {
                        Log.i(TAG, "syncProgress: FileNotFoundException " + currentSound.path);
                        e.printStackTrace();
                        // No sound is open, so the next chunk looks the sound up again.
                        currentSound = null;
                    }
                }
            } else {
                // The sound is already open here, so reading continues right after the bytes the
                // previous chunk consumed, with the same end-of-file handling as the first read.
                ensureMixBufferCapacity(bufferSize);
                try {
                    int bytesRead = soundFile.read(mixBuffer, 0, bufferSize);
                    if (bytesRead < 0) {
                        currentSound = null;
                        try {
                            soundFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, e + "");
                        }
                    } else if (bytesRead < bufferSize) {
                        int remain = soundFile.read(mixBuffer, bytesRead, bufferSize - bytesRead);
                        if (remain < 0) {
                            currentSound = null;
                            try {
                                soundFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, e + "");
                            }
                            AudioUtil.mix(buffer, bytesRead, mixBuffer, bytesRead, gain);
                        } else {
                            AudioUtil.mix(buffer, bytesRead + remain, mixBuffer,
                                    bytesRead + remain, gain);
                        }
                    } else {
                        AudioUtil.mix(buffer, bytesRead, mixBuffer, bytesRead, gain);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, e + "");
                }
            }
        }
    }

    /**
     * 功能描述：添加缓冲区容纳大小
     * @param capacity 缓冲区的大小
     */
    private void ensureBufferCapacity(int capacity) {
        // Grows only, and never shrinks; old contents are not kept when a new array is allocated.
        if (scratch == null || scratch.length < capacity) {
            scratch = new byte[capacity];
        }
    }

    /**
     * 功能描述：添加混合缓冲区容纳的大小
     * @param capacity 混合缓冲区的的大小
     */
    private void ensureMixBufferCapacity(int capacity) {
        // Same grow-only rule as ensureBufferCapacity, applied to the sound read buffer.
        if (mixBuffer == null || mixBuffer.length < capacity) {
            mixBuffer = new byte[capacity];
        }
    }

    /**
     * Queues one PCM chunk, then drains all encoder output that is ready. All of that output but
     * the codec config is joined into one muxer sample with this chunk's timestamp. An empty chunk
     * ends the stream. If no input buffer frees up after 11 tries, the chunk is dropped.
     */
    private void offerToEncoder(byte[] input, int inputSize, long presentationTimeUs) {
        // Without an encoder the chunk is ignored.
        if (encoder != null) {
            int tries = 0;
            // One first attempt plus up to 10 retries, each waiting up to TIMEOUT_US; if all 11
            // fail, the chunk is silently dropped.
            int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            while (inputIndex < 0 && tries < 10) {
                inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                tries++;
            }
            // 进行编码，
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = encoderInputBuffers[inputIndex];
                // put fails with BufferOverflowException if inputSize exceeds the codec buffer's
                // capacity; for example, a stereo chunk from encodePcmFile is 4096 bytes.
                inputBuffer.clear();
                inputBuffer.put(input, 0, inputSize);
                Log.i(TAG, "offerEncoder: " + inputSize + " time " + presentationTimeUs);
                if (debugLogger != null) {
                    debugLogger.writeLine("offerEncoder: " + inputSize + " time "
                            + presentationTimeUs);
                }
                // 将PCM数据送入编码器
                encoder.queueInputBuffer(inputIndex, 0, inputSize, presentationTimeUs,
                        inputSize == 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // 取出编码后的数据
                MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
                // After one first dequeue, the loop retries up to 10 more times while the result
                // is a status code; the output-format change is handled only inside this loop.
                int outputBufferIndex = encoder.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_US);
                int outputTries = 0;
                while (outputBufferIndex < 0 && outputTries < 10) {
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // 编码输出格式发生改变,通知需要改变文件格式
                        if (muxer != null) {
                            // The track is added only on the first format change, using the
                            // encoder's actual output format rather than the one passed to
                            // configure.
                            if (trackIndex < 0) {
                                // 用编码器的输出格式添加音轨
                                MediaFormat newFormat = encoder.getOutputFormat();
                                if (!muxerStarted) {
                                    // 获取混合器的状态
                                    if (muxerState != null) {
                                        Log.i(TAG, "offerEncoder: muxerState try to lock");
                                        synchronized (muxerState) {
                                            // Same monitor handshake as in extractAndMux. If flag
                                            // two is set, this thread starts the muxer and wakes
                                            // the others; otherwise it waits, then starts the
                                            // muxer only if flag one is still unset. An
                                            // interrupted wait is logged and the method goes on.
                                            if (muxerState.isFlagTwo()) {
                                                Log.i(TAG, "offerEncoder: muxerState addTrack");
                                                trackIndex = muxer.addTrack(newFormat);
                                                muxerState.setFlagThree();
                                                muxer.start();
                                                muxerState.setFlagOne();
                                                Log.i(TAG,
                                                        "offerEncoder: "
                                                                + "muxerState setStarted");
                                                muxerState.notifyAll();
                                                muxerStarted = true;
                                            } else {
                                                Log.i(TAG, "offerEncoder: muxerState addTrack");
                                                trackIndex = muxer.addTrack(newFormat);
                                                muxerState.setFlagThree();
                                                try {
                                                    Log.i(TAG, "offerEncoder:"+ " "
                                                            + "muxerState wait");
                                                    muxerState.wait();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                    Log.e(TAG, e + "");
                                                }
                                                if (!muxerState.isFlagOne()) {
                                                    muxer.start();
                                                    muxerState.setFlagOne();
                                                    Log.i(TAG,
                                                            "offerEncoder:"
                                                                    + " "
                                                                    +
                                                                    "muxerState setStarted");
                                                }
                                                muxerStarted = true;
                                            }
                                        }
                                    } else {
                                        // Without shared state, the track is added and the muxer
                                        // started directly.
                                        trackIndex = muxer.addTrack(newFormat);
                                        muxer.start();
                                        muxerStarted = true;
                                    }
                                }
                                Log.i(TAG, "offerEncoder: audioFormat " + newFormat);
                            }
                        }
                    }
                    outputBufferIndex = encoder.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_US);
                    outputTries++;
                }
                // 编码完成之后的输出
                int encodedDataSize = 0;
                // The buffer holds at least SMALL_BUFFER_SIZE × channels × 4 bytes, for example
                // 8192 bytes for stereo.
                if (encodedBuffer == null
                        || encodedBuffer.capacity() < SMALL_BUFFER_SIZE * targetChannelCount * 2
                        * 2) {
                    encodedBuffer =
                            ByteBuffer.allocateDirect(SMALL_BUFFER_SIZE * targetChannelCount * 2
                                    * 2);
                }
                encodedBuffer.position(0);
                // Drains every frame that is ready, stopping at the first status code such as
                // try-again.
                while (outputBufferIndex >= 0) {
                    Log.i(TAG, "encodeToAAC: decode aac size " + outputBufferInfo.size //
                            + " time " + outputBufferInfo.presentationTimeUs);
                    if (debugLogger != null) {
                        debugLogger.writeLine("encodeToAAC: decode aac size " + outputBufferInfo.size
                                + " time " + outputBufferInfo.presentationTimeUs);
                    }
                    if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config came with the output format the track was added with;
                        // it is no audio sample.
                        encoder.releaseOutputBuffer(outputBufferIndex, false);
                        outputBufferIndex = encoder.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_US);
                        continue;
                    }
                    final int encodedDataLen = outputBufferInfo.size;
                    // 获取编码器的输出缓冲区
                    final ByteBuffer encodedData = encoderOutputBuffers[outputBufferIndex];
                    encodedData.position(outputBufferInfo.offset);
                    ensureBufferCapacity(encodedDataLen);
                    encodedData.get(scratch, 0, encodedDataLen);

                    // When the remaining space is not larger than the new frame, the old data plus
                    // the frame go into a temp array, capacity doubles and the temp array is put
                    // back. For example, capacity 8192 with 7000 bytes held and 1500 new gives
                    // temp 8500 and capacity 16384.
                    if ((encodedBuffer.capacity() - encodedDataSize) <= encodedDataLen) {
                        byte[] temp = new byte[encodedDataSize + encodedDataLen];
                        encodedBuffer.position(0);
                        encodedBuffer.get(temp, 0, encodedDataSize);
                        System.arraycopy(scratch, 0, temp, encodedDataSize, encodedDataLen);
                        encodedBuffer =
                                ByteBuffer.allocateDirect(encodedBuffer.capacity() * 2);
                        encodedBuffer.put(temp, 0, encodedDataSize + encodedDataLen);
                    } else {
                        encodedBuffer.put(scratch, 0, encodedDataLen);
                    }
                    encodedDataSize = encodedDataSize + encodedDataLen;
                    // The position is kept at the end of the joined data, so the next put appends.
                    encodedBuffer.position(encodedDataSize);

                    encoder.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = encoder.dequeueOutputBuffer(outputBufferInfo, TIMEOUT_US);
                }
                // 写入已经编码的数据
                encodedBuffer.position(0);
                bufferInfo.set(0, encodedDataSize, presentationTimeUs, 0);
                Log.i(TAG, "writeSampleData: " + bufferInfo.presentationTimeUs + "  "
                        + bufferInfo.size);
                if (debugLogger != null) {
                    debugLogger.writeLine(
                            "writeSampleData: " + bufferInfo.presentationTimeUs + "  "
                                    + bufferInfo.size);
                }
                // Nothing is written while no frame has come out; the encoder reports its output
                // format, and the track is added, before its first frame.
                if (encodedDataSize > 0) {
                    muxer.writeSampleData(trackIndex, encodedBuffer, bufferInfo);
                }
            }
        }
    }

    /**
     * 功能描述：释放相应申请的编码资源
     */
    public void release() {
        // Stops and releases the encoder, then sets it to null, so a second call does nothing and
        // later offerToEncoder calls are ignored. Failures are logged rather than thrown, and the
        // muxer and temp files are not touched here.
        Log.i(TAG, "release: ");
        if (debugLogger != null) {
            debugLogger.writeLine("release: ");
        }
        try {
            // 释放编码器资源
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "release: " + e.getMessage());
        }
    }
}
