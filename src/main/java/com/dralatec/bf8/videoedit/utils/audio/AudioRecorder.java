/*
 * Records microphone audio as raw 16-bit PCM into a file on a background thread and plays one such
 * file back, or two of them mixed. startRecord starts a thread that runs recordLoop until
 * stopRecord clears isRecording. recordLoop then uses the stopTime passed to stopRecord to pad the
 * file with more microphone data, or to cut down the byte count it reports, so the result matches
 * that duration. Progress and failure reach the caller through RecordCallback. Playback runs on a
 * PlaybackThread that is prepared, then started, and ended through stopPlayback or at end of file.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.util.Log;

import com.dralatec.bf8.videoedit.utils.ByteUtils;
import com.dralatec.bf8.videoedit.utils.MediaFiles;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioRecorder {

    private static final String TAG="AudioRecorder";

    // 采样率
    private  int sampleRate;

    // 音频通道
    private  int channelMode;
    /**
     * Input channel mask for AudioRecord; the constructor derives it and playChannelConfig from
     * channelMode.
     */
    private  int channelConfig;
    /**
     * Output channel mask for AudioTrack, kept in step with channelConfig so a file plays back
     * with the channel layout it was recorded in.
     */
    private  int playChannelConfig;

    // 音频格式：PCM编码
    private static  int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Written by stopRecord on the caller's thread and polled by the recording thread, so volatile
     * makes the stop visible at the next loop check.
     */
    private volatile boolean isRecording;
    private volatile boolean isPlaying=false;
    private String outputPath;
    private AudioRecord audioRecord;

    private RecordCallback listener;

    /**
     * Requested audio length in microseconds, the same unit AudioUtil.bytesToTime returns; it
     * stays -1 until stopRecord sets it, and recordLoop reads it only after its read loop exits.
     */
    private volatile long stopTime=-1;
    /**
     * Byte count reported to the caller; after recording it is aligned to stopTime, so it can be
     * smaller than the file's real length.
     */
    private long bytesWritten=0;

    /**
     * channelMode 1 selects mono and 2 selects stereo, and any other value falls back to mono
     * masks; channelMode itself is stored unchanged and is the channel count used in every
     * byte/time conversion.
     */
    public AudioRecorder(int sampleRate, int channelMode, RecordCallback listener){
        this.sampleRate=sampleRate;
        this.channelMode=channelMode;
        switch (this.channelMode){
            case 1:
                channelConfig= AudioFormat.CHANNEL_IN_MONO;
                playChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelConfig= AudioFormat.CHANNEL_IN_STEREO;
                playChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            default:
                channelConfig= AudioFormat.CHANNEL_IN_MONO;
                playChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }
        this.listener=listener;
    }

    /**
     * Returns at once; recording happens on a new thread, and onRecordStarted fires only once the
     * first bytes have been captured.
     */
    public void startRecord(String outputPath) {
        this.outputPath=outputPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop();
                Log.i(TAG, "run: end");
            }
        }).start();
    }

    /**
     * Call this after recording has begun (for example after onRecordStarted), because recordLoop
     * sets isRecording to true on entry and would override an earlier stop; stopTime is in
     * microseconds.
     */
    public void stopRecord(long stopTime){
        isRecording=false;
        this.stopTime=stopTime;
        Log.i(TAG, "stopRecord: stopTime "+stopTime);
    }

    /**
     * Releases the AudioRecord created by the most recent recordLoop, if one was created.
     */
    public void release() {

        if (null != audioRecord) {
            audioRecord.release();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void recordLoop() {
        isRecording = true;
        Log.i(TAG, "record: "+outputPath+" sampleRate "+getSampleRate()+" channelCount "+ channelMode);
        File file = new File(outputPath);
        // if file exists, delete it!
        if (file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "Failed to create " + file.toString());
            if (null != listener) {
                listener.onError("");
            }
            return;
        }

        OutputStream outputStream = null;

        try {
            // The minimum buffer size is used both for the AudioRecord and for each read, so one
            // read returns at most this many bytes.
            int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            audioRecord = new AudioRecord(AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSizeInBytes);
            if (null == audioRecord) {
                if (null != listener) {
                    listener.onError("");
                }
            }

            outputStream = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            byte[] audioData = new byte[bufferSizeInBytes];
            audioRecord.startRecording();
            boolean isRecordStart=false;
            boolean recordErr=false;
            bytesWritten=0;
            // isRecording true:开始录制音频
            while (isRecording) {
                // 从录音中读取字节，返回读取的字节数
                int bufferReadResult = audioRecord.read(audioData, 0, bufferSizeInBytes);
                // Only positive results are written; a read of zero bytes simply loops again.
                if(bufferReadResult>0){
                    bos.write(audioData,0,bufferReadResult);
                    bytesWritten+=bufferReadResult;
                }
                Log.i(TAG, "record: "+bufferReadResult);
                // isRecordStarted makes onRecordStarted fire exactly once, on the first pass where
                // at least one byte has been written.
                if(!isRecordStart){
                    if (bytesWritten>0){
                        Log.i(TAG, "onRecordStart: sizeWrite "+bytesWritten+" "+isRecording);
                        isRecordStart=true;
                        if (null != listener) {
                            listener.onRecordStarted();
                        }
                    }
                }
                // A negative result is an AudioRecord error code; breaking with recordErr set
                // sends control to the error branch below.
                if(bufferReadResult<0){
                    recordErr=true;
                    break;
                }
            }

            if(!recordErr) {
                // Converts bytes to microseconds, e.g. 88200 bytes at 44100 Hz mono is
                // 88200*1000000/(44100*1*2) = 1000000 us.
                long time=AudioUtil.bytesToTime(bytesWritten,sampleRate,channelMode);
                Log.i(TAG, "record: time "+time);
                if(time>0) {
                    // If the caller expected more audio than was captured, the gap is filled with
                    // more microphone data; otherwise the file is left as it is and only the
                    // reported count is cut to stopTime.
                    if (stopTime > time) {
                        // 修补 音频不足的部分
                        long lessTime=stopTime-time;
                        long leftByteNum=AudioUtil.timeToBytes(lessTime,sampleRate,channelMode);
                        Log.i(TAG, "record: less time "+(stopTime-time)+"  sizeWrite "+bytesWritten+" leftByte "+leftByteNum);
                        int bufferReadResult;

                        // Each pass adds one buffer and recomputes the shortfall, e.g. stopTime
                        // 1500000 against 1000000 us at 44100 Hz mono leaves 44100 bytes to go.
                        // The loop ends once the shortfall is zero or negative, so the last buffer
                        // can overshoot stopTime.
                        while (leftByteNum>0){
                            bufferReadResult = audioRecord.read(audioData, 0, bufferSizeInBytes);
                            bos.write(audioData,0,bufferReadResult);
                            bytesWritten+=bufferReadResult;
                            time=AudioUtil.bytesToTime(bytesWritten,sampleRate,channelMode);
                            leftByteNum=AudioUtil.timeToBytes(stopTime-time,sampleRate,channelMode);
                        }

                    } else {
                        // 只计入 stopTime 之内的字节数
                        bytesWritten=AudioUtil.timeToBytes(stopTime,sampleRate,channelMode);
                    }
                }else {
                    // time is zero only when almost nothing was captured, and that case is
                    // reported as zero bytes.
                    bytesWritten=0;
                }

                // The recorder is stopped and released before the stream is flushed and closed, so
                // the microphone is freed before any file I/O that might fail.
                audioRecord.stop();
                audioRecord.release();
                bos.flush();
                bos.close();
                Log.i(TAG, "record: end mStopTime "+stopTime);
                if (null != listener) {
                    // The count passed here is the value adjusted to stopTime, not necessarily the
                    // file's size on disk.
                    listener.onRecordFinished(bytesWritten);
                }
            }else {
                audioRecord.stop();
                audioRecord.release();
                bos.flush();
                bos.close();
                if (null != listener) {
                    listener.onError("");
                }
            }
        } catch (Throwable t) {
            // Any failure in setup, reading or writing, including a failed AudioRecord
            // construction, is reported as an error with an empty message.
            if (null != listener) {
                listener.onError("");
            }
            Log.e(TAG, "Recording Failed");
        }
        finally {
            // Closes the file on paths where bos was never closed; after a normal close through
            // bos, this second close of the FileOutputStream has no effect.
            if(null!=outputStream){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reflects the adjusted byte count from the last completed recording.
     */
    public boolean hasRecordedData(){
        return bytesWritten>0;
    }

    /**
     * playFile and playMixed replace this reference without stopping an earlier thread, so call
     * stopPlayback first to end the previous playback.
     */
    private PlaybackThread playbackThread;
    /**
     * Returns false without starting anything when the file does not exist; otherwise starts a
     * single-file playback thread and returns true.
     */
    public boolean playFile(String outputPath) {
        boolean isValidAudio=false;
        if(MediaFiles.fileExists(outputPath)){
            isValidAudio=true;
        }
        if(isValidAudio){
            playbackThread=new PlaybackThread();
            playbackThread.prepare(outputPath,null);
            playbackThread.start();

        }else{
            return false;
        }
        return true;
    }
    /**
     * Weight of the first file in playMixed; the second file gets 1 - mixRatio, e.g. at 0.5 the
     * samples 1000 and -200 mix to 400.
     */
    float mixRatio=0.5f;
    /**
     * Only the first path is checked for existence before the mixing thread starts.
     */
    public boolean playMixed(String outputPath1, String outputPath2) {
        if(!MediaFiles.fileExists(outputPath1)){
            return false;
        }
        playbackThread=new PlaybackThread();
        playbackThread.prepare(outputPath1,outputPath2);
        playbackThread.start();
        return true;
    }
    /**
     * Only asks the thread to stop; it finishes its current write, then stops and releases the
     * AudioTrack and closes the streams itself.
     */
    public void stopPlayback(){
        if(null!=playbackThread){
            playbackThread.requestStop();
            playbackThread=null;
        }
    }
    /**
     * Plays raw PCM at the recorder's sample rate and output channel config. Each playback thread
     * has its own playing flag.
     */
    class PlaybackThread extends Thread{

        /**
         * Holds up to bufferSize bytes of the primary file per pass.
         */
        byte[] pcmBuffer;
        /**
         * Two bytes, so exactly one sample is read from the second file for each sample of the
         * first.
         */
        byte[] secondBuffer;
        FileInputStream primaryStream;
        FileInputStream secondStream;
        File primaryFile;
        File secondFile;

        /**
         * AudioTrack's minimum buffer size for this rate and layout, used for both the read chunk
         * and the track.
         */
        int bufferSize;
        private AudioTrack audioTrack;
        private volatile boolean playing;

        /**
         * Must run before start(): it opens the streams and creates the AudioTrack. If an
         * IOException occurs, audioTrack stays null and run exits at once.
         */
        public void prepare(String outputPath1,String outputPath2) {
            primaryFile=new File(outputPath1);
            if(outputPath2!=null){
                secondFile=new File(outputPath2);
            }
            try {
                primaryStream = new FileInputStream(primaryFile);
                if (secondFile!=null){
                    secondStream=new FileInputStream(secondFile);
                }
                // Duration in milliseconds, used only for the log, e.g. 176400 bytes at 44100 Hz
                // stereo is 176400*1000/(44100*2*2) = 1000 ms.
                long playTime=(long)(primaryFile.length()*1000.0/(sampleRate*channelMode*2));
                Log.i(TAG, "init: time "+playTime);
                // Set here, before start(), so the run loop is entered; a requestStop issued
                // before prepare would be overwritten.
                playing=true;

                bufferSize = AudioTrack.getMinBufferSize(sampleRate, playChannelConfig, audioFormat);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, playChannelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
                pcmBuffer = new byte[bufferSize];
                if(secondStream!=null) {
                    secondBuffer = new byte[2];
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        public void requestStop() {
            playing=false;
        }

        @Override
        public void run() {
            // A null track means prepare failed, so the thread only closes whatever streams were
            // opened.
            if (audioTrack == null) {
                closeStreams();
                return;
            }
            audioTrack.play();
            int bytesRead = 0;
            // One short per two bytes of pcmBuffer, so a full chunk always fits.
            short[] out=new short[bufferSize/2];
            while (playing) {
                try {
                    bytesRead = primaryStream.read(pcmBuffer,0,bufferSize);
                    // An odd trailing byte is dropped; at end of file bytesRead is -1 and len is
                    // 0.
                    int len=bytesRead/2;
                    if(secondStream==null) {
                        if (bytesRead != -1) {
                            int position=0;
                            for (int i = 0; i < len; i++) {
                                out[i]=ByteUtils.toShort(pcmBuffer[position],pcmBuffer[position+1],false);
                                position+=2;
                            }
                            audioTrack.write(out, 0, len);
                        } else {
                            playing = false;
                        }
                    }else{
                        if (bytesRead != -1) {

                            int position=0;
                            for (int i = 0; i < len; i++) {

                                short samp1=ByteUtils.toShort(pcmBuffer[position],pcmBuffer[position+1],false);
                                // When the second file runs out first, playback ends after writing
                                // the current chunk.
                                if(secondStream.read(secondBuffer, 0, 2)<2){
                                    playing = false;
                                    break;
                                }

                                short samp2=ByteUtils.toShort(secondBuffer[0],secondBuffer[1],false);

                                // Because the two weights sum to 1, the mix stays within the short
                                // range, e.g. 0.5*30000 + 0.5*20000 = 25000.
                                out[i]=(short)(mixRatio*samp1 + (1f-mixRatio)*samp2);
                                position+=2;
                            }
                            audioTrack.write(out, 0, len);
                        } else {
                            playing = false;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after playing goes false, either by requestStop or at the end of a
            // file.
            audioTrack.stop();
            audioTrack.release();
            audioTrack=null;
            closeStreams();
        }

        /**
         * Each stream is closed separately, so a failure on the first does not prevent closing the
         * second.
         */
        private void closeStreams() {
            try {
                if (primaryStream != null) {
                    primaryStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (secondStream != null) {
                    secondStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the recording thread, not the thread that called startRecord; the recorder
     * passes an empty string to onError on every failure.
     */
    public interface RecordCallback {


        /**
         * Invoked once per recording, after the first captured bytes have been written to the
         * file.
         */
        void onRecordStarted();
        /**
         * 录制结束
         * @param bytesWritten 写入的字节数
         */
        void onRecordFinished(long bytesWritten);

        /**
         * @param errorMessage 错误信息
         */
        void onError(String errorMessage);
    }
}
