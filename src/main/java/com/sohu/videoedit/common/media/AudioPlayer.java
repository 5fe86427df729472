/*
 * Decodes the audio track of a timeline of video segments with MediaCodec on one background thread
 * and plays the resulting PCM through AudioTrack, optionally mixing extra sounds in. The video
 * side paces it: onSyncWithTime records the position of the frame just shown and wakes the loop in
 * drainAudioData. The loop lets feedInputData queue samples only while the queued audio is no more
 * than SYNC_TOLERANCE_US ahead of that position. Four lock objects separate the shared state:
 * segmentLock for segments and timeline, decoderLock for the codec, trackLock for the AudioTrack
 * and waitLock for the pause and sync wake-ups. The constructor starts the thread,
 * setVideoSegments and resume() let it run, and release() ends it.
 */
package com.sohu.videoedit.common.media;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.SoundData;
import com.sohu.videoedit.data.entities.VideoSegment;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音频播放器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private AudioDataListener dataListener;//audio data listener
    private Object segmentLock = new Object();
    private List<VideoSegment> segments;//video segments
    private SegmentManager timeline;//segments manager
    /**
     * Timeline position in microseconds of the last sample queued to the decoder. It is set to -1
     * on pause, so that after resume the gap to syncPosition is negative and forces a re-seek.
     */
    private volatile long currentPosition = 0;//current position
    /**
     * Segment that feedInputData is reading from; null means the next feed must look up the
     * segment at syncPosition and seek to it.
     */
    private SegmentManager.SegmentInfo currentSlot = null;//current segment info
    private MediaCodec audioDecoder;//audio decoder
    /**
     * Passed to the mixer as the channel count, taken from the entity's getColorFormat() in
     * updateSoundMix.
     */
    private int channelCount;//channel count
    private ByteBuffer[] outputBuffers;//PCM output buffer array
    private ByteBuffer[] inputBuffers;//input buffer array
    private Object waitLock = new Object();//thread lock
    private Object decoderLock = new Object();//thread lock
    private volatile boolean released = false;//on released
    MediaCodec.BufferInfo bufferInfo = null;//buffer info object

    private SoundDataWrapper soundMixer;
    private List<SoundData> soundData;

    private MediaExtractor extractor;
    private AudioTrack audioTrack;
    private Object trackLock = new Object();
    private EditParams currentTrack;
    private VideoEntity videoEntity;

    private Thread decodeThread;//解码线程
    private static final long DRAIN_TIMEOUT_US = 100 * 1000;
    /**
     * Largest gap allowed between currentPosition and syncPosition: if the queued audio is further
     * ahead than this, the loop waits, and if the gap is larger in either direction after waking,
     * the loop re-seeks.
     */
    private static final long SYNC_TOLERANCE_US = 100 * 1000;//同步时间偏差容忍度
    private byte[] pcmBuffer;

    //解码
    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            drainAudioData();
            Log.i(TAG, "run: decodeRunnable end");
        }
    };

    /**
     * Position of the most recently shown video frame, written by onSyncWithTime from another
     * thread.
     */
    private volatile long syncPosition = 0;//sync position

    /**
     * 设置input video segment
     *
     * @param segments video segment
     */
    public synchronized void setVideoSegments(List<VideoSegment> segments) {
        // Holding segmentLock keeps this swap from landing halfway through a feedInputData call.
        // Clearing currentSlot forces the next feed to seek into the new timeline, and clearing
        // soundData makes each segment's own sounds the main sounds again.
        synchronized (segmentLock) {
            this.segments = segments;
            timeline = new SegmentManager(this.segments);
            currentSlot = null;//reset current segment info
            soundData = null;
        }
    }

    /**
     * Picks the main sounds for currentSlot: the list set through setSoundData if there is one,
     * otherwise the segment's own getSounds(). It also mutes the decoded audio when the segment
     * does not keep its audio, unless muting has been handed to setMuted.
     */
    private void updateSoundMix() {
        if (soundMixer == null) {
            soundMixer = new SoundDataWrapper();
        }
        if (currentSlot != null) {
            if (soundData == null) {
                List<SoundData> list = currentSlot.segment.getSounds();
                soundMixer.setMainSounds(list);
            } else {
                soundMixer.setMainSounds(soundData);
            }
            channelCount = currentSlot.entity.getEditParams().getColorFormat();
            setMutedIfAllowed(!currentSlot.segment.isKeepAudio());
        }
    }

    /**
     * 设置原音
     *
     * @param list sound data list
     */
    public void setSoundData(List<SoundData> list) {
        // Copies the caller's list into a list this object owns, so later changes to the argument
        // do not reach the mixer.
        if (soundData == null) {
            soundData = new ArrayList<>();
        }
        soundData.clear();
        soundData.addAll(list);
        updateSoundMix();
    }

    /**
     * 设置混音
     *
     * @param sounds mixer sound data list
     */
    public void setMixerSounds(List<SoundData> sounds) {
        if (soundMixer == null) {
            soundMixer = new SoundDataWrapper();
        }
        soundMixer.setExtraSounds(sounds);
    }

    //打开媒体信息提取器
    private void openExtractor() {
        // The previous extractor is released first; if the source cannot be opened, extractor
        // stays null, which feedInputData treats as end of data.
        if (extractor != null) {
            extractor.release();
        }
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoEntity.source);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            extractor = null;
            return;
        }
        // Deselects the track index from getHeight() and selects the one from
        // getKeyFrameInterval(); openDecoder reads its format from the same index.
        extractor.unselectTrack(currentTrack.getHeight());//取消选择视频轨道
        extractor.selectTrack(currentTrack.getKeyFrameInterval());
    }

    //打开音频解码器
    private boolean openDecoder() {
        // Runs under decoderLock so the loop never dequeues from a codec that is being stopped
        // here. The old codec and its buffer arrays are dropped before a new one is created.
        synchronized (decoderLock) {
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.release();
                audioDecoder = null;
                inputBuffers = null;
                outputBuffers = null;
            }
            if (extractor == null) {
                return false;
            }
            int trackIndex = currentTrack.getKeyFrameInterval();
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // A non-audio track returns true with audioDecoder left null; feedInputData then calls
            // openDecoder again on its next pass.
            if (!mime.contains("audio/")) {
                return true;
            }
            try {
                audioDecoder = MediaCodec.createDecoderByType(mime);
                audioDecoder.configure(format, null, null, 0);
                audioDecoder.start();
                inputBuffers = audioDecoder.getInputBuffers();
                outputBuffers = audioDecoder.getOutputBuffers();
                bufferInfo = new MediaCodec.BufferInfo();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    //打开AudioTrack
    private boolean openAudioTrack() {
        if (currentTrack == null) {
            return false;
        }
        synchronized (trackLock) {
            if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                audioTrack.release();
                audioTrack = null;
            }
            // Stereo only when getColorFormat() is exactly 2; any other value plays as mono.
            int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            switch (currentTrack.getColorFormat()) {
                case 2:
                    channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                    break;
                default:
                    break;

            }
            //缓冲区大小为最小值的2-4倍。
            int bufferSizeInBytes = 4 * AudioTrack.getMinBufferSize(currentTrack.getProfile(),
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, // 指定音频流的类型
                    currentTrack.getProfile(), // 设置采样率
                    channelConfig, // 设置通道个数
                    AudioFormat.ENCODING_PCM_16BIT, // 设置数据格式
                    bufferSizeInBytes, // 设置缓冲区大小
                    AudioTrack.MODE_STREAM);//  设置播放模式
            // Playback starts only on a successfully initialised track; writeAudioTrack skips
            // writes to a track in any other state.
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play();
            }
            return true;
        }
    }

    //player paused state
    private volatile boolean paused = false;

    /**
     * 暂停
     */
    public void pause() {
        Log.i(TAG, "pause: ");
        paused = true;
    }

    /**
     * 恢复
     */
    public void resume() {
        Log.i(TAG, "resume: ");
        // Clearing currentSlot and videoEntity makes the next feed look up the segment at
        // syncPosition and, because equals(null) is false, reopen the extractor, decoder and track
        // even for the same entity.
        paused = false;
        currentSlot = null;
        videoEntity = null;
    }

    //解码循环
    private void drainAudioData() {
        // Gap between the queued audio and the shown video. For example, currentPosition 350000
        // and syncPosition 200000 give 150000, which is over the 100000 tolerance, so the loop
        // waits for the next sync.
        long elapse = currentPosition - syncPosition;
        while (!released) {
            Log.i(TAG, "drainAudioData: looping... pauseState " + paused);
            //解码状态判断
            while (elapse > SYNC_TOLERANCE_US
                    || paused
                    || segments == null
                    || timeline == null) {
                synchronized (waitLock) {
                    try {
                        Log.i(TAG, "drainAudioData: wait... elapse " + elapse +
                                " currentPosition " + currentPosition +
                                "  syncPosition " + syncPosition +
                                "  pauseState " + paused);
                        // Setting -1 here makes the gap negative after resume. With a sync at
                        // 500000, the gap is -500001, which is below -100000 and so triggers the
                        // re-seek below.
                        if (paused) {
                            currentPosition = -1;
                        }
                        if (released) {
                            return;
                        }
                        waitLock.wait();
                        elapse = currentPosition - syncPosition;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (released) {
                return;
            }
            // Audio that has drifted out of tolerance is not caught up sample by sample; the slot
            // is dropped so feedInputData seeks straight to syncPosition.
            if (elapse > SYNC_TOLERANCE_US || elapse < -SYNC_TOLERANCE_US) {
                //reset current segment info
                currentSlot = null;
            }
            synchronized (decoderLock) {
                boolean isEnd;
                // segmentLock is taken inside decoderLock here, so any other code that needs both
                // locks must take them in this same order to avoid deadlock.
                synchronized (segmentLock) {
                    isEnd = feedInputData();
                }
                Log.i(TAG, "drainAudioData: isEnd " + isEnd);
                // The timeline is finished: playback pauses and the codec is discarded, so the
                // next play rebuilds it through feedInputData.
                if (isEnd) {//end of a video
                    paused = true;
                    currentPosition = -1;
                    if (audioDecoder != null) {
                        audioDecoder.stop();
                        audioDecoder.release();
                        audioDecoder = null;
                    }
                }
                if (released) {
                    Log.i(TAG, "audioDecoder.releaseOutputBuffer");
                    if (audioDecoder != null) {
                        audioDecoder.release();
                    }
                    return;
                }
                if (audioDecoder != null) {
                    int outIndex = -1;
                    try {
                        // Waits at most 10 ms, so the loop comes back to check the released and
                        // paused flags often.
                        outIndex = audioDecoder.dequeueOutputBuffer(bufferInfo, 10 * 1000);//10ms
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (released) {
                        Log.i(TAG, "audioDecoder.releaseOutputBuffer");
                        if (outIndex >= 0) {
                            audioDecoder.releaseOutputBuffer(outIndex, false);
                        }
                        return;
                    }
                    switch (outIndex) {
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            outputBuffers = audioDecoder.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            MediaFormat format = audioDecoder.getOutputFormat();
                            Log.i(TAG, "INFO_OUTPUT_FORMAT_CHANGED " + format);
                            // Only adjusts the AudioTrack rate when the new format has a sample
                            // rate and the track is usable.
                            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE) &&
                                    audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED &&
                                    audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                audioTrack.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                            }
                            break;
                        default:
                            Log.i(TAG, "outIndex " + outIndex + " pts " + bufferInfo.presentationTimeUs);
                            if (outIndex >= 0) {
                                ByteBuffer buffer = outputBuffers[outIndex];
                                // The PCM array is reused and only grows. Because it can be longer
                                // than this chunk, every later use passes bufferInfo.size as the
                                // length.
                                if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size) {
                                    pcmBuffer = new byte[bufferInfo.size];
                                }
                                buffer.get(pcmBuffer, 0, bufferInfo.size);
                                // The listener gets the decoded audio before muting and mixing,
                                // with the rate from getProfile(), or -1 when there is no current
                                // track.
                                if (dataListener != null) {
                                    if (currentTrack == null) {
                                        dataListener.onAudioData(pcmBuffer, 0, bufferInfo.size, -1);
                                    } else {
                                        dataListener.onAudioData(pcmBuffer, 0,
                                                bufferInfo.size, currentTrack.getProfile());
                                    }
                                }
                                if (muted) {
                                    Arrays.fill(pcmBuffer, (byte) 0);
                                }
                                ((Buffer) buffer).clear();
                                if (pcmBuffer.length > 0) {
                                    if (soundMixer != null) {
                                        // The extra sounds for this presentation time are mixed
                                        // into the chunk in place, on top of silence when muted.
                                        soundMixer.mixSamplesAt(bufferInfo.presentationTimeUs,
                                                channelCount,
                                                pcmBuffer,
                                                bufferInfo.size);
                                    }
                                    writeAudioTrack(pcmBuffer, 0, bufferInfo.size);
                                }
                                audioDecoder.releaseOutputBuffer(outIndex, false);
                            }
                            break;
                    }
                }
            }
            elapse = currentPosition - syncPosition;
        }
    }

    /**
     * Called for each frame shown by the video side; it records the position and wakes the loop if
     * it is waiting for video to catch up.
     */
    public void onSyncWithTime(long time) {
        syncPosition = time;
        Log.i(TAG, "onSyncWithTime: syncPosition " + syncPosition);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * Queues at most one compressed sample per call and returns true when there is nothing more to
     * play: timeline finished, released, no extractor, or a read failure.
     */
    private boolean feedInputData() {
        if (released || timeline == null) {
            return true;
        }
        boolean isEnd = false;
        if (currentSlot == null) {
            if (released || timeline == null) {
                return true;
            }
            // Timeline-to-source mapping. With a slot starting at 5000000 on the timeline, a
            // segment starting at 2000000 in its source and syncPosition 6000000, the seek below
            // goes to 3000000.
            currentSlot = timeline.findSegmentAt(syncPosition);
            if (currentSlot == null) {
                isEnd = true;
            } else {
                //更新混音Data
                updateSoundMix();

                //检查使用新的Entity
                VideoEntity newEntity = currentSlot.entity;
                // A segment from another source entity replaces the extractor, decoder and
                // AudioTrack with ones built for that entity's parameters.
                if (!newEntity.equals(videoEntity)) {
                    videoEntity = newEntity;
                    currentTrack = videoEntity.getEditParams();
                    openExtractor();
                    openDecoder();
                    openAudioTrack();
                }
                // release() on another thread sets extractor to null without taking any lock held
                // here, so the checks are repeated before each use of the extractor.
                if (released || timeline == null || extractor == null) {
                    return true;
                }
                long slotStart = timeline.getStartTime(currentSlot.index);
                if (released || timeline == null || extractor == null) {
                    return true;
                }
                long from = syncPosition - slotStart + currentSlot.segment.getStartTime();
                if (released || timeline == null || extractor == null) {
                    return true;
                }
                extractor.seekTo(from, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
        }

        if (released || timeline == null || extractor == null) {
            return true;
        }
        if (!isEnd) {
            if (released || timeline == null || extractor == null) {
                return true;
            }
            int sampleFlag = extractor.getSampleFlags();
            long sampleTime = extractor.getSampleTime();
            boolean isEndOfStream = (sampleFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (released || timeline == null || extractor == null) {
                return true;
            }
            if (audioDecoder == null) {
                openDecoder();
            }
            //获取可用的解码器缓冲区索引
            int inputIndex = -1;
            try {
                // If audioDecoder is still null, the call throws and is caught, leaving inputIndex
                // at -1, so this pass queues nothing.
                inputIndex = audioDecoder.dequeueInputBuffer(10 * 1000);//10ms
            } catch (Exception e) {
                Log.i(TAG, "extractAudioData: e " + e.getMessage());
                e.printStackTrace();
            }
            if (released || timeline == null || extractor == null) {
                return true;
            }
            if (inputIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inputIndex];
                if (released || timeline == null || extractor == null) {
                    return true;
                }
                int size = extractor.readSampleData(buffer, 0);
                // A sample past the segment's end time, an end-of-stream flag or a failed read all
                // move playback on to the next segment.
                if (sampleTime > currentSlot.segment.getEndTime()
                        || isEndOfStream || size < 0) {//next slot
                    if (released || timeline == null || extractor == null) {
                        return true;
                    }
                    int nextIndex = currentSlot.index + 1;
                    if (nextIndex >= timeline.getSegmentCount()) {
                        isEnd = true;
                    } else {
                        if (released || timeline == null || extractor == null) {
                            return true;
                        }
                        currentSlot = timeline.getSegmentAt(nextIndex);
                        updateSoundMix();
                        VideoEntity entity = currentSlot.entity;
                        if (!entity.equals(videoEntity)) {
                            videoEntity = entity;
                            currentTrack = videoEntity.getEditParams();
                            openExtractor();
                            openDecoder();
                            openAudioTrack();
                        } else {
                            // When the next segment shares the source, the same extractor is
                            // reused: it seeks to the segment's start and queues its first sample.
                            long start = currentSlot.segment.getStartTime();
                            extractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            sampleTime = extractor.getSampleTime();
                            sampleFlag = extractor.getSampleFlags();
                            isEndOfStream = (sampleFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            size = extractor.readSampleData(buffer, 0);
                            if (size < 0 || isEndOfStream) {
                                return true;
                            } else {
                                long startTime = timeline.getStartTime(currentSlot.index);
                                // Inverse of the seek mapping. With sample 3200000, slot start
                                // 5000000 and segment start 2000000, the result is 6200000 on the
                                // timeline.
                                long calculated = sampleTime + startTime - currentSlot.segment.getStartTime();
                                currentPosition = calculated;
                                audioDecoder.queueInputBuffer(inputIndex, 0, size, sampleTime, 0);
                            }
                        }
                    }
                } else {
                    if (released || timeline == null || extractor == null || size < 0 || isEndOfStream) {
                        return true;
                    }
                    long startTime = timeline.getStartTime(currentSlot.index);
                    long calculated = sampleTime + startTime - currentSlot.segment.getStartTime();
                    // currentPosition is updated before queueing, which gives the next elapse
                    // check the timeline time of this sample.
                    currentPosition = calculated;
                    audioDecoder.queueInputBuffer(inputIndex, 0, size, sampleTime, 0);
                    extractor.advance();
                }
            }
        }
        return isEnd;
    }

    /**
     * Writes only to a track that is initialised and not stopped, under trackLock so release()
     * cannot free it during the write.
     */
    private void writeAudioTrack(byte[] pcmBuffer, int offset, int size) {
        if (released) {
            return;
        }
        synchronized (trackLock) {
            if (audioTrack != null &&
                    audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED &&
                    audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                Log.i(TAG, "audioTrack.write " + size);
                audioTrack.write(pcmBuffer, offset, size);
            }
        }
    }

    private volatile boolean muted = false;

    /**
     * When true, only setMuted changes muting; when false, only the segment's keepAudio flag does,
     * through setMutedIfAllowed.
     */
    private boolean muteOverride = false;

    private void setMutedIfAllowed(boolean muted) {
        if (!muteOverride) {
            this.muted = muted;
        }
    }

    public void setMuted(boolean muted) {
        if (muteOverride) {
            this.muted = muted;
        }
    }

    public void setMuteOverride(boolean allow) {
        muteOverride = allow;
    }

    /**
     * 设置audio data listener
     *
     * @param listener audio data listener
     */
    public void setDataListener(AudioDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * resource release
     */
    public void release() {
        Log.i(TAG, "releaseResource: ");
        // The flag is set before notifying, so the woken loop sees it and returns instead of
        // waiting again.
        released = true;
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
        if (decodeThread != null) {
            decodeThread.interrupt();
        }
        synchronized (trackLock) {
            if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                audioTrack.release();
                audioTrack = null;
            }
        }
        // The codec is released under decoderLock, so it is never freed while the loop is
        // dequeuing from it.
        synchronized (decoderLock) {
            if (audioDecoder != null) {
                audioDecoder.release();
                audioDecoder = null;
            }
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    public AudioPlayer() {
        released = false;
        // The thread parks at once because segments is still null, and paused keeps it parked
        // after setVideoSegments until resume().
        decodeThread = new Thread(decodeRunnable);
        decodeThread.start();
        paused = true;
    }

    /**
     * audio data listener
     */
    public interface AudioDataListener {

        /**
         * 音频解码回调
         *
         * @param data       byte[] pcm-data
         * @param offset     data of offset
         * @param size       data of size
         * @param sampleRate pcm data sample rate, -1 if unknown
         */
        void onAudioData(final byte[] data, final int offset, final int size, final int sampleRate);
    }
}
