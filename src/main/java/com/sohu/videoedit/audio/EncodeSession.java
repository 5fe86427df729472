/*
 * Reads whole input frames one at a time, decodes each channel's sample, and writes every output
 * frame whose source position falls between the previous input frame and the current one, so
 * output is produced while the input streams in. The streams are flushed but never closed here;
 * closing them is left to the caller.
 */
package com.sohu.videoedit.audio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resamples interleaved 16-bit little-endian PCM from srcRate to dstRate by linear interpolation.
 * The whole conversion runs in the constructor; the listener hears the share of length read
 * (0..1). Attenuation (in dB) scales the output; dither and two-pass are taken for the caller's
 * sake and not used by this converter. Only 2-byte samples are supported.
 */
public class EncodeSession {

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public EncodeSession(InputStream in, OutputStream out, int srcRate, int dstRate,
                         int inBytesPerSample, int outBytesPerSample, int channels, long length,
                         double attenuation, int dither, boolean twoPass, ProgressListener listener)
            throws IOException {
        if (inBytesPerSample != 2 || outBytesPerSample != 2 || channels < 1 || srcRate <= 0 || dstRate <= 0) {
            throw new IllegalArgumentException("unsupported format");
        }
        // An attenuation of 6 dB gives a gain of about 0.5, and 0 dB gives a gain of 1.
        final double gain = Math.pow(10, -attenuation / 20);
        final int frameBytes = 2 * channels;
        InputStream input = new BufferedInputStream(in);
        OutputStream output = new BufferedOutputStream(out);
        short[] previous = null;
        short[] current = new short[channels];
        byte[] frame = new byte[frameBytes];
        long srcIndex = -1;      // index of the frame in current
        long dstIndex = 0;       // next output frame
        long read = 0;
        int lastPercent = -1;
        while (readFully(input, frame)) {
            read += frameBytes;
            // Copied before current is overwritten in place; null only for the first frame.
            previous = srcIndex < 0 ? null : current.clone();
            for (int c = 0; c < channels; c++) {
                // Little-endian: the low byte is masked and the high byte keeps its sign, so the
                // bytes 0x34, 0x12 give 4660 and the bytes 0x00, 0x80 give -32768.
                current[c] = (short) ((frame[2 * c] & 0xFF) | (frame[2 * c + 1] << 8));
            }
            srcIndex++;
            // Emit every output frame whose source position lies in (srcIndex - 1, srcIndex].
            while (true) {
                // The cast to double comes first, so the product cannot overflow a long.
                // Upsampling 22050 to 44100 gives positions 0, 0.5, 1 and so on: at frame 0 only
                // position 0 is written, as the plain sample, and at frame 1 position 0.5 is
                // written with t = 0.5 and position 1 with t = 1.
                double pos = (double) dstIndex * srcRate / dstRate;
                if (pos > srcIndex) {
                    break;
                }
                double t = pos - (srcIndex - 1);
                for (int c = 0; c < channels; c++) {
                    double a = previous == null ? current[c] : previous[c];
                    double v = (previous == null ? current[c] : a + (current[c] - a) * t) * gain;
                    // Clamped to the 16-bit range before rounding, so a sample too loud to fit
                    // saturates instead of wrapping.
                    int s = (int) Math.round(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
                    output.write(s & 0xFF);
                    output.write((s >> 8) & 0xFF);
                }
                dstIndex++;
            }
            if (listener != null && length > 0) {
                // Reported only when the whole percent changes, so the listener gets at most 101
                // calls; a length of 0 or less turns progress off.
                int percent = (int) Math.min(100, read * 100 / length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent / 100f);
                }
            }
        }
        output.flush();
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        while (off < buffer.length) {
            int n = in.read(buffer, off, buffer.length - off);
            // The end of the stream in the middle of a frame returns false, so a trailing partial
            // frame is dropped.
            if (n < 0) {
                return false;
            }
            off += n;
        }
        return true;
    }
}
