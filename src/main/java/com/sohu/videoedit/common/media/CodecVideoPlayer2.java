/*
 * Plays a list of video segments by having a VideoSourceWrapper decode frames onto a
 * SurfaceTexture, paced by a TimeAnimator, while an AudioPlayer follows along. setVideoSource must
 * come first, because seek2, play3 and pause return silently while no decoder exists. Once
 * playing, each animator tick is passed to the decoder under the shared lock. The decoder then
 * calls back onFrameShown, onEndOfStream, onSubtitlesUpdated and onSourceChanged, which update
 * position, notify the PlayerListener and keep the audio in sync. The lock guards the decoder
 * reference, the animator and the state moves between the STATE_* values that VideoPlayer defines.
 */
package com.sohu.videoedit.common.media;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.SoundData;
import com.sohu.videoedit.data.entities.SubtitleData;
import com.sohu.videoedit.data.entities.VideoSegment;

import java.util.List;

/**
 * 视频播放器，解码结果渲染到SurfaceTexture上，由TimeAnimator驱动播放
 */
@TargetApi(18)
public class CodecVideoPlayer2 implements TimeAnimator.TimeListener, VideoPlayer, VideoSourceWrapper.PlaybackListener {
    private static final String TAG = "GLCodecVideoPlayer";
    private static final long DEFAULT_DURATION = 60 * 1000L;

    private VideoSourceWrapper decoder;

    private TimeAnimator timeAnimator;

    private VideoPlayer.PlayerListener listener;

    /**
     * Monitor shared by the public controls and onTimeUpdate, so a tick never reaches a decoder
     * that is being replaced or released.
     */
    private Object lock = new Object();

    /**
     * One of the VideoPlayer STATE_* values; starts at STATE_IDLE and becomes STATE_PLAYING only
     * after the animator and audio have been started.
     */
    private int state;

    /**
     * Last requested or shown time in milliseconds; pause() restarts playback from here.
     */
    private long position;

    private SurfaceTexture surfaceTexture;

    /**
     * Audio side of playback: it gets the same segments, is paused and resumed with the video, and
     * is moved to each shown frame's time.
     */
    AudioPlayer tracker;


    /**
     * Private so that instances come only from createVideoPlayer; a null texture throws at once
     * instead of failing later inside decoding.
     */
    private CodecVideoPlayer2(SurfaceTexture surfaceTexture) {
        state = STATE_IDLE;
        position = 0;
        if ( surfaceTexture == null) {
            throw new RuntimeException("SurfaceTexture null");
        }
        this.surfaceTexture = surfaceTexture;

        tracker = new AudioPlayer();
    }

    public static VideoPlayer createVideoPlayer(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "createVideoPlayer: ");
        return new CodecVideoPlayer2(surfaceTexture);
    }

    /**
     * Forwarded only to the decoder that currently exists, so before setVideoSource this does
     * nothing and the size is not kept for a wrapper created later.
     */
    public void setSurfaceSize(int width, int height) {
        if (decoder != null) {
            decoder.setRendererSize(width, height);
        }
    }

    @Override
    public void setVideoSource(List<VideoSegment> videoSource) {
        Log.i(TAG, "setVideoSource: videoSource " + videoSource.size());
        // The old decoder is released before the new wrapper is built on the same SurfaceTexture,
        // so two decoders never render to it at once.
        synchronized (lock) {
            if (decoder != null) {
                decoder.release();
            }
            VideoSourceWrapper wrapper = new VideoSourceWrapper(surfaceTexture);
            wrapper.setVideoSegments(videoSource);
            wrapper.setListener(this);
            decoder = wrapper;

            if (listener != null) {
                listener.onSourceChanged();
            }
            tracker.setVideoSegments(videoSource);
        }
    }

    @Override
    public long getCurrentTime() {
        // Returns the whole source's duration, as the interface documents, not the playhead; use
        // getPosition for that. Gives 0 while no source is set.
        if (decoder != null) {
            return decoder.getDuration();
        }
        return 0;
    }



    @Override
    public EditParams getCurrentFrame() {
        if (decoder != null) {
            return decoder.getCurrentTrack();
        }
        return null;
    }

    @Override
    public EditParams getFrame(int index) {
        if (decoder != null) {
            return decoder.getTrackOfSegment(index);
        }
        return null;
    }

    @Override
    public void setSoundData(List<SoundData> soundData) {
    }

    @Override
    public void setBackgroundSound(List<SoundData> bgSound) {
    }

    @Override
    public void setAudioEnabled(boolean enable) {

    }

    @Override
    public void setMuted(boolean muted) {
        if (tracker != null) {
            tracker.setMuteOverride(muted);
        }
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setListener(VideoPlayer.PlayerListener playerListener) {
        listener = playerListener;
    }

    @Override
    public void setDataListener(AudioPlayer.AudioDataListener dataListener) {
    }

    @Override
    public void setVolume(double left, double right) {

    }

    @Override
    public long getFrameTime(int index) {
        // Gives -1 while no source is set, which keeps it apart from a real start time of 0.
        if (decoder != null) {
            return decoder.getSegmentStartTime(index);
        }
        return -1;
    }

    @Override
    public void seek2(long time) {
        Log.i(TAG, "seek() called with: time = [" + time + "]");
        // Quick exit without the lock; the state is checked again inside because another thread
        // may change it in between.
        if (state == STATE_ERROR) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }

        synchronized (lock) {
            if (decoder == null || state == STATE_ERROR) {
                return;
            }

            // stop3 takes the same lock again, which Java monitors allow, and it tells the
            // listener onStopped before the seek goes on.
            if (state == STATE_PLAYING) {
                stop3();
            }

            // Decoders are reset only when something has already been decoded or played; from
            // STATE_IDLE the reset step is skipped.
            if (state != STATE_IDLE && !decoder.resetDecoders()) {
                state = STATE_ERROR;
                if (listener != null) {
                    listener.onError(-1, "player error");
                }
            }

            state = STATE_IDLE;

            // position is set before decoding, so getPosition reports the target time even when
            // decodeFrame fails.
            position = time;
            if (!decoder.decodeFrame(time)) {
                state = STATE_ERROR;
                if (listener != null) {
                    listener.onError(-1, "player error");
                }
            }
        }
    }

    @Override
    public void play3(long time) {
        Log.i(TAG, "play() called");
        if (state == STATE_ERROR) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }

        synchronized (lock) {
            // Calling this while already playing does nothing, including any new start time.
            if (decoder == null || state == STATE_PLAYING) {
                return;
            }

            position = time;
            // The decoder is readied at the start time before the animator starts, so the first
            // tick already has a prepared source.
            if (!decoder.prepareForPlay(position) || state == STATE_ERROR) {
                state = STATE_ERROR;
                if (listener != null) {
                    listener.onError(-1, "player error");
                }
                return;
            }

            // stop3 and onEndOfStream throw the animator away, so a new one is created on the next
            // start; the listener is attached again every time.
            if (timeAnimator == null) {
                timeAnimator = new TimeAnimator();
            }
            timeAnimator.setTimeListener(this);
            // Restarts the animator clock, so the totalTime passed to the decoder counts from this
            // start and not from an earlier run.
            timeAnimator.setCurrentPlayTime(0);
            timeAnimator.start();

            if(tracker != null) {
                tracker.resume();
            }

            // The state is set last, so ticks that arrive during setup are ignored by
            // onTimeUpdate.
            state = STATE_PLAYING;
        }
    }

    @Override
    public void pause() {
        Log.i(TAG, "play() called");
        if (state == STATE_ERROR) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }

        synchronized (lock) {
            if (decoder == null || state == STATE_PLAYING) {
                return;
            }

            if (!decoder.prepareForPlay(position) || state == STATE_ERROR) {
                state = STATE_ERROR;
                if (listener != null) {
                    listener.onError(-1, "player error");
                }
                return;
            }

            if (timeAnimator == null) {
                timeAnimator = new TimeAnimator();
            }
            timeAnimator.setTimeListener(this);
            timeAnimator.setCurrentPlayTime(0);
            timeAnimator.start();

            if(tracker != null) {
                tracker.resume();
            }

            state = STATE_PLAYING;
        }
    }


    @Override
    public void prepare() {
    }

    @Override
    public void stop3() {
        Log.i(TAG, "stop() called");
        if (state == STATE_ERROR) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }

        synchronized (lock) {
            // Only a playing player is stopped; in any other state the call just logs.
            if (state == STATE_PLAYING) {
                if (listener != null) {
                    listener.onStopped();
                }

                if(tracker != null) {
                    tracker.pause();
                }

                if (timeAnimator != null) {
                    timeAnimator.setTimeListener(null);
                    timeAnimator.end();
                    timeAnimator.cancel();
                    timeAnimator = null;
                }
                state = STATE_STOPPED;
            }
        }

        Log.i(TAG, "stop() called end");
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        Log.i(TAG, "onTimeUpdate: deltaTime " + deltaTime);
        synchronized (lock) {
            if (STATE_PLAYING == getState() && decoder != null) {
                decoder.onTimeUpdate(totalTime, deltaTime);
            }
        }
    }

    @Override
    public void release3() {
        Log.i(TAG, "release() called");
        // The decoder and animator are torn down under the lock so that no tick can reach a
        // released decoder; the audio player is released afterwards, outside the lock.
        synchronized (lock) {
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            if (timeAnimator != null) {
                timeAnimator.setTimeListener(null);
                timeAnimator.end();
                timeAnimator.cancel();
                timeAnimator = null;
            }
        }

        if(tracker != null) {
            tracker.release();
        }
    }

    @Override
    public void onSourceChanged() {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    @Override
    public void onFrameShown(long time) {
        if (listener != null) {
            position = time;
            listener.onTimeChanged(position, getCurrentTime());
            listener.onProgress(decoder.getCurrentSegmentIndex());
        }
        if(tracker != null) {
            tracker.onSyncWithTime(time);
        }
    }

    @Override
    public void onEndOfStream() {
        if (timeAnimator != null) {
            timeAnimator.setTimeListener(null);
            timeAnimator.end();
            timeAnimator.cancel();
            timeAnimator = null;
        }
        if(tracker != null) {
            tracker.pause();
        }
        state = STATE_COMPLETED;
        // Clamped one millisecond before the end so the reported time stays below the duration; a
        // 60000 ms source reports 59999.
        position = getCurrentTime() - 1;
        if (listener != null) {
            listener.onTimeChanged(position, getCurrentTime() - 1);
            listener.onProgress(decoder.getCurrentSegmentIndex());
            listener.onCompletion();
        }
    }

    @Override
    public void onSubtitlesUpdated(List<SubtitleData> subtitles) {
        if (listener != null) {
            listener.onSubtitles(subtitles);
        }
    }
}
