/*
 * Brings the audio track of a clip's source file into a MediaMuxer that other writers share,
 * either by copying the compressed samples or by decoding, mixing and re-encoding them. run first
 * calls openSource, which picks the audio track and decides whether conversion is needed. Without
 * conversion, muxSamples copies the samples from startTime on and rebases their timestamps. With
 * conversion, decodeAndEncode decodes to a temporary PCM file while mixBackground blends in any
 * background sound, resamples that file when the rates differ, and passes it to encodePcmFile,
 * which feeds encodeChunk one block at a time. Both paths coordinate the muxer start through the
 * shared TaskState lock, and progress goes to a weakly held EncodeCallback.
 */
package com.sohu.videoedit.audio.encode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.sohu.videoedit.audio.AudioEncoder;
import com.sohu.videoedit.audio.AudioUtils;
import com.sohu.videoedit.audio.CodecSelector;
import com.sohu.videoedit.audio.EncodeSession;
import com.sohu.videoedit.audio.TaskState;
import com.sohu.videoedit.model.ClipConfig;
import com.sohu.videoedit.model.SoundTrack;
import com.sohu.videoedit.data.entities.SoundData;
import com.sohu.videoedit.utils.DebugLogger;
import com.sohu.videoedit.utils.FileUtils3;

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
import java.util.Arrays;
import java.util.Random;

/**
 * Per-run state lives in unsynchronized mutable fields: the extractor, the encoder and its
 * buffers, the open background file and scratch arrays. One instance therefore serves a single run
 * on one thread. It implements EncodeSession.ProgressListener so that AudioEncoder.resample can
 * report progress back to it.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioEncodeRunnable implements EncodeSession.ProgressListener, Runnable {

    private static final String TAG = "AudioEncodeRunnable";

    /**
     * Passed to every dequeue call on the decoder and the encoder. encodeChunk retries up to ten
     * more times, so it can wait about 11 × 10 ms = 110 ms for an input buffer before giving up.
     */
    private static final int TIMEOUT_US = 10000; // 10[msec]

    /**
     * The source track's channel count, read in openSource. decodeAndEncode uses it to decide
     * whether to downmix, and passes it to mixBackground.
     */
    private int channelCount;

    /**
     * The source track's sample rate. If it differs from targetSampleRate, decodeAndEncode
     * resamples the PCM file before encoding and skips the copy-only path.
     */
    private int sampleRate;

    /**
     * Taken from config.width in the constructor. It sets the encoder's output rate and bit rate,
     * is the resample target, and is the rate used to turn byte counts into timestamps in
     * encodePcmFile.
     */
    private int targetSampleRate;

    /**
     * Taken from config.height. It sets the encoder's channel count, how far encodePcmFile expands
     * the mono PCM, and the starting size of the output accumulation buffer.
     */
    private int targetChannelCount;

    /**
     * In microseconds, because it is compared with MediaExtractor sample times. Negative values
     * are clamped to 0. Every written timestamp is this far before the sample's own time, so
     * output begins near zero.
     */
    private long startTime;

    /**
     * A value of 0 means no end limit, since both read loops test endTime only when it is
     * positive. A negative value is clamped to 0 and so also means no limit.
     */
    private long endTime;

    /**
     * pcmFilePath receives the decoded mono PCM. resampledPcmFilePath is written only when the
     * rates differ. Both are deleted once encoding finishes.
     */
    private String pcmFilePath;
    private String resampledPcmFilePath;

    private MediaExtractor extractor;
    private MediaCodec encoder;

    private MediaMuxer muxer;
    /**
     * Set after this object has gone through the muxer start step. encodeChunk checks it so that
     * the format-change branch does not add or start the track a second time.
     */
    private boolean muxerStarted = false;

    /**
     * Shared with the muxer's other writers as both a monitor lock and a wait/notify signal. When
     * null, this object adds its track and starts the muxer on its own.
     */
    private TaskState muxerState;

    /**
     * Optional debug sink. Every use is guarded by a null check, so a null logger only silences
     * these messages.
     */
    private DebugLogger logger;

    /**
     * Set as KEY_AAC_PROFILE on the encoder format. The two factors keep their defaults of 4 and 2
     * unless setupEncoder finds the target values in AudioEncoder's tables.
     */
    private int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    private int sampleRateFactor = 4;
    private int channelFactor = 2;

    // for audio extractor and muxing
    MediaFormat audioFormat = null;
    /**
     * Stays -1 until a track has been added. encodeChunk adds the encoder's track only while the
     * index is still negative. The bufferInfo field is reused for every write encodeChunk makes.
     */
    int muxerTrackIndex = -1;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    // for encoding
    private ByteBuffer[] encoderInputBuffers;
    /**
     * Fetched once, right after encoder.start(). encodeChunk indexes these arrays with the indices
     * that the dequeue calls return.
     */
    private ByteBuffer[] encoderOutputBuffers;

    // temp buffers
    private byte[] tempBuffer;
    /**
     * A direct buffer that gathers every frame drained in one encodeChunk call, so they are
     * written as a single sample. tempBuffer is scratch space shared by muxSamples, where it holds
     * zero bytes for keepAudio, and by encodeChunk, where it is a staging copy.
     */
    ByteBuffer outputBuffer;

    /**
     * The index of the last audio track found by openSource. Every audio track stays selected on
     * the extractor.
     */
    private int audioTrackIndex;

    private ClipConfig config;

    /**
     * The background sounds to mix. When it is null or empty, mixBackground returns at once, and
     * conversion is skipped if the format already matches.
     */
    private SoundTrack soundProvider;

    /**
     * False only when the source rate and channel count equal the targets and there is no
     * background sound. In that case the compressed samples are muxed without being decoded.
     */
    private boolean needsConversion = false;

    /**
     * encoder callback
     */
    public interface EncodeCallback {

        /**
         * Called just before encodePcmFile starts, which is after decoding and after any
         * resampling.
         */
        void onEncodeStarted();

        /**
         * Called by run before setupEncoder and decodeAndEncode, and only when conversion is
         * needed.
         */
        void onDecodeFinished();

        /**
         * stage is STAGE_DECODE, with progress derived from decoded timestamps, or STAGE_ENCODE,
         * with progress forwarded from resampling.
         */
        void onEncodeProgress(int stage, float progress);
    }

    /**
     * Holding the callback weakly keeps this runnable from keeping it alive. Each notification
     * calls get() again and is skipped once the callback is gone.
     */
    private WeakReference<EncodeCallback> callbackRef;

    /**
     * Reported from decodeAndEncode's output loop, once per written PCM buffer.
     */
    public static final int STAGE_DECODE = 0;

    /**
     * Reported by onProgress, which AudioEncoder.resample calls on this object.
     */
    public static final int STAGE_ENCODE = 1;

    /**
     * Sets up the times, the targets and two temporary file paths. No media object is opened until
     * run, so the muxer must still accept addTrack when run starts.
     */
    public AudioEncodeRunnable(ClipConfig config, MediaMuxer muxer,
            TaskState state, EncodeCallback callback) {
        this.config = config;
        this.targetSampleRate = config.width;
        this.targetChannelCount = config.height;
        this.startTime = config.startTime;
        this.endTime = config.endTime;
        if (startTime < 0) {
            startTime = 0L;
        }
        if (endTime < 0) {
            endTime = 0L;
        }
        this.soundProvider = config.soundTrack;
        // Two values from one generator, seeded with the clock, give the names for the decoded PCM
        // temp file and the resampled PCM temp file.
        Random random = new Random(System.nanoTime());
        pcmFilePath = FileUtils3.createTempFile(String.valueOf(random.nextInt()))
                .getAbsolutePath();
        resampledPcmFilePath = FileUtils3.createTempFile(String.valueOf(random.nextInt()))
                .getAbsolutePath();
        Log.i(TAG, "AudioEncodeRunnable: tempPCMFilePath " + pcmFilePath);
        Log.i(TAG, "AudioEncodeRunnable: tempReSampledPCMFilePath " + resampledPcmFilePath);
        this.muxer = muxer;
        this.muxerStarted = false;
        this.muxerState = state;
        if (callback != null) {
            callbackRef = new WeakReference<>(callback);
        }
    }

    /**
     * openSource must run first, because it sets audioFormat, mimeType, the source rate and
     * channel count, and needsConversion. setupEncoder must come before decodeAndEncode, because
     * encodeChunk does nothing while encoder is null.
     */
    @Override
    public void run() {
        openSource();
        if (needsConversion) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onDecodeFinished();
            }
            setupEncoder();
            decodeAndEncode();
        } else {
            muxSamples();
        }
    }

    /**
     * Receives resample progress from AudioEncoder.resample and passes it on as the STAGE_ENCODE
     * stage.
     */
    @Override
    public void onProgress(float progress) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onEncodeProgress(STAGE_ENCODE, progress);
        }
    }

    /**
     * If setDataSource throws, the error is only printed and track scanning goes on with the
     * extractor as it is. Audio tracks are selected and all other tracks are unselected.
     */
    private void openSource() {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(config.sourcePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // If several tracks are audio, each one is selected and the last one found sets
            // audioFormat, mimeType, sampleRate and channelCount.
            if (mime.startsWith("audio/")) {
                audioFormat = format;
                audioTrackIndex = i;
                mimeType = mime;
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                extractor.selectTrack(i);
            } else {
                extractor.unselectTrack(i);
            }
        }
        // For example, a 44100 Hz stereo source with a target of width 44100 and height 2 and no
        // background sound is copied as it is. A source at 48000 Hz, or any background sound,
        // forces decoding and re-encoding.
        if (sampleRate == config.width && channelCount == config.height
                && (soundProvider == null || soundProvider.isEmpty())) {
            needsConversion = false;
        } else {
            needsConversion = true;
        }

        if (logger != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(audioFormat).append('\n')
                    .append(" targetSampleRate ").append(config.width)
                    .append(" targetChannelCount ").append(config.height);
            logger.log(builder.toString());
        }
    }

    /**
     * The source track's MIME type. It is used both to create the decoder and to choose and
     * configure the encoder, so the output uses the same format as the input.
     */
    private String mimeType;

    /**
     * The mix level handed to every AudioUtils.mixPcm call in mixBackground.
     */
    private float volume = 0.5F;

    /**
     * Builds and starts an encoder for the target rate and channel count. Without an encoder for
     * mimeType it throws, which ends run before any decoding. An IOException from creation is only
     * printed, which leaves encoder null.
     */
    private void setupEncoder() {
        if (AudioEncoder.SAMPLE_RATE_INDEX.containsKey(targetSampleRate)) {
            sampleRateFactor = AudioEncoder.SAMPLE_RATE_INDEX.get(targetSampleRate);
        }
        if (AudioEncoder.SAMPLE_RATE_INDEX.containsKey(targetChannelCount)) {
            channelFactor = AudioEncoder.CHANNEL_CONFIGS.get(targetChannelCount);
        }
        MediaCodecInfo codecInfo = CodecSelector.findEncoder(mimeType);
        if (codecInfo == null) {
            throw new RuntimeException("no encoder for " + mimeType);
        }
        try {
            if (logger != null) {
                StringBuilder builder = new StringBuilder();
                builder.append(" codecName ").append(codecInfo.getName());
                logger.log(builder.toString());
            }

            encoder = MediaCodec.createByCodecName(codecInfo.getName());
            if (encoder == null) {
                throw new RuntimeException("audio encoder create failed for " + mimeType);
            }
            // The bit rate is 16 bits per second for each unit of the target rate, so 44100 Hz
            // gives 705,600 bps. The maximum input size of 8192 bytes holds encodePcmFile's
            // 2048-byte mono blocks expanded to as many as 4 channels.
            MediaFormat encoderOutputAudioFormat = MediaFormat.createAudioFormat(mimeType,
                    targetSampleRate,
                    targetChannelCount);
            encoderOutputAudioFormat.setInteger(
                    MediaFormat.KEY_AAC_PROFILE, aacProfile);
            encoderOutputAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                    targetSampleRate * 16);
            encoderOutputAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
            encoder.configure(encoderOutputAudioFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            encoderInputBuffers = encoder.getInputBuffers();
            encoderOutputBuffers = encoder.getOutputBuffers();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies compressed samples without decoding them. The muxer start must be coordinated first,
     * because MediaMuxer accepts addTrack only before start, and start only once.
     */
    private void muxSamples() {
        if (muxerState != null) {
            Log.i(TAG, "startExtractAndMux: muxerState try to lock");
            if (logger != null) {
                logger.log("startExtractAndMux: muxerState try to lock");
            }
            // While holding the shared lock, if isFinished() reports true, this side adds its
            // track, calls fail(), starts the muxer, calls cancel(), and wakes every thread
            // waiting on the lock.
            synchronized (muxerState) {
                if (muxerState.isFinished()) {
                    Log.i(TAG, "startExtractAndMux: muxerState addTrack");
                    if (logger != null) {
                        logger.log("startExtractAndMux: muxerState addTrack");
                    }
                    muxerTrackIndex = muxer.addTrack(audioFormat);
                    muxerState.fail();
                    muxer.start();
                    muxerState.cancel();
                    Log.i(TAG, "startExtractAndMux: muxerState setStarted");
                    if (logger != null) {
                        logger.log("startExtractAndMux: muxerState setStarted");
                    }
                    muxerState.notifyAll();
                    muxerStarted = true;
                } else {
                    Log.i(TAG, "startExtractAndMux: muxerState addTrack");
                    if (logger != null) {
                        logger.log("startExtractAndMux: muxerState addTrack");
                    }
                    muxerTrackIndex = muxer.addTrack(audioFormat);
                    muxerState.fail();
                    try {
                        Log.i(TAG, "startExtractAndMux: muxerState wait");
                        if (logger != null) {
                            logger.log("startExtractAndMux: muxerState wait");
                        }
                        muxerState.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag that catching InterruptedException cleared.
                        // The copy then goes on regardless.
                        Thread.currentThread().interrupt();
                    }
                    if (!muxerState.isCancelled()) {
                        muxer.start();
                        muxerState.cancel();
                        Log.i(TAG, "startExtractAndMux: muxerState setStarted");
                        if (logger != null) {
                            logger.log("startExtractAndMux: muxerState setStarted");
                        }
                    }
                    muxerStarted = true;
                }
            }
        } else {
            // With no shared state, this object is the muxer's only coordinator, so it adds its
            // track and starts the muxer straight away.
            muxerTrackIndex = muxer.addTrack(audioFormat);
            muxer.start();
            muxerStarted = true;
        }
        // A seek to the closest sync sample can land before startTime. The loop below skips those
        // earlier samples instead of writing them.
        extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // One megabyte is used as the read buffer for each compressed sample.
        ByteBuffer inputBuffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean endOfStream = false;
        while (!endOfStream) {
            int sampleSize = extractor.readSampleData(inputBuffer, 0);
            long presentationTimeUs = extractor.getSampleTime();
            // A negative size means the extractor has run out of data. A sample past a positive
            // endTime also stops the copy, so the sample at exactly endTime is still written.
            if (sampleSize < 0 || (endTime > 0 && presentationTimeUs > endTime)) {
                break;
            } else if (presentationTimeUs < startTime) {
                if (logger != null) {
                    logger.log("sampleTime < startTime sampleTime " + presentationTimeUs
                            + " start " + startTime);
                }
                endOfStream = !extractor.advance();
                continue;
            }

            bufferInfo.offset = 0;
            bufferInfo.size = sampleSize;
            // The timestamp is rebased to the clip start. With startTime 3,000,000 µs, a sample at
            // 3,040,000 µs is written at 40,000 µs.
            bufferInfo.presentationTimeUs = presentationTimeUs - startTime;
            bufferInfo.flags = 0;
            Log.i(TAG, "startExtractAndMux: writeSampleData " + muxerTrackIndex
                    + " " + bufferInfo.presentationTimeUs + " " + bufferInfo.flags);
            if (logger != null) {
                logger.log("startExtractAndMux: writeSampleData " + muxerTrackIndex
                        + " presentationTimeUs " + bufferInfo.presentationTimeUs
                        + " " + bufferInfo.flags);
            }

            // With keepAudio set, each sample's bytes are overwritten with zeros from tempBuffer
            // before the write. The sample size and timestamp stay as they were.
            if (config.keepAudio) {
                if (tempBuffer == null || tempBuffer.length < sampleSize) {
                    tempBuffer = new byte[sampleSize];
                    Arrays.fill(tempBuffer, (byte) 0);
                }
                inputBuffer.position(0);
                inputBuffer.put(tempBuffer, 0, sampleSize);
            }

            muxer.writeSampleData(muxerTrackIndex, inputBuffer, bufferInfo);

            endOfStream = !extractor.advance();
        }
        Log.i(TAG, "startExtractAndMux: end ");
        if (logger != null) {
            logger.log("startExtractAndMux: end ");
        }
    }

    /**
     * Decodes the source from startTime to endTime into a mono PCM file, mixing in background
     * sound on the way. It then resamples if needed, encodes the file through encodeChunk, and
     * finally removes the temporary files and releases the encoder.
     */
    private void decodeAndEncode() {
        long start = System.nanoTime();
        boolean voiceEncodeOK = false;
        MediaCodec audioDecoder = null;
        // If the decoder cannot be created, the whole body is skipped and nothing is written for
        // this path.
        try {
            audioDecoder = MediaCodec.createDecoderByType(mimeType);
            audioDecoder.configure(audioFormat, null, null, 0);
            audioDecoder.start();
            voiceEncodeOK = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (voiceEncodeOK) {
            boolean end;
            ByteBuffer[] decoderInputBuffers = audioDecoder.getInputBuffers();
            ByteBuffer[] decoderOutputBuffers = audioDecoder.getOutputBuffers();
            // Samples before startTime are decoded with a negative relative timestamp, so the
            // decoder starts on the sync sample. Their output is not written, as muxSamples skips
            // them.
            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            end = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] sampleBuffer = null;
            long sizePcm = 0;
            byte[] resultBuffer = null;
            long sizePcmmm = 0;

            // The temporary file is recreated empty. If opening the streams fails, bos stays null,
            // and the downmix branch below skips its writes.
            File file = new File(pcmFilePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
            } catch (IOException e) {
                Log.i(TAG, "startEncode: e " + e.getMessage());
                e.printStackTrace();
            }
            // The decoder's input and output are handled in turns: each outer pass queues input
            // until no buffer is free, then takes output until none is ready.
            boolean isDecoderEnd = false;
            while (!end && !isDecoderEnd) {
                // feed the decoder until no input buffer is free
                while (!end) {
                    int inputIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex < 0) {
                        break;
                    }
                    ByteBuffer inputBuffer = decoderInputBuffers[inputIndex];
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    long presentationTimeUs = extractor.getSampleTime();
                    int sampleFlags = extractor.getSampleFlags();
                    // When the data ends or a sample passes a positive endTime, an empty buffer
                    // flagged BUFFER_FLAG_END_OF_STREAM is queued so the decoder can mark its
                    // final output.
                    if (sampleSize < 0 || (endTime > 0 && presentationTimeUs > endTime)) {
                        Log.i(TAG, "decodeToPCM: audioDecoder.queueInputBuffer end");
                        if (logger != null) {
                            logger.log("decodeToPCM: audioDecoder.queueInputBuffer end"
                                    + " sampleTime " + presentationTimeUs);
                        }
                        audioDecoder.queueInputBuffer(inputIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        end = true;
                        break;
                    } else {
                        Log.i(TAG, "decodeToPCM: audioDecoder.queueInputBuffer " + "sampleTime "
                                + presentationTimeUs + " sampleSize " + sampleSize);
                        if (logger != null) {
                            logger.log("decodeToPCM: audioDecoder.queueInputBuffer "
                                    + "sampleTime " + presentationTimeUs
                                    + " sampleSize " + sampleSize
                                    + " start " + startTime);
                        }
                        audioDecoder.queueInputBuffer(inputIndex, 0, sampleSize,
                                presentationTimeUs - startTime, sampleFlags);
                        end = !extractor.advance();
                    }
                }

                // drain decoded pcm until no output is ready
                while (!isDecoderEnd) {
                    int outIndex = audioDecoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    Log.i(TAG, "decodeToPCM: audioDecoder.dequeueOutputBuffer " + outIndex);
                    // A negative index is a status, not a buffer. INFO_OUTPUT_BUFFERS_CHANGED
                    // replaces the cached output array. Every status then leaves this inner loop,
                    // so input is fed again.
                    if (outIndex < 0) {
                        switch (outIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                decoderOutputBuffers = audioDecoder
                                        .getOutputBuffers();
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                MediaFormat format = audioDecoder.getOutputFormat();
                                Log.i(TAG, "decode PCM format: " + format);
                                if (logger != null) {
                                    logger.log("decode PCM format: " + format);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // The end-of-stream output buffer is only released. Its bytes are not mixed or
                    // written.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.i(TAG, "decodeToPCM: decoder isEnd");
                        if (logger != null) {
                            logger.log("decodeToPCM: decoder isEnd");
                        }
                        isDecoderEnd = true;
                    } else if (info.presentationTimeUs >= 0) {
                        ByteBuffer sampleBufferByteBuffer = decoderOutputBuffers[outIndex];
                        sampleBufferByteBuffer.position(info.offset);
                        int size = info.size;
                        // The array is allocated at twice the size it needs, so slightly larger
                        // later outputs can reuse it. For example, a 4096-byte output gives an
                        // 8192-byte array.
                        if (sampleBuffer == null || sampleBuffer.length < size) {
                            sampleBuffer = new byte[size * 2];
                        }
                        Log.i(TAG, "decodeToPCM: decode pcm size " + size + " time "
                                + info.presentationTimeUs + " flag " + info.flags);
                        if (logger != null) {
                            logger.log("decodeToPCM: decode pcm size " + size
                                    + " time " + info.presentationTimeUs
                                    + " flag " + info.flags);
                        }
                        sampleBufferByteBuffer.get(sampleBuffer, 0, size);
                        // With keepAudio set, the decoded source audio is turned into silence
                        // before mixBackground runs, so only the background sound is left in what
                        // is written.
                        if (config.keepAudio) {
                            Arrays.fill(sampleBuffer, (byte) 0);
                        }
                        // mix the background sound into the decoded pcm
                        mixBackground(info.presentationTimeUs, channelCount,
                                sampleBuffer, size);
                        // sizePcm counts decoded bytes and sizePcmmm counts downmixed bytes; both
                        // appear only in the log after decoding.
                        sizePcm += size;
                        // A source with two or more channels is downmixed to one before writing.
                        // Stereo output of 4096 bytes becomes 2048 bytes. resultBuffer is
                        // reallocated whenever its length differs, because its full length is what
                        // gets written.
                        if (channelCount >= 2) {
                            // downmix to mono before writing
                            if (resultBuffer == null
                                    || resultBuffer.length != size / channelCount) {
                                resultBuffer = new byte[size / channelCount];
                            }
                            AudioEncoder.convertChannels(channelCount, 1, sampleBuffer,
                                    resultBuffer, size);
                            sizePcmmm += resultBuffer.length;
                            if (bos != null) {
                                try {
                                    bos.write(resultBuffer, 0, resultBuffer.length);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A one-channel source is written exactly as it was decoded, so the
                            // file holds single-channel PCM either way.
                            try {
                                bos.write(sampleBuffer, 0, size);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Progress is the rebased time divided by the clip length. With startTime
                        // 2,000,000 µs and endTime 12,000,000 µs, output at 5,000,000 µs reports
                        // 0.5.
                        if (callbackRef != null && callbackRef.get() != null) {
                            float progress = 1.0f * info.presentationTimeUs
                                    / (endTime - startTime);
                            callbackRef.get().onEncodeProgress(STAGE_DECODE, progress);
                        }
                    }
                    // Every real buffer index is released, the end-of-stream buffer included, so
                    // the decoder gets its buffer back.
                    audioDecoder.releaseOutputBuffer(outIndex, false);
                }
            }
            Log.i(TAG, "startEncode: sizePcmmm " + sizePcmmm + " sizePcm " + sizePcm);
            if (logger != null) {
                logger.log("startEncode: sizePcmmm " + sizePcmmm + " sizePcm " + sizePcm);
            }
            // The extractor is released here because nothing reads from it after decoding.
            try {
                if (extractor != null) {
                    extractor.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "error while releasing videoExtractor", e);
            }
            if (audioDecoder != null) {
                try {
                    audioDecoder.stop();
                    audioDecoder.release();
                } catch (Exception e) {
                    Log.e(TAG, "error while releasing videoExtractor", e);
                }
            }
            // Flushing and closing have to happen before resampling or encoding reads the file.
            // Otherwise bytes still held by BufferedOutputStream would be missing from it.
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            long decodeEnd = System.nanoTime();
            Log.i(TAG, "startEncode: decode cost " + (decodeEnd - start));
            start = System.nanoTime();
            // sampleRate is the source track's rate. Only when it differs is the PCM resampled into
            // resampledPcmFilePath, with this object receiving resample progress through onProgress.
            if (sampleRate != targetSampleRate) {
                if (logger != null) {
                    logger.log("AudioEncoder.resample ...");
                }
                AudioEncoder.resample(sampleRate, targetSampleRate,
                        pcmFilePath, resampledPcmFilePath, this);
                long resampleEnd = System.nanoTime();
                Log.i(TAG, "startEncode: resample cost " + (resampleEnd - start));
                if (logger != null) {
                    logger.log("startEncode: resample cost " + (resampleEnd - start));
                    logger.log("startEncode: encoding ");
                    logger.log("startEncode: reSampled file length: " + new File(
                            resampledPcmFilePath).length());
                }

                // The encode timer starts after resampling so that its log measures only
                // encodePcmFile.
                start = System.nanoTime();
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onEncodeStarted();
                }
                encodePcmFile(resampledPcmFilePath);
                long encodeEnd = System.nanoTime();
                Log.i(TAG, "startEncode: encode cost " + (encodeEnd - start));
            } else {
                start = System.nanoTime();
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onEncodeStarted();
                }
                encodePcmFile(pcmFilePath);
                long encodeEnd = System.nanoTime();
                Log.i(TAG, "startEncode: encode cost " + (encodeEnd - start));
            }

            // Both temporary files are deleted once encoding is done. The resampled file exists
            // only if resampling ran.
            File destFile = new File(resampledPcmFilePath);
            if (destFile.exists()) {
                destFile.delete();
            }

            if (file.exists()) {
                file.delete();
            }

            // Stops and releases the encoder. Any encodeChunk call after this does nothing.
            release();

        }
    }

    /**
     * Reads the mono PCM file in 2048-byte blocks and passes each block to encodeChunk, expanded
     * to targetChannelCount when that is two or more. Each block is stamped with the time of the
     * bytes read before it, and the stream ends with an empty end-of-stream chunk.
     */
    private void encodePcmFile(String destPcmFilePath) {
        Log.i(TAG, "encode: startEncode:  start encode pcmFilePath " + destPcmFilePath);

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(destPcmFilePath);
            bis = new BufferedInputStream(fis);
            byte[] data = new byte[2048];
            long presentTime = 0;
            int bytesRead;
            long bytesHasRead = 0;
            // monoData holds the expanded block, so it is targetChannelCount times the size of
            // data: 4096 bytes for stereo.
            if (targetChannelCount >= 2) {
                byte[] monoData = new byte[data.length * targetChannelCount];
                while ((bytesRead = bis.read(data, 0, data.length)) != -1) {
                    Log.i(TAG, "encode: bytesRead " + bytesRead + "  bytesHasRead " + bytesHasRead);
                    Log.i(TAG, "encode: presentTime " + presentTime);
                    if (logger != null) {
                        logger.log("encode: bytesRead " + bytesRead + "  bytesHasRead "
                                + bytesHasRead);
                        logger.log("encode: presentTime " + presentTime);
                    }
                    // Expands one channel to targetChannelCount. 2048 mono bytes become 4096
                    // stereo bytes, and that count is what goes to the encoder.
                    AudioEncoder.convertChannels(1, targetChannelCount, data, monoData, bytesRead);
                    encodeChunk(monoData, bytesRead * targetChannelCount, presentTime);
                    bytesHasRead += bytesRead;
                    // The next timestamp counts 2 bytes per mono frame. At 44100 Hz, 2048 bytes
                    // read give 1,000,000 × 2048 / 88200 ≈ 23,219 µs.
                    presentTime = (long) (1000000L * bytesHasRead / (2.0 * targetSampleRate));
                }
            } else {
                while ((bytesRead = bis.read(data, 0, data.length)) != -1) {
                    Log.i(TAG, "encode: bytesRead " + bytesRead + "  bytesHasRead " + bytesHasRead);
                    Log.i(TAG, "encode: presentTime " + presentTime);
                    if (logger != null) {
                        logger.log("encode: bytesRead " + bytesRead + "  bytesHasRead "
                                + bytesHasRead);
                        logger.log("encode: presentTime " + presentTime);
                    }
                    // With fewer than two target channels, a block goes to the encoder unchanged,
                    // and its time comes from AudioUtils.bytesToDuration.
                    encodeChunk(data, bytesRead, presentTime);
                    bytesHasRead += bytesRead;
                    presentTime = AudioUtils.bytesToDuration(bytesHasRead, targetSampleRate,
                            targetChannelCount);
                }
            }
            // An empty chunk ends the stream, so the encoder gives up the frames it still holds.
            encodeChunk(data, 0, presentTime);
            Log.i(TAG, "encode: bytesHasRead " + bytesHasRead);
            File destFile = new File(destPcmFilePath);
            long destFileLen = destFile.length();
            Log.i(TAG, "encode: fileSize " + destFileLen);
            if (logger != null) {
                logger.log("encode: bytesHasRead " + bytesHasRead);
                logger.log("encode: fileSize " + destFileLen);
            }
        } catch (FileNotFoundException e) {
            Log.i(TAG, "encode: FileNotFoundException " + e.getMessage());
            if (logger != null) {
                logger.log("encode: FileNotFoundException " + e.getMessage());
            }
            e.printStackTrace();
        } catch (IOException e) {
            Log.i(TAG, "encode: IOException " + e.getMessage());
            if (logger != null) {
                logger.log("encode: IOException " + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // Both streams are closed whether reading finished or failed. A failure ends the
            // encoding without the end-of-stream chunk.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * soundEnd and soundOffset hold the end and start times of the background sound in use. Both
     * are set to -1 when the sound is dropped.
     */
    private long soundEnd;

    private long soundOffset;

    /**
     * The background sound in use, or null. When it is null, the next mixBackground call looks one
     * up for the current time.
     */
    private SoundData soundData;

    /**
     * Stays open across calls so that later reads go on from where the last one ended. It is
     * closed when a sound is dropped or replaced.
     */
    private RandomAccessFile soundFile;

    /**
     * Scratch space for background bytes. It grows to the largest bytesRead seen and is never
     * reduced.
     */
    private byte[] mixBuffer;

    /**
     * Mixes background PCM into srcBuffer in place for one decoded buffer. syncProgress is the
     * buffer's rebased time in microseconds. On the first call for a sound, the file is positioned
     * by time; after that, each call reads sequentially from where the previous one stopped.
     */
    public void mixBackground(long syncProgress, int originalChannelCount, byte[] srcBuffer,
            int bytesRead) {
        Log.i(TAG, "syncProgress: " + syncProgress);
        // Without background sounds, srcBuffer stays as decoded.
        if (soundProvider == null || soundProvider.isEmpty()) {
            return;
        }
        // A sound past its end time is dropped, and the sound at this time is looked up below.
        if (soundData != null && syncProgress > soundEnd) {
            soundData = null;
        }
        // findSoundAt picks the sound for this time. A null result leaves this buffer unmixed and
        // repeats the lookup on the next call.
        if (soundData == null) {
            soundData = soundProvider.findSoundAt(syncProgress);
            if (soundData != null) {
                try {
                    if (soundFile != null) {
                        try {
                            soundFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    soundFile = new RandomAccessFile(soundData.path, "r");
                    soundOffset = soundData.getStartTime();
                    soundEnd = soundData.getEndTime();
                    // The background sound's own rate and channel count; the source's fields stay
                    // for decodeAndEncode's downmix and resample decision.
                    int sampleRate = soundData.sampleRate;
                    int channelCount = soundData.channelCount;
                    Log.i(TAG, "syncProgress: sampleRate " + sampleRate + " channelCount "
                            + channelCount + " originalChannelCount " + originalChannelCount);
                    // The read position is getSourceLength() plus the bytes for the time elapsed
                    // since the sound's start, converted at the sound's own rate and channel
                    // count.
                    long audioTotalOffset = syncProgress - soundOffset;
                    long offsetFromStart = soundData.getSourceLength()
                            + AudioUtils.durationToBytes(audioTotalOffset, sampleRate, channelCount);
                    long fileLen = 0L;
                    try {
                        fileLen = soundFile.length();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the position is at or past the file's end, the sound is dropped and its
                    // file is closed, so a later call looks again.
                    if (fileLen <= 0 || fileLen <= offsetFromStart) {
                        soundData = null;
                        soundOffset = -1L;
                        soundEnd = -1L;
                        try {
                            soundFile.close();
                            soundFile = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Rounding down to an even byte keeps the position on a 2-byte sample
                            // boundary: an offset of 44101 becomes 44100.
                            if (offsetFromStart % 2 != 0) {
                                offsetFromStart -= 1;
                            }
                            soundFile.seek(offsetFromStart);
                            if (mixBuffer == null || mixBuffer.length < bytesRead) {
                                mixBuffer = new byte[bytesRead];
                            }
                            // Reads as many bytes as the source buffer holds. At end of file, the
                            // sound is dropped without mixing.
                            int readSize = soundFile.read(mixBuffer, 0, bytesRead);
                            if (readSize < 0) {
                                soundData = null;
                                soundOffset = -1L;
                                soundEnd = -1L;
                                try {
                                    soundFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (readSize < bytesRead) {
                                // A short read is followed by one more read to fill the gap. If
                                // that read hits the end, only the bytes already read are mixed
                                // and the sound is dropped.
                                int remainLen = bytesRead - readSize;
                                int fillSize = soundFile.read(mixBuffer, readSize, remainLen);
                                if (fillSize < 0) {
                                    soundData = null;
                                    soundOffset = -1L;
                                    soundEnd = -1L;
                                    try {
                                        soundFile.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    AudioUtils.mixPcm(srcBuffer, readSize, mixBuffer, readSize,
                                            volume);
                                } else {
                                    AudioUtils.mixPcm(srcBuffer, readSize + fillSize, mixBuffer,
                                            readSize + fillSize, volume);
                                }
                            } else {
                                AudioUtils.mixPcm(srcBuffer, readSize, mixBuffer, readSize, volume);
                            }
                        } catch (IOException e) {
                            Log.i(TAG, "syncProgress: curAudioStream.skip " + offsetFromStart
                                    + " exception");
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.i(TAG, "syncProgress: FileNotFoundException " + soundData.path);
                    e.printStackTrace();
                    // No sound is open, so the next call looks the sound up again.
                    soundData = null;
                }
            }
        } else {
            // The sound is already open, so mixing goes on from the file's current position
            // without seeking by time. The same short-read and end-of-file rules apply.
            if (mixBuffer == null || mixBuffer.length < bytesRead) {
                mixBuffer = new byte[bytesRead];
            }
            try {
                int readSize = soundFile.read(mixBuffer, 0, bytesRead);
                if (readSize < 0) {
                    soundData = null;
                    soundOffset = -1L;
                    soundEnd = -1L;
                    try {
                        soundFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (readSize < bytesRead) {
                    int remainLen = bytesRead - readSize;
                    int fillSize = soundFile.read(mixBuffer, readSize, remainLen);
                    if (fillSize < 0) {
                        soundData = null;
                        soundOffset = -1L;
                        soundEnd = -1L;
                        try {
                            soundFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        AudioUtils.mixPcm(srcBuffer, readSize, mixBuffer, readSize, volume);
                    } else {
                        AudioUtils.mixPcm(srcBuffer, readSize + fillSize, mixBuffer,
                                readSize + fillSize, volume);
                    }
                } else {
                    AudioUtils.mixPcm(srcBuffer, readSize, mixBuffer, readSize, volume);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues one PCM block, with an empty block meaning end of stream. It then drains the output
     * that is ready, adding and starting the muxer track the first time the output format is
     * known, and writes all the drained frames as one sample stamped with presentTime. It does
     * nothing while encoder is null.
     */
    public void encodeChunk(byte[] inBytes, int bytesRead, long presentTime) {
        if (encoder != null) {
            // Tries up to eleven times to get an input buffer. If none becomes free, this block is
            // never queued and its bytes are lost.
            int inputBufIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
            int repeat = 0;
            while (inputBufIndex < 0 && repeat < 10) {
                inputBufIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                repeat++;
            }
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = encoderInputBuffers[inputBufIndex];
                inputBuffer.clear();
                inputBuffer.put(inBytes, 0, bytesRead);

                Log.i(TAG, "offerEncoder: " + bytesRead + " time " + presentTime);
                if (logger != null) {
                    logger.log("offerEncoder: " + bytesRead + " time " + presentTime);
                }

                // Zero bytes set BUFFER_FLAG_END_OF_STREAM, which is how encodePcmFile's final
                // empty call ends the stream.
                encoder.queueInputBuffer(inputBufIndex, 0, bytesRead, presentTime,
                        bytesRead == 0 ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Status codes are retried up to ten more times, so a format change reported
                // before the first frame is dealt with here.
                int outputBufIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                repeat = 0;
                while (outputBufIndex < 0 && repeat < 10) {
                    switch (outputBufIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            // The track is added from the encoder's output format, not from the
                            // source's. This happens only while no track has been added yet.
                            if (muxer != null && muxerTrackIndex < 0) {
                                MediaFormat audioFormat = encoder.getOutputFormat();
                                // Follows the same handshake as muxSamples. The side that finds
                                // isFinished() true starts the muxer and calls notifyAll; the
                                // other side waits, then starts the muxer only if the state is not
                                // cancelled.
                                if (!muxerStarted) {
                                    if (muxerState != null) {
                                        Log.i(TAG, "offerEncoder: muxerState try to lock");
                                        synchronized (muxerState) {
                                            if (muxerState.isFinished()) {
                                                Log.i(TAG, "offerEncoder: muxerState addTrack");
                                                muxerTrackIndex = muxer.addTrack(audioFormat);
                                                muxerState.fail();
                                                muxer.start();
                                                muxerState.cancel();
                                                Log.i(TAG, "offerEncoder: muxerState setStarted");
                                                muxerState.notifyAll();
                                                muxerStarted = true;
                                            } else {
                                                Log.i(TAG, "offerEncoder: muxerState addTrack");
                                                muxerTrackIndex = muxer.addTrack(audioFormat);
                                                muxerState.fail();
                                                try {
                                                    Log.i(TAG, "offerEncoder: muxerState wait");
                                                    muxerState.wait();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                if (!muxerState.isCancelled()) {
                                                    muxer.start();
                                                    muxerState.cancel();
                                                    Log.i(TAG, "offerEncoder: muxerState setStarted");
                                                }
                                                muxerStarted = true;
                                            }
                                        }
                                    } else {
                                        muxerTrackIndex = muxer.addTrack(audioFormat);
                                        muxer.start();
                                        muxerStarted = true;
                                    }
                                }
                                Log.i(TAG, "offerEncoder: audioFormat " + audioFormat);
                            }
                            break;
                        default:
                            break;
                    }
                    outputBufIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    repeat++;
                }
                // Sized at 1024 × channels × 4 bytes, which is 8192 for stereo, and reused across
                // calls.
                if (outputBuffer == null || outputBuffer.capacity() < 1024 * targetChannelCount * 4) {
                    outputBuffer = ByteBuffer.allocateDirect(1024 * targetChannelCount * 4);
                }
                int totalSize = 0;
                outputBuffer.position(0);
                while (outputBufIndex >= 0) {
                    Log.i(TAG, "encodeToAAC: decode aac size " + info.size + " time "
                            + info.presentationTimeUs);
                    if (logger != null) {
                        logger.log("encodeToAAC: decode aac size " + info.size + " time "
                        + info.presentationTimeUs);
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config came with the output format the track was added with;
                        // it is no audio sample.
                        encoder.releaseOutputBuffer(outputBufIndex, false);
                        outputBufIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                        continue;
                    }
                    int size = info.size;
                    ByteBuffer outputBuffer = encoderOutputBuffers[outputBufIndex];
                    outputBuffer.position(info.offset);
                    if (tempBuffer == null || tempBuffer.length < size) {
                        tempBuffer = new byte[size];
                    }
                    outputBuffer.get(tempBuffer, 0, size);
                    // When a frame does not fit, the gathered bytes and the new frame are copied
                    // into a buffer twice the old capacity. From 8192 bytes it grows to 16384.
                    if (this.outputBuffer.capacity() - totalSize > size) {
                        this.outputBuffer.put(tempBuffer, 0, size);
                    } else {
                        byte[] tempTransferBuffer = new byte[totalSize + size];
                        this.outputBuffer.position(0);
                        this.outputBuffer.get(tempTransferBuffer, 0, totalSize);
                        System.arraycopy(tempBuffer, 0, tempTransferBuffer, totalSize, size);
                        this.outputBuffer = ByteBuffer.allocateDirect(this.outputBuffer.capacity() * 2);
                        this.outputBuffer.put(tempTransferBuffer, 0, totalSize + size);
                    }
                    totalSize += size;
                    this.outputBuffer.position(totalSize);
                    encoder.releaseOutputBuffer(outputBufIndex, false);
                    outputBufIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                }
                this.outputBuffer.position(0);
                // The flags are 0, so the combined frames are written as one ordinary sample at
                // the input block's time.
                this.bufferInfo.set(0, totalSize, presentTime, 0);
                Log.i(TAG, "writeSampleData: " + bufferInfo.presentationTimeUs + "  "
                        + bufferInfo.size);
                if (logger != null) {
                    logger.log("writeSampleData: " + bufferInfo.presentationTimeUs + "  "
                    + bufferInfo.size);
                }
                // Nothing is written while no frame has come out; the encoder reports its output
                // format, and the track is added, before its first frame.
                if (totalSize > 0) {
                    muxer.writeSampleData(muxerTrackIndex, this.outputBuffer, bufferInfo);
                }
            }
        }
    }

    /**
     * Stops and releases the encoder and clears the field, so a second call does nothing. Errors
     * from stop or release are only printed.
     */
    public void release() {
        Log.i(TAG, "release: ");
        if (logger != null) {
            logger.log("release: ");
        }
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
