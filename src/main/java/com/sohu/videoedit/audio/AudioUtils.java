/*
 * Helpers for 16-bit PCM audio: mixing two buffers in place, turning little-endian bytes into
 * shorts, converting between microsecond durations and byte counts, and checking whether the
 * microphone can actually be read. The byte and duration conversions assume two bytes per sample
 * per channel, so they stay consistent with each other. The recording check only opens a recorder
 * below SDK level 23; on newer levels it reports true without touching the microphone.
 */
package com.sohu.videoedit.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.sohu.videoedit.utils.PcmUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioUtils {

    /**
     * Blends pcm2 into pcm1 in place as aux1*weight + aux2*(1-weight), using only the first
     * min(length, block) bytes of each and stopping at the shorter one, so any longer tail of pcm1
     * is left as it was; a null buffer leaves pcm1 untouched.
     */
    public static void mixPcm(byte[] pcm1, int block1, byte[] pcm2, int block2, float weight) {
        if (pcm1 == null || pcm2 == null) {
            return;
        }
        final int size1 = Math.min(pcm1.length, block1);
        final int size2 = Math.min(pcm2.length, block2);
        // Steps two bytes at a time, and the size-1 bound keeps i+1 inside the buffer, so a
        // trailing odd byte is skipped.
        for (int i = 0; i < size1 - 1; i += 2) {
            if (i >= size2 - 1) {
                break;
            }
            short aux1 = PcmUtils.bytesToShort(pcm1[i], pcm1[i + 1], false);
            short aux2 = PcmUtils.bytesToShort(pcm2[i], pcm2[i + 1], false);
            // Example: weight 0.5, aux1 1000 and aux2 -2000 give 500 + (-1000) = -500.
            short aux = (short) (aux1 * weight + aux2 * (1 - weight));
            // The mixed sample is written back low byte first, then high byte.
            pcm1[i] = (byte) (aux & 0xFF);
            pcm1[i + 1] = (byte) ((aux >> 8) & 0xFF);
        }
    }

    /**
     * Divides length shorts starting at offset by four with an arithmetic shift that keeps the
     * sign, so -7 becomes -2 and 400 becomes 100.
     */
    private static void attenuateShorts(short[] ds, int offset, int length) {
        for (int i = 0; i < length; i++) {
            ds[i + offset] = (short) (ds[i + offset] >> 2);
        }
    }

    /**
     * bytes 转 shorts（小端序）
     * @param byteArray
     * @param shortArray
     */
    public static void bytesToShorts(byte[] byteArray, short[] shortArray) {
        // Needs two bytes for every target short; if byteArray is null or too short, shortArray is
        // left unchanged, and extra bytes beyond that are ignored.
        if (byteArray == null || byteArray.length < shortArray.length * 2) {
            return;
        }
        ShortBuffer shortBuffer = ByteBuffer.wrap(byteArray, 0, shortArray.length * 2)
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        shortBuffer.get(shortArray, 0, shortArray.length);
    }


    /**
     * 将微秒值转换为字节数目
     *
     * @param microSecond   微秒值
     * @param samplingRate  采样率
     * @param channelNumber 声道数目
     * @return 字节数目
     */
    public static long durationToBytes(long microSecond, int samplingRate, int channelNumber) {
        // Example: 1,000,000 µs at 44100 Hz stereo gives 1.0 * 44100 * 2 * 2 = 176400 bytes;
        // fractional results are truncated by the cast.
        long result = (long) (microSecond / 1000000.0 * samplingRate * channelNumber * 2);
        // An odd count is rounded up to the next even one so it stays on a 16-bit sample boundary,
        // e.g. 177 becomes 178.
        return result % 2 == 0 ? result : result + 1;
    }

    /**
     * @param byteNumber    字节数目
     * @param samplingRate  采样率
     * @param channelNumber 声道数目
     * @return 微秒
     */
    public static long bytesToDuration(long byteNumber, int samplingRate, int channelNumber) {
        // Inverse of durationToBytes without rounding: 176400 bytes at 44100 Hz stereo give
        // 1,000,000 µs.
        return (long) (byteNumber * 1000000.0 / (samplingRate * channelNumber * 2));
    }

    /**
     * 检测录音权限
     *
     * @return true 录音权限可用
     */
    public static boolean isAudioRecordAvailable() {
        // 6.0以下不需要动态申请录音权限
        if (Build.VERSION.SDK_INT < 23) {
            //检测AudioRecord是否可用，获取到的状态未初始化或无权限时，不可用
            AudioRecord audioRecord = createRecorder();
            // A null recorder means none of the tried rates reached the initialised state, which
            // falls through to false.
            if (audioRecord != null) {
                audioRecord.startRecording();
                byte[] bytes = new byte[1024];

                // A positive read count is taken as proof that audio actually arrives; the
                // recorder is stopped and released before either answer is returned.
                int result = audioRecord.read(bytes, 0, bytes.length);
                boolean permissionOn = result > 0;
                audioRecord.stop();
                audioRecord.release();
                return permissionOn;
            }
        } else {
            return true;//6.0以上，动态申请录音权限
        }
        return false;
    }

    private static AudioRecord createRecorder() {
        // Rates are tried from highest to lowest and the first recorder that reaches
        // STATE_INITIALIZED is returned; each buffer is twice the platform minimum for stereo
        // 16-bit input.
        int[] sampleRates = new int[]{44100, 22050, 11025};
        for (int sampleRate : sampleRates) {
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                                          AudioFormat.ENCODING_PCM_16BIT) * 2;
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                                                      AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                                                      AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                return audioRecord;
            }
        }
        return null;
    }
}
