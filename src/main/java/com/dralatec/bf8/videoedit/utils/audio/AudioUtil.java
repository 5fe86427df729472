/*
 * Helpers for 16-bit PCM held as bytes: mixing one buffer into another in place, converting
 * buffers to shorts, converting between microseconds and byte counts, and checking whether the
 * microphone delivers data. The byte/time conversions assume two bytes per sample per channel.
 * AudioRecorder uses them to align recordings to a requested length.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.dralatec.bf8.videoedit.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioUtil {
    /**
     * Mixes extraBytes into audioBytes in place, weighting audioBytes by factor and extraBytes by
     * 1 - factor; if either array is null nothing happens, and only the overlap of the two valid
     * lengths is mixed.
     */
    public static void mix(byte[] audioBytes, int len, byte[] extraBytes, int len2, float factor) {
        if (audioBytes != null && extraBytes != null) {
            int validLen = Math.min(audioBytes.length, len);
            int extraValidLen = Math.min(extraBytes.length, len2);
            // Stopping at len-1 keeps i+1 in range, so a trailing odd byte in either buffer is
            // left untouched.
            for (int i = 0; i<validLen-1 && i<extraValidLen-1; i += 2) {

                // audio samples
                short samp0 = ByteUtils.toShort(audioBytes[i], audioBytes[i + 1], false);
                // extra samples
                short samp1 = ByteUtils.toShort(extraBytes[i], extraBytes[i + 1], false);

                // 混合后的音频的数据
                short m = (short)((float)samp0 * factor + (float)samp1 * (1.0F - factor));

                // Writes the sample back low byte first, at index i, and high byte second.
                audioBytes[i] = (byte) (m & 0xFF);
                audioBytes[i + 1] = (byte) (m >> 8 & 0xFF);
            }

        }
    }
    /**
     * Arithmetic shift by two bits on count samples starting at start, e.g. 1000 becomes 250 and
     * -3 becomes -1.
     */
    private static void shiftRight(short[] arr, int start, int count) {
        for(int i = 0; i < count; ++i) {
            arr[i + start] = (short)(arr[i + start] >> 2);
        }

    }

    /**
     * Fills all of shorts from little-endian byte pairs; if bytes is null or holds fewer than
     * shorts.length*2 bytes, shorts is left unchanged.
     */
    public static void bytesToShorts(byte[] bytes, short[] shorts) {
        if (bytes == null || bytes.length < shorts.length * 2) {
            return;
        }
        ByteBuffer.wrap(bytes,0,shorts.length*2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts,0,shorts.length);
    }


    /**
     * Microseconds to bytes, truncated and then rounded up to an even count so the result never
     * splits a sample, e.g. 500000 us at 11025 Hz mono gives 11025, returned as 11026.
     */
    public static long timeToBytes(long timeUs,int sampleRate,int channelCount){
        long totalNum= (long) (timeUs/1000000.0*sampleRate*channelCount*2);
        if(totalNum%2!=0){
            return totalNum+1;
        }else {
            return totalNum;
        }
    }

    /**
     * Inverse of timeToBytes, truncated to whole microseconds, e.g. 88200 bytes at 44100 Hz mono
     * gives 1000000.
     */
    public static long bytesToTime(long bytesNum,int sampleRate,int channelCount){
        return (long) (bytesNum*1000000.0/(sampleRate*channelCount*2));
    }

    /**
     * Below Android M this opens the microphone and reports true only if a read returns data; from
     * M on it returns true without probing.
     */
    public static boolean canRecord(){
        boolean result=false;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            AudioRecord audioRecord=findRecorder();
            if(audioRecord!=null){
                audioRecord.startRecording();
                byte[] buffer=new byte[1024];
                int actualReadBytes=audioRecord.read(buffer,0,buffer.length);

                if(actualReadBytes>0){
                    result=true;
                }
                audioRecord.stop();
                audioRecord.release();
            }
        }else {
            result=true;
        }
        return result;
    }
    /**
     * Tries 44100, 22050 and 11025 Hz in that order with a stereo 16-bit configuration and twice
     * the minimum buffer, and returns the first recorder that initializes, or null.
     */
    private static AudioRecord findRecorder(){
        AudioRecord recorder=null;
        int[] sampleRates=new int[]{44100, 22050, 11025};
        for(int sampleRate:sampleRates){
            int channelConfig= AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            int audioFormat =AudioFormat.ENCODING_PCM_16BIT;
            int minBufferSize=AudioRecord.getMinBufferSize(sampleRate,channelConfig,audioFormat);
            int bufferSize=minBufferSize*2;
            recorder=new AudioRecord(MediaRecorder.AudioSource.MIC,sampleRate,channelConfig,audioFormat,bufferSize);
            if(recorder.getState()==AudioRecord.STATE_INITIALIZED){
                return recorder;
            }
        }
        return null;
    }
}
