/*
 * Converts the audio track of a media file into AAC at a chosen sample rate and channel count. The
 * constructor picks an output mode from the path's extension, opens the extractor on the input's
 * audio track and starts an AAC encoder. startExtract then decodes that track to a temporary PCM
 * file, converting channels on the way, resamples it to a second file, and feeds that file chunk
 * by chunk through offerEncoder. offerEncoder drains the encoder after each chunk and sends
 * packets either to an MP4 muxer or, with ADTS headers, to a file stream. The encoder, muxer and
 * output streams are shared fields that release closes at the end of startExtract.
 */
package com.sohu.videoedit.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.videoedit.utils.FileUtils;
import com.sohu.videoedit.utils.PcmUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioEncoder {

    private static final String TAG = "AudioEncoder";

    /**
     * Each dequeue wait lasts up to 10 ms, since MediaCodec timeouts are in microseconds.
     */
    private static final int TIMEOUT_US = 10000;
    private static final int DEFAULT_CHANNELS = 2;
    private static final int SAMPLE_RATE = 44100;
    /**
     * Largest input chunk the encoder is told to accept; encodePcmFile sends targetChannels * 2048
     * bytes, which is 4096 for stereo and fits.
     */
    private static final int MAX_INPUT_SIZE = 8192;

    private static final String MIME_AAC = "audio/mp4a-latm";

    /**
     * Values are the 4-bit index written into each ADTS header; a target rate that is not a key
     * leaves sampleRateIndex at its default.
     */
    public static Map<Integer, Integer> SAMPLE_RATE_INDEX = new HashMap<>(13); // sample rate => index
    /**
     * Channel counts 1 to 6 map to the same config value; a count that is not a key keeps
     * channelConfig at its default of 2.
     */
    public static Map<Integer, Integer> CHANNEL_CONFIGS = new HashMap<>(7); // channel_count => channel_config_byte

    static {
        SAMPLE_RATE_INDEX.put(96000, 0);
        SAMPLE_RATE_INDEX.put(88200, 1);
        SAMPLE_RATE_INDEX.put(64000, 2);
        SAMPLE_RATE_INDEX.put(48000, 3);
        SAMPLE_RATE_INDEX.put(44100, 4);
        SAMPLE_RATE_INDEX.put(32000, 5);
        SAMPLE_RATE_INDEX.put(24000, 6);
        SAMPLE_RATE_INDEX.put(22050, 7);
        SAMPLE_RATE_INDEX.put(16000, 8);
        SAMPLE_RATE_INDEX.put(12000, 9);
        SAMPLE_RATE_INDEX.put(11025, 10);
        SAMPLE_RATE_INDEX.put(8000, 11);
        SAMPLE_RATE_INDEX.put(7350, 12);

        CHANNEL_CONFIGS.put(1, 1);
        CHANNEL_CONFIGS.put(2, 2);
        CHANNEL_CONFIGS.put(3, 3);
        CHANNEL_CONFIGS.put(4, 4);
        CHANNEL_CONFIGS.put(5, 5);
        CHANNEL_CONFIGS.put(6, 6);
        CHANNEL_CONFIGS.put(7, 8);
    }

    /**
     * Header defaults are the AAC-LC profile, index 4 (44100 Hz in the table) and config 2, used
     * whenever configureEncoder finds no table entry.
     */
    private int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
    private int sampleRateIndex = 4;
    private int channelConfig = 2;

    private String inputPath;
    private String outputPath;
    private int targetSampleRate;
    private int targetChannels;

    private MediaCodec encoder;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private MediaExtractor extractor;
    /**
     * Format, index, MIME, rate and channel count of the source audio track, filled by the
     * constructor and read when startExtract builds the decoder and decides on channel conversion.
     */
    MediaFormat audioFormat = null;
    private int audioTrackIndex;
    private String audioMime;
    private int sampleRate;
    private int channels;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the encoder first reports its output format; offerEncoder then adds the
     * track, starts the muxer, and writes samples only while this is non-negative.
     */
    int muxerAudioTrackIndex = -1;
    /**
     * Direct buffer handed to the muxer, regrown to twice the packet size when too small and
     * otherwise reused across packets.
     */
    ByteBuffer outBuffer;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Holds one ADTS frame, header plus payload, for the packet currently being written.
     */
    private byte[] adtsBuffer;
    /**
     * Set by encodePcmFile before its final call, which makes offerEncoder queue end-of-stream and
     * wait without limit for output.
     */
    private boolean inputEnded;
    /**
     * Output streams for the .aac and .pcm modes; startExtract declares locals with the same names
     * for its temporary PCM file, so these fields are written only by offerEncoder and closed by
     * release.
     */
    private FileOutputStream fileStream;
    private OutputStream outputStream;

    /**
     * Prepares everything startExtract needs; it throws RuntimeException when no AAC encoder
     * exists, while I/O failures are only printed and leave the matching field null.
     */
    public AudioEncoder(String inputPath, String outputPath, int targetSampleRate, int targetChannels) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.targetSampleRate = targetSampleRate;
        this.targetChannels = targetChannels;

        // Returns before the extractor and encoder are created, so both stay null and offerEncoder
        // then does nothing.
        if (!FileUtils.isFileExists(inputPath) || TextUtils.isEmpty(outputPath)) {
            return;
        }

        // Any existing output is deleted first and missing parent directories are created.
        File outputFile = new File(outputPath);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        // The .aac and .pcm branches open the same buffered stream, and with no muxer offerEncoder
        // writes ADTS-framed AAC to it in either case.
        if (outputPath.endsWith(".aac")) {
            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!FileUtils.isFileExists(outputFile.getAbsolutePath())) {
                return;
            }
            try {
                fileStream = new FileOutputStream(outputFile);
                outputStream = new BufferedOutputStream(fileStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (outputPath.endsWith(".pcm")) {
            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!FileUtils.isFileExists(outputFile.getAbsolutePath())) {
                return;
            }

            try {
                fileStream = new FileOutputStream(outputFile);
                outputStream = new BufferedOutputStream(fileStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            try {
                // Any other extension writes an MPEG-4 container through the muxer instead of a
                // stream.
                muxer = createMuxer(outputPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(inputPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int numTracks = extractor.getTrackCount();
        // Every audio track is selected and overwrites the fields, so with several audio tracks
        // the fields end up describing the last one; other tracks are unselected.
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                audioFormat = format;
                audioTrackIndex = i;
                audioMime = mime;
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                extractor.selectTrack(audioTrackIndex);
            } else {
                extractor.unselectTrack(i);
            }
        }

        // Runs after the track scan, though it reads only the target rate and channel count.
        configureEncoder();
    }

    private void configureEncoder() {
        // A target of 48000 gives index 3, while a rate that is not a key keeps the default index
        // 4.
        if (SAMPLE_RATE_INDEX.containsKey(targetSampleRate)) {
            sampleRateIndex = SAMPLE_RATE_INDEX.get(targetSampleRate);
        }
        if (CHANNEL_CONFIGS.containsKey(targetChannels)) {
            channelConfig = CHANNEL_CONFIGS.get(targetChannels);
        }

        // The encoder is looked up by MIME_AAC, whatever the source track's MIME type.
        MediaCodecInfo encoderInfo = CodecSelector.selectEncoder(MIME_AAC);
        if (encoderInfo == null) {
            throw new RuntimeException("no encoder for " + MIME_AAC);
        }
        try {
            encoder = MediaCodec.createByCodecName(encoderInfo.getName());
            if (encoder == null) {
                throw new RuntimeException("audio encoder create failed for " + MIME_AAC);
            }
            MediaFormat format = MediaFormat.createAudioFormat(MIME_AAC, targetSampleRate, targetChannels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
            // Bit rate is 16 bits per target sample, independent of channel count: 44100 gives
            // 705600 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, targetSampleRate * 2 * Byte.SIZE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // The buffer arrays are fetched once here; offerEncoder refreshes outputBuffers when
            // the encoder reports they changed.
            inputBuffers = encoder.getInputBuffers();
            outputBuffers = encoder.getOutputBuffers();
        } catch (IOException e) {
            // If creation throws, the exception is only printed and encoder stays null.
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole conversion and releases the instance's resources at the end; it calls the
     * synchronized offerEncoder on the same thread, which the reentrant lock allows.
     */
    public synchronized void startExtract() {

        long start = System.nanoTime();

        // decode
        MediaCodec audioDecoder = null;
        boolean decodeOk = false;
        try {
            // The decoder follows the source track's MIME type; if creation throws, the method
            // returns without writing anything.
            audioDecoder = MediaCodec.createDecoderByType(audioMime);
            audioDecoder.configure(audioFormat, null /* surface */, null /* crypto */, 0 /* flags */);
            audioDecoder.start();
            decodeOk = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!decodeOk) {
            return;
        }

        ByteBuffer[] decoderInputBuffers = audioDecoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = audioDecoder.getOutputBuffers();

        // Rewinds to the start so decoding covers the whole track.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        // Named like the outBuffer field but a local BufferInfo, receiving each decoded buffer's
        // offset, size, time and flags.
        MediaCodec.BufferInfo outBuffer = new MediaCodec.BufferInfo();

        // Decoded, channel-converted PCM goes to outputPath plus "temp", replacing any earlier
        // file of that name.
        File outputFile = new File(outputPath + "temp");
        if (outputFile.exists()) {
            outputFile.delete();
        }

        OutputStream outputStream = null;
        FileOutputStream fileStream = null;

        try {
            outputFile.createNewFile();
            fileStream = new FileOutputStream(outputFile);
            outputStream = new BufferedOutputStream(fileStream);

            byte[] destByte = null;
            byte[] data = null;
            boolean sawOutputEOS = false;
            boolean sawInputEOS = false;

            while (!sawOutputEOS) {
                // Feeds the decoder until it has no free input buffer within the timeout, then
                // drains output, so input and output alternate until end of stream.
                while (!sawInputEOS) {
                    int inputBufIndex = audioDecoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputBufIndex < 0) break;
                    ByteBuffer dstBuf = decoderInputBuffers[inputBufIndex];

                    int sampleSize = extractor.readSampleData(dstBuf, 0 /* offset */);
                    long presentationTimeUs = extractor.getSampleTime();
                    int sampleFlag = extractor.getSampleFlags();
                    // A negative size means no samples remain; an empty buffer flagged
                    // end-of-stream is queued so the decoder can flush its last output.
                    if (sampleSize < 0) {
                        Log.i(TAG, "decodeToPCM: audioDecoder.queueInputBuffer end");
                        audioDecoder.queueInputBuffer(inputBufIndex, 0 /* offset */, 0 /* sampleSize */,
                                0 /*
                                 * presentationTimeUs
                                 */, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        sawInputEOS = true;
                        break;
                    }
                    Log.i(TAG, "decodeToPCM: audioDecoder.queueInputBuffer sampleTime " + presentationTimeUs
                            + " sampleSize " + sampleSize);
                    audioDecoder.queueInputBuffer(inputBufIndex, 0 /* offset */, sampleSize, presentationTimeUs,
                            sampleFlag);
                    // Once advance() passes the last sample, the next read returns a negative size.
                    extractor.advance();
                }//end inner while

                // Drains until a dequeue returns a negative code; every such code, including a
                // timeout, breaks back to the outer loop to offer more input.
                while (!sawOutputEOS) {
                    int outputBufIndex = audioDecoder.dequeueOutputBuffer(outBuffer, TIMEOUT_US);
                    Log.i(TAG, "decodeToPCM: audioDecoder.dequeueOutputBuffer " + outputBufIndex);
                    if (outputBufIndex < 0) {
                        switch (outputBufIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            // The array must be refetched, or later indices would point into the
                            // old buffer array.
                            decoderOutputBuffers = audioDecoder.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            Log.i(TAG, "decode PCM format: " + audioDecoder.getOutputFormat());
                            break;
                        }
                        break;
                    }

                    // The contents of the end-of-stream buffer are not written; the outer loop
                    // stops once it is released.
                    if ((outBuffer.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.i(TAG, "decodeToPCM: decoder isEnd");
                        sawOutputEOS = true;
                    } else {
                        ByteBuffer outDstBuf = decoderOutputBuffers[outputBufIndex];
                        // Position and limit restrict the buffer to the valid bytes the decoder
                        // reported.
                        outDstBuf.position(outBuffer.offset);
                        int limit = outBuffer.offset + outBuffer.size;
                        outDstBuf.limit(limit);

                        int size = outDstBuf.limit() - outDstBuf.position();
                        // The copy array grows to twice the needed size and is reused, so slightly
                        // larger buffers later on need no new allocation.
                        if (data == null || data.length < size) {
                            data = new byte[2 * size];
                        }
                        Log.i(TAG, "decodeToPCM: decode pcm size " + size + " time " + outBuffer.presentationTimeUs
                                + " flag " + outBuffer.flags);
                        outDstBuf.get(data, 0, size);

                        if (channels != targetChannels) { // 单双声道转换
                            if (channels == 1 && targetChannels == 2) {
                                // Mono to stereo doubles the byte count; e.g. 4096 decoded bytes
                                // become 8192.
                                if (destByte == null || destByte.length != size * 2) {
                                    destByte = new byte[size * 2];
                                }
                            } else {
                                // Stereo to mono halves it (2048), six channels to stereo keep a
                                // third.
                                int destSize = size / channels * targetChannels;
                                if (destByte == null || destByte.length != destSize) {
                                    destByte = new byte[destSize];
                                }
                            }
                            convertChannels(channels, targetChannels, data, destByte, size);
                            try {
                                // The whole destByte is written, since its length was set to
                                // exactly the converted size above.
                                outputStream.write(destByte, 0, destByte.length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                outputStream.write(data, 0, size);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Every dequeued buffer, including the end-of-stream one, is handed back to
                    // the decoder.
                    audioDecoder.releaseOutputBuffer(outputBufIndex, false);
                }//end inner while

            }//end outer while

            try {
                // Extractor and decoder are released as soon as decoding ends, before the slower
                // resample and encode steps.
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

            // the temp file is read back below, so buffered PCM must reach it first
            outputStream.flush();

            Log.i(TAG, "startExtract: decode cost " + (System.nanoTime() - start));
            start = System.nanoTime();

            // resample the decoded PCM to the target sample rate
            resample(sampleRate, targetSampleRate, outputPath + "temp", outputPath + "resample", null);

            Log.i(TAG, "startExtract: resample cost " + (System.nanoTime() - start));
            start = System.nanoTime();

            // Encodes the resampled PCM through offerEncoder into the muxer or the output stream
            // opened by the constructor.
            encodePcmFile(outputPath + "resample");

            Log.i(TAG, "startExtract: encode cost " + (System.nanoTime() - start));

            start = System.nanoTime();

            // Only the file sizes are logged; both intermediate files are then deleted.
            File file1 = new File(outputPath);
            File file2 = new File(outputPath + "resample");
            Log.i(TAG, "startExtract: file1 " + file1.length() + " file2 " + file2.length());
            if (file2.exists()) {
                file2.delete();
            }
            if (outputFile.exists()) {
                outputFile.delete();
            }
            // release stops the muxer, which finalizes the MP4 container, and closes the field
            // output stream.
            release();
        } catch (IOException e) {
            // An I/O failure here skips resampling, encoding, file cleanup and release.
            e.printStackTrace();
        } finally {
            // These close the local temp-file streams, not the fields that release closes.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues one PCM chunk and then drains whatever the encoder has ready; size must not exceed
     * the input buffer's capacity, or put throws.
     */
    public synchronized void offerEncoder(byte[] input, int size, long presentationTimeUs) {
        if (encoder == null) {
            return;
        }
        // Up to 11 attempts of up to 10 ms each; if none yields a buffer, the chunk is dropped.
        int result = encoder.dequeueInputBuffer(TIMEOUT_US);
        int j = 0;
        while (result < 0 && j < 10) {
            result = encoder.dequeueInputBuffer(TIMEOUT_US);
            j++;
        }
        if (result < 0) return;
        ByteBuffer inputBuffer = inputBuffers[result];
        inputBuffer.clear();
        inputBuffer.put(input, 0, size);

        Log.i(TAG, "offerEncoder: " + size + " time " + presentationTimeUs);
        // When inputEnded is set this buffer carries the end-of-stream flag, which comes with size
        // 0 from encodePcmFile's last call.
        encoder.queueInputBuffer(result, 0, size, presentationTimeUs, inputEnded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        result = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
        j = 0;
        // Negative codes are retried up to 10 more times; a format change registers the muxer
        // track only once, because muxerAudioTrackIndex is non-negative afterwards.
        while (result < 0 && j < 10) {
            if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && muxer != null && muxerAudioTrackIndex < 0) {
                MediaFormat encodeFormat = encoder.getOutputFormat();

                muxerAudioTrackIndex = muxer.addTrack(encodeFormat);
                muxer.start();
                Log.i(TAG, "offerEncoder: audioFormat " + encodeFormat);
            }
            if (result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = encoder.getOutputBuffers();
            }
            j++;
            // After end of input the timeout is -1, so the last drain blocks until the encoder
            // produces output or signals end of stream.
            result = encoder.dequeueOutputBuffer(info, inputEnded ? -1 : TIMEOUT_US);
        }

        while (result >= 0) {
            // An empty end-of-stream buffer carries no data and only needs releasing.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && info.size == 0) {
                encoder.releaseOutputBuffer(result, false);
                break;
            }
            Log.i(TAG, "encodeToAAC: decode aac size " + info.size + " time " + info.presentationTimeUs);
            // Each packet grows by the 7-byte ADTS header, so 371 raw bytes become a 378-byte
            // frame.
            int outPacketSize = info.size + 7;
            ByteBuffer outBuff = outputBuffers[result];
            outBuff.position(info.offset);
            outBuff.limit(info.offset + info.size);

            if (adtsBuffer == null) {
                adtsBuffer = new byte[outPacketSize];
            } else if (adtsBuffer.length != outPacketSize) {
                adtsBuffer = new byte[outPacketSize];
            }

            writeAdtsHeader(adtsBuffer, outPacketSize, aacProfile, sampleRateIndex, channelConfig);
            outBuff.get(adtsBuffer, 7, info.size);
            // Position goes back to the packet start after the copy.
            outBuff.position(info.offset);

            // Packets reach the muxer without the ADTS header, which only the stream output keeps.
            if (muxer != null && muxerAudioTrackIndex >= 0) {
                if (outBuffer == null || outBuffer.capacity() < outPacketSize) {
                    outBuffer = ByteBuffer.allocateDirect(2 * outPacketSize);
                }
                outBuffer.position(0);
                outBuffer.put(adtsBuffer, 7, info.size);
                outBuffer.position(0);
                outBuffer.limit(info.size);
                // The sample time is the encoder's info.presentationTimeUs, and every packet is
                // flagged as a key frame.
                bufferInfo.set(0, info.size, info.presentationTimeUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);

                Log.i(TAG, "writeSampleData: " + bufferInfo.presentationTimeUs + "  " + bufferInfo.size);
                muxer.writeSampleData(muxerAudioTrackIndex, outBuffer, bufferInfo);
            } else {
                try {
                    outputStream.write(adtsBuffer, 0, outPacketSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            encoder.releaseOutputBuffer(result, false);
            // A packet that carries both data and end-of-stream is written first and then ends the
            // drain.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }

            result = encoder.dequeueOutputBuffer(info, inputEnded ? -1 : TIMEOUT_US);
        }

    }

    /**
     * Stops and frees the muxer, then the encoder, then flushes and closes the streams; each step
     * is guarded on its own so one failure does not skip the rest, and the nulled fields make a
     * repeat call do nothing.
     */
    public void release() {
        Log.i(TAG, "release: ");
        try {
            if (muxer != null) {
                muxer.stop();
                muxer.release();
                muxer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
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

        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fileStream != null) {
            try {
                fileStream.flush();
                fileStream.close();
                fileStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Add ADTS header at the beginning of each and every AAC packet. This is needed as MediaCodec
     * encoder generates a packet of raw AAC data.
     *
     * Note the packetLen must count in the ADTS header itself. See:
     * http://wiki.multimedia.cx/index.php?title=ADTS Also: http://wiki.multimedia.cx/index.php?title=MPEG-4_Audio#Channel_Configurations
     */
    public static void writeAdtsHeader(byte[] packet, int packetLen, int profile, int sampleRateIndex,
            int channelConfig) {
        int freqIdx = sampleRateIndex;

        // Bytes 0 and 1 hold the ADTS sync word and fixed header bits; byte 2 packs profile minus
        // one into two bits, then the 4-bit rate index and the top bit of channelConfig.
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) ((profile - 1 << 6) + (freqIdx << 2) + (channelConfig >> 2));
        // Frame length is 13 bits spread over bytes 3 to 5, followed by all-ones buffer fullness;
        // packetLen 378 with LC profile 2, index 4 and config 2 gives byte 2 = 80, byte 3 = 128,
        // byte 4 = 47 and byte 5 = 95, and packet needs at least 7 bytes.
        packet[3] = (byte) (((channelConfig & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Samples are 16-bit little-endian, low byte first. The caller must pass a destByte of the
     * right length, because an array allocated here only replaces the local reference and never
     * reaches the caller. More than two channels go to mono or stereo through their first two,
     * the front left and right. Equal channel counts, or other pairs, leave destByte untouched.
     */
    public static void convertChannels(int channels, int targetChannels, byte[] data, byte[] destByte, int pxSize) {
        if (channels != targetChannels) {
            if (channels == 1 && targetChannels == 2) { // 单声道转双声道
                if (destByte == null || destByte.length != (pxSize * 2)) {
                    destByte = new byte[pxSize * 2];
                }
                // Each 2-byte mono sample at i is written twice into the 4-byte frame at 2 * i, so
                // input bytes 2 and 3 fill output bytes 4 to 7; pxSize must be even.
                for (int i = 0; i < pxSize; i += 2) {
                    byte leftLow = data[i];
                    byte leftHigh = data[i + 1];
                    destByte[i * 2] = leftLow;
                    destByte[i * 2 + 1] = leftHigh;
                    destByte[i * 2 + 2] = leftLow;
                    destByte[i * 2 + 3] = leftHigh;
                }
            } else if (channels >= 2 && targetChannels == 1) { // 双声道转单声道
                // Each frame becomes one 2-byte sample, so 4096 stereo input bytes give 2048;
                // pxSize must be a multiple of 2 * channels.
                int len = pxSize / channels;
                if (destByte == null || destByte.length != len) {
                    destByte = new byte[len];
                }
                byte[] temp;
                // Output sample i comes from the input frame starting at i * channels, whose first
                // four bytes, left then right, are passed to mixToMono.
                for (int i = 0; i < destByte.length; i += 2) {
                    temp = PcmUtils.mixToMono(data[i * channels], data[i * channels + 1],
                            data[i * channels + 2], data[i * channels + 3]);
                    destByte[i] = temp[0];
                    destByte[i + 1] = temp[1];
                }
            } else if (channels > 2 && targetChannels == 2) {
                // Each input frame is channels * 2 bytes and its first 4 are copied; with 6
                // channels and 4096 bytes, 341 frames give 1364 bytes.
                for (int i = 0; i < pxSize / channels / 2; i++) {
                    System.arraycopy(data, i * channels * 2, destByte, i * 4, 4);
                }
            }
        }
    }

    /**
     * Reads the resampled PCM in fixed chunks, offers each chunk to the encoder with a timestamp,
     * and then makes one empty end-of-stream call.
     */
    private void encodePcmFile(String pcm) {
        //循环读文件 编码文件
        FileInputStream fis = null;
        BufferedInputStream bis = null;

        try {
            long presentTime = 0;
            fis = new FileInputStream(pcm);

            bis = new BufferedInputStream(fis);
            // 2048 bytes per channel, which is 1024 16-bit frames, or 4096 bytes for stereo.
            byte[] buffer = new byte[targetChannels * 2 * 1024];
            int bytesRead;
            long bytesHasRead = 0;
            while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) { // 读不满buffer时返回读到的字节数, 文件末尾返回-1
                Log.i(TAG, "encode: bytesRead " + bytesRead + "  bytesHasRead " + bytesHasRead);

                Log.i(TAG, "encode: presentTime " + presentTime);

                offerEncoder(buffer, bytesRead, presentTime);
                bytesHasRead += bytesRead;

                // The next chunk's time comes from all bytes read so far, so rounding never
                // accumulates: after one 4096-byte stereo chunk at 44100 Hz it is 1000000 * 4096 /
                // 176400, truncated to 23219 µs.
                presentTime = (long)(1000000L * bytesHasRead / (2. * targetChannels * targetSampleRate));

            }
            Log.i(TAG, "encode: bytesHasRead " + bytesHasRead);
            // The final call must come after inputEnded is set so that its queued buffer carries
            // end-of-stream; its presentTime equals the total duration.
            inputEnded = true;
            offerEncoder(buffer, 0, presentTime);
        } catch (FileNotFoundException e) {
            // A missing file is only printed, so startExtract still goes on to release afterwards.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private MediaMuxer createMuxer(String path) throws IOException {
        // Creating the muxer opens the file at path for an MPEG-4 container.
        return new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    // 不同采样率之间的转换.
    public static void resample(int srcSampleRate, int dstSampleRate, String inputFilePath, String outputFilePath, EncodeSession.ProgressListener progressListener) {

        // Any earlier output is deleted; I/O exceptions, including a missing input file, are
        // logged and not rethrown, so the caller goes on with whatever file exists.
        File resample = new File(outputFilePath);
        if (resample.exists()) {
            resample.delete();
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(new File(inputFilePath));
            fos = new FileOutputStream(new File(outputFilePath));

            // The EncodeSession is built and not kept; both streams are closed as soon as its
            // constructor returns, and the total length is read from the input file itself.
            new EncodeSession(fis, fos, srcSampleRate, dstSampleRate, 2, 2, 1, new File(inputFilePath).length(),
                    0.0, 0, true, progressListener);

            Log.i(TAG, "resample: end");
        } catch (IOException e) {
            Log.i(TAG, "resample: " + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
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
        }
    }

}
