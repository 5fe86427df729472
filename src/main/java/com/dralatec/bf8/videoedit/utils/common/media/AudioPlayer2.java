/*
 * Plays the audio of a list of video segments by decoding each source file's audio track with
 * MediaExtractor and MediaCodec and writing the PCM to an AudioTrack, all on a background thread
 * started in the constructor. That thread loops in drainAudioData, waiting on syncLock while
 * paused, while no segments are set, or while the decoded position is more than the tolerance
 * ahead of the sync position that onSyncWithTime reports. Each pass calls extractAudioData to feed
 * one sample, switching segments and reopening the extractor, decoder and track when the source
 * video changes. It then drains one output buffer, which goes to the optional callback, is muted
 * if needed, mixed with extra sounds and written out. release sets a shared flag that every step
 * checks, wakes the thread and frees the track, decoder and extractor.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioPlayer2 {

    private static final String TAG = "AudioPlayer";
    /**
     * 100,000 microseconds, that is 100 ms; decoding waits while currentPosition leads
     * syncPosition by more than this, and a lead or lag beyond it makes the loop drop currentItem
     * and seek again at syncPosition.
     */
    private static final long SYNC_TOLERANCE_US = 1000 * 100;
    private static final long SEEK_TOLERANCE_US = 1000 * 100;

    private MediaExtractor extractor;
    private MediaCodec audioDecoder;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private AudioTrack audioTrack;

    private SegmentManager timeline;
    private List<VideoSegment> segments;
    private List<SoundData> soundDataList;

    private VideoEntity currentVideo;
    private MediaFormatInfo currentTrack;

    /**
     * segmentLock guards replacing the segment list, trackLock guards audioTrack between writes
     * and reopen or release, syncLock is the wait/notify monitor for the decode thread, and
     * decodeLock guards the decoder and currentItem during a decode step.
     */
    private Object segmentLock = new Object();
    private Object trackLock = new Object();
    private Object syncLock = new Object();
    private Object decodeLock = new Object();
    /**
     * Volatile because release runs on a caller thread while the decode thread re-checks it
     * between almost every step.
     */
    private volatile boolean released = false;

    private SoundDataWrapper soundMixer;

    MediaCodec.BufferInfo bufferInfo = null;
    /**
     * Reused for each output buffer and only reallocated when a buffer is larger than it, so its
     * length can exceed the valid size.
     */
    private byte[] pcmBuffer;
    private int channelCount;
    /**
     * Timeline position in microseconds of the last sample queued to the decoder; set to -1 while
     * paused or after the end so the next sync forces a fresh seek.
     */
    private volatile long currentPosition = 0;
    /**
     * Timeline time last reported through onSyncWithTime; the clock the decoded audio follows and
     * the point a seek starts from.
     */
    private volatile long syncPosition = 0;

    /**
     * Null means the next extractAudioData call must locate the segment at syncPosition and seek
     * into it.
     */
    private SegmentManager.Segment currentItem = null;

    private volatile boolean muted = false;
    /**
     * When true, setMuted decides muting and per-segment mute flags are ignored; when false, only
     * segment flags apply and setMuted does nothing.
     */
    private boolean muteLocked = false;
    private volatile boolean paused = false;

    private DataCallback dataCallback;
    /**
     * Runs the whole decode loop on decodeThread and returns only once released is set.
     */
    private Runnable decodeRunnable = new Runnable() {
        @Override
        public void run() {
            drainAudioData();
            Log.i(TAG, "run: decodeRunnable end");
        }
    };
    private Thread decodeThread;

    /**
     * The thread starts before paused is set, but it still blocks in the wait loop because
     * segments stays null until setSegments.
     */
    public AudioPlayer2() {
        released = false;
        decodeThread = new Thread(decodeRunnable);
        decodeThread.start();
        paused = true;
    }

    /**
     * Rebuilds the timeline and clears currentItem under decodeLock so the next decode step
     * re-finds its segment; it also drops any setSoundData list so segments' own sounds are used
     * again.
     */
    public synchronized void setSegments(List<VideoSegment> segments) {
        synchronized (segmentLock) {
            this.segments = segments;
            timeline = new SegmentManager(this.segments);
            synchronized (decodeLock) {
                currentItem = null;
            }
            soundDataList = null;
        }
    }

    /**
     * Creates the mixer on first use; music comes from the setSoundData list when one is set,
     * otherwise from the current segment. It also takes the channel count from the segment's video
     * info for fillSamples and applies the segment's mute flag.
     */
    private void prepareMixer() {
        if (soundMixer == null) {
            soundMixer = new SoundDataWrapper();
        }

        if (currentItem != null) {
            if (soundDataList == null) {
                List<SoundData> list = currentItem.segment.getSounds();
                soundMixer.setMusicSounds(list);
            } else {
                soundMixer.setMusicSounds(soundDataList);
            }
            channelCount = currentItem.entity.getInfo().getAudioChannelCount();
            setMuteState(currentItem.segment.isMuted());
        }
    }

    /**
     * Copies the entries into a list this player owns, so later changes to the caller's list have
     * no effect, and applies them at once if a segment is current.
     */
    public void setSoundData(List<SoundData> soundDataList) {
        if (this.soundDataList == null) {
            this.soundDataList = new ArrayList<>();
        }
        this.soundDataList.clear();
        this.soundDataList.addAll(soundDataList);
        prepareMixer();
    }

    /**
     * Voice sounds are set separately from music sounds, and prepareMixer does not replace them
     * when segments change.
     */
    public void setMixerSounds(List<SoundData> sounds) {
        if (soundMixer == null) {
            soundMixer = new SoundDataWrapper();
        }
        soundMixer.setVoiceSounds(sounds);
    }

    /**
     * Replaces any previous extractor; if the file cannot be opened the extractor stays null,
     * which the decode steps treat as the end of playback. Only the audio track is selected, so
     * readSampleData yields audio samples only.
     */
    private void openExtractor() {
        if (extractor != null) {
            extractor.release();
        }
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(currentVideo.path);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            extractor = null;
            return;
        }
        extractor.unselectTrack(currentTrack.getVideoTrackIndex());
        extractor.selectTrack(currentTrack.getAudioTrackIndex());
    }

    /**
     * Stops and frees any previous decoder under decodeLock before building one from the audio
     * track's format; returns false when there is no extractor or the codec cannot be created.
     */
    private boolean openDecoder() {
        boolean ret = true;

        synchronized (decodeLock) {
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.release();
                audioDecoder = null;
                inputBuffers = null;
                outputBuffers = null;
            }
            //set audio
            if (extractor == null) {
                return false;
            }
            int track_id = currentTrack.getAudioTrackIndex();
            MediaFormat mediaFormat = extractor.getTrackFormat(track_id);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.contains("audio/")) {
                try {
                    audioDecoder = MediaCodec.createDecoderByType(mime);
                    audioDecoder.configure(mediaFormat, null, null, 0);
                    audioDecoder.start();

                    inputBuffers = audioDecoder.getInputBuffers();
                    outputBuffers = audioDecoder.getOutputBuffers();
                    bufferInfo = new MediaCodec.BufferInfo();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
            return ret;
        }
    }

    /**
     * Frees any previous track and opens a streaming 16-bit PCM track for the current video's
     * sample rate, stereo for two channels and mono for any other count.
     */
    private boolean openAudioTrack() {
        if (currentTrack == null) {
            return false;
        }

        synchronized (trackLock) {
            if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                audioTrack.release();
                audioTrack = null;
            }

            int channel;
            switch (currentTrack.getAudioChannelCount()) {
                case 2:
                    channel = AudioFormat.CHANNEL_OUT_STEREO;
                    break;
                default:
                    channel = AudioFormat.CHANNEL_OUT_MONO;
                    break;
            }

            int minBufferSize = AudioTrack.getMinBufferSize(currentTrack.getAudioSampleRate(), channel,
                    AudioFormat.ENCODING_PCM_16BIT);

            // Four times the platform minimum, e.g. a minimum of 3,528 bytes gives 14,112, leaving
            // headroom between blocking writes.
            minBufferSize = (minBufferSize) * 4;

            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    currentTrack.getAudioSampleRate(),
                    channel,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM
            );

            // Started right away so that streamed writes are heard as soon as they arrive.
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.play();
            }
            return true;
        }
    }

    /**
     * Only sets the flag; the decode loop notices it at the top of its next pass and goes back to
     * waiting.
     */
    public void pause() {
        Log.i(TAG, "pause: ");
        paused = true;
    }

    /**
     * Clearing currentVideo makes the equality check in extractAudioData fail, so the extractor,
     * decoder and track are reopened and seeked at syncPosition.
     */
    public void resume() {
        Log.i(TAG, "resume: ");
        paused = false;
        synchronized (decodeLock) {
            currentItem = null;
            currentVideo = null;
        }
    }

    private void drainAudioData() {
        long diff = currentPosition - syncPosition;
        while (!released) {
            Log.i(TAG, "drainAudioData: looping... pauseState " + paused);
            // Example: currentPosition 1,250,000 and syncPosition 1,100,000 give diff 150,000,
            // above 100,000, so the thread waits until a sync past 1,150,000 arrives.
            while (diff > SYNC_TOLERANCE_US || paused || segments == null || timeline == null) {
                synchronized (syncLock) {
                    try {
                        Log.i(TAG, "drainAudioData: wait... "
                                + "elapse " + diff
                                + " currentPosition " + currentPosition
                                + "  syncPosition " + syncPosition
                                + "  pauseState " + paused);

                        // With currentPosition at -1 and syncPosition 2,000,000, diff becomes
                        // -2,000,001 once unpaused, which passes the wait and makes the check
                        // below drop currentItem and re-seek.
                        if (paused) {
                            currentPosition = -1;
                        }

                        if (released) {
                            return;
                        }

                        // Waits with no timeout; only the notifyAll in onSyncWithTime or release
                        // wakes it, after which the conditions are checked again.
                        syncLock.wait();
                        diff = currentPosition - syncPosition;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (released) {
                return;
            }

            // The audio is out of step with the clock in either direction, so the next extract
            // re-finds the segment and seeks to syncPosition.
            if (diff > SYNC_TOLERANCE_US || diff < -SYNC_TOLERANCE_US) {
                currentItem = null;
            }

            // The lock is held across feeding and draining, so setSegments, resume and release
            // cannot swap currentItem or the decoder halfway through a step.
            synchronized (decodeLock) {
                boolean isEnd = extractAudioData();
                Log.i(TAG, "drainAudioData: isEnd " + isEnd);
                // End of the timeline or no usable extractor: playback pauses and the decoder is
                // freed; extractAudioData reopens it when needed.
                if (isEnd) {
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

                // Drains at most one output buffer per pass, waiting up to 10 ms for it.
                if (audioDecoder != null) {
                    int outIndex = -1;
                    try {
                        outIndex = audioDecoder.dequeueOutputBuffer(bufferInfo, 10000);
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
                        // Older decoders hand out a new buffer array here; outputBuffers must be
                        // refreshed or outIndex would index stale buffers.
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            outputBuffers = audioDecoder.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            MediaFormat newFormat = audioDecoder.getOutputFormat();
                            Log.i(TAG, "INFO_OUTPUT_FORMAT_CHANGED " + newFormat);
                            // A changed decoder sample rate is applied to the open track's
                            // playback rate instead of reopening the track.
                            if (newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                                    && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
                                    && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                audioTrack.setPlaybackRate(newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                            }
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        default:
                            Log.i(TAG, "outIndex " + outIndex + " pts " + bufferInfo.presentationTimeUs);
                            if (outIndex >= 0) {
                                ByteBuffer outBuf = outputBuffers[outIndex];
                                if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size) {
                                    pcmBuffer = new byte[bufferInfo.size];
                                }
                                outBuf.get(pcmBuffer, 0, bufferInfo.size);
                                // The callback sees the decoded PCM before muting and mixing, with
                                // the video's sample rate or -1 when no track info is set.
                                if (dataCallback != null) {
                                    if (currentTrack == null) {
                                        dataCallback.onDataCallback(pcmBuffer, 0, bufferInfo.size, -1);
                                    } else {
                                        dataCallback.onDataCallback(pcmBuffer, 0, bufferInfo.size, currentTrack.getAudioSampleRate());
                                    }
                                }
                                // Muting zeroes only the decoded source; fillSamples runs
                                // afterwards, so what the mixer writes into the buffer is not
                                // zeroed.
                                if (muted) {
                                    Arrays.fill(pcmBuffer, (byte) 0);
                                }
                                outBuf.clear();
                                if (pcmBuffer.length > 0) {
                                    if (soundMixer != null) {
                                        soundMixer.fillSamples(bufferInfo.presentationTimeUs, channelCount, pcmBuffer, bufferInfo.size);
                                    }
                                    writePcm(pcmBuffer, 0, bufferInfo.size);
                                }
                                //releaseOutputBuffer
                                audioDecoder.releaseOutputBuffer(outIndex, false);
                            }
                            break;
                    }
                }
            }
            // Recomputed after each step so the wait loop sees the position just queued.
            diff = currentPosition - syncPosition;
        }
    }

    /**
     * Called with the timeline clock; notifyAll wakes the decode thread so it can decode up to 100
     * ms ahead of this time.
     */
    public void onSyncWithTime(long timeUs) {
        this.syncPosition = timeUs;
        Log.i(TAG, "onSyncWithTime: syncPosition " + syncPosition);
        synchronized (syncLock) {
            syncLock.notifyAll();
        }
    }

    // Feeds the next sample to the decoder; returns true when playback has ended or cannot continue
    private boolean extractAudioData() {
        boolean isEnd = false;
        if (released || timeline == null) {
            return true;
        }

        if (currentItem == null) {
            if (released || timeline == null) {
                return true;
            }

            // A null result means syncPosition lies past the last segment.
            currentItem = timeline.findSegmentAt(syncPosition);
            if (currentItem == null) { // file ends
                isEnd = true;
            } else {
                prepareMixer();
                VideoEntity vEntity = currentItem.entity;
                // Only a different source file needs a new extractor, decoder and track; the same
                // file is just seeked.
                if (!vEntity.equals(currentVideo)) {
                    currentVideo = vEntity;
                    currentTrack = currentVideo.getInfo();
                    openExtractor();
                    openDecoder();
                    openAudioTrack();
                }

                // released can be set by another thread at any time and the extractor is null
                // after a failed open, so each step checks again before touching them.
                if (released || timeline == null || extractor == null) {
                    return true;
                }

                long segmentPosition = timeline.getSegmentStart(currentItem.index);

                if (released || timeline == null || extractor == null) {
                    return true;
                }

                // Maps timeline time to source time, e.g. a segment starting at 5,000,000 on the
                // timeline and 2,000,000 in its file, with syncPosition 6,500,000, seeks to
                // 3,500,000; the seek lands on the nearest sync sample.
                long seekTime = syncPosition - segmentPosition + currentItem.segment.getStartTime();

                if (released || timeline == null || extractor == null) {
                    return true;
                }

                extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
        }

        if (released || timeline == null || extractor == null) {
            return true;
        }

        if (!isEnd) {
            if (released || timeline == null || extractor == null) {
                return true;
            }
            // The flags and time are read before readSampleData, which is what the end-of-stream
            // test and the segment end check use.
            int trackIndex = extractor.getSampleFlags();
            long presentationTimeUs = extractor.getSampleTime();
            boolean endOfStream = (trackIndex & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;

            if (released || timeline == null || extractor == null) {
                return true;
            }

            // The decoder is freed when playback ends, so it is rebuilt here on the first step
            // after that.
            if (audioDecoder == null) {
                openDecoder();
            }

            int inIndex = -1;
            try {
                inIndex = audioDecoder.dequeueInputBuffer(10000);
            } catch (Exception e) {
                Log.i(TAG, "extractAudioData: e " + e.getMessage());
                e.printStackTrace();
            }

            if (released || timeline == null || extractor == null) {
                return true;
            }

            if (inIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inIndex];
                if (released || timeline == null || extractor == null) {
                    return true;
                }
                int sampleSize = extractor.readSampleData(buffer, 0);
                // A sample past the segment's end time, an end-of-stream flag or no sample at all
                // means this segment is done and the next one takes over.
                if (presentationTimeUs > currentItem.segment.getEndTime() || endOfStream || sampleSize < 0) {
                    if (released || timeline == null || extractor == null) {
                        return true;
                    }

                    int nextIndex = currentItem.index + 1;
                    // The last segment has ended, so playback ends.
                    if (nextIndex >= timeline.getSegmentCount()) {
                        isEnd = true;
                    } else {
                        if (released || timeline == null || extractor == null) {
                            return true;
                        }
                        currentItem = timeline.getSegmentAt(nextIndex);
                        prepareMixer();
                        VideoEntity vEntity = currentItem.entity;
                        if (!vEntity.equals(currentVideo)) {
                            currentVideo = vEntity;
                            currentTrack = currentVideo.getInfo();
                            openExtractor();
                            openDecoder();
                            openAudioTrack();
                        } else {
                            // Same file: seek to the next segment's start and queue its first
                            // sample into the input buffer already dequeued, so the buffer is not
                            // left unused.
                            long seekTime = currentItem.segment.getStartTime();
                            extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            presentationTimeUs = extractor.getSampleTime();
                            trackIndex = extractor.getSampleFlags();
                            endOfStream = (trackIndex & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            sampleSize = extractor.readSampleData(buffer, 0);
                            if (sampleSize < 0 || endOfStream) {
                                return true;
                            }
                            // Source time back to timeline time, e.g. timeline start 5,000,000,
                            // pts 2,040,000 and segment start 2,000,000 give 5,040,000.
                            currentPosition = timeline.getSegmentStart(currentItem.index) + presentationTimeUs - currentItem.segment.getStartTime();
                            audioDecoder.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                            extractor.advance();
                        }
                    }
                } else {
                    if (released || timeline == null || extractor == null) {
                        return true;
                    }

                    // With no sample to read, the dequeued input buffer is not queued in this
                    // step.
                    if (sampleSize >= 0 && !endOfStream) {
                        currentPosition = timeline.getSegmentStart(currentItem.index) + presentationTimeUs - currentItem.segment.getStartTime();
                        audioDecoder.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs, 0);
                        extractor.advance();
                    }
                }
            }
        }
        return isEnd;
    }

    /**
     * In stream mode AudioTrack.write blocks until the data is accepted, which paces the decode
     * thread to playback speed; holding trackLock keeps release or reopen from freeing the track
     * mid-write.
     */
    private void writePcm(byte[] data, int offset, int size) {
        if (released) return;
        synchronized (trackLock) {
            if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
                    && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                Log.i(TAG, "audioTrack.write " + size);
                audioTrack.write(data, offset, size);
            }
        }
    }

    /**
     * Segment-driven muting, ignored while muting is locked by the caller.
     */
    private void setMuteState(boolean isMute) {
        if (!muteLocked) {
            this.muted = isMute;
        }
    }

    /**
     * Caller-driven muting, effective only after setMuteLocked(true).
     */
    public void setMuted(boolean muted) {
        if (muteLocked) {
            this.muted = muted;
        }
    }

    public void setMuteLocked(boolean muteLocked) {
        this.muteLocked = muteLocked;
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Order matters: the flag is set and the waiting thread woken first so it can leave its loop;
     * the track is freed under trackLock and the decoder under decodeLock, which waits for any
     * decode step in progress to finish.
     */
    public void release() {
        Log.i(TAG, "releaseResource: ");
        released = true;

        synchronized (syncLock) {
            syncLock.notifyAll();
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

        synchronized (decodeLock) {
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

    /**
     * Called on the decode thread with offset 0; the byte array is reused for the next buffer, so
     * a receiver that keeps the data must copy it.
     */
    public interface DataCallback {
        void onDataCallback(byte[] buf, int offset, int size, int sampleRate);
    }
}
