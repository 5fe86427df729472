/*
 * Implements VideoPlayer by pairing a VideoSourceWrapper, which decodes video onto the given
 * SurfaceTexture, with an AudioPlayer for the sound. A TimeAnimator drives playback: each tick is
 * forwarded to the wrapper while playing, and each frame shown is passed to the audio player as
 * its sync point. State is an int with 0 error, 1 initialized, 2 paused, 3 playing and 4
 * completion, changed under lock together with videoCore. Wrapper callbacks are passed on to the
 * PlayerListener.
 */
package com.sohu.videoedit.common.media;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;

import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.SoundData;
import com.sohu.videoedit.data.entities.SubtitleData;
import com.sohu.videoedit.data.entities.VideoSegment;

import java.util.List;

/**
 * 视频播放器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CodecVideoPlayer implements TimeAnimator.TimeListener,
        VideoPlayer, VideoSourceWrapper.PlaybackListener {
    private static final String TAG = "CodecVideoPlayer";
    private VideoSourceWrapper videoCore;
    private PlayerListener playerListener;
    private Object lock = new Object();
    private int state = 1;//initialized
    private long currentTime = 0;//us
    private static final long DEFAULT_DURATION_US = 60 * 1000;
    private TimeAnimator timeAnimator;
    private SurfaceTexture surfaceTexture;
    AudioPlayer audioPlayer;

    /**
     * A null SurfaceTexture is refused. The AudioPlayer made here starts its decode thread
     * straight away, so release() must be called to end it.
     */
    private CodecVideoPlayer(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new RuntimeException("SurfaceTexture null");
        }
        this.surfaceTexture = surfaceTexture;
        audioPlayer = new AudioPlayer();
    }

    /**
     * 创建实例
     *
     * @return VideoPlayer instance
     */
    public static VideoPlayer createVideoPlayer(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "createVideoPlayer: ");
        return new CodecVideoPlayer(surfaceTexture);
    }

    @Override
    public void setVideoSource(List<VideoSegment> videoSource) {
        Log.i(TAG, "setVideoSource: videoSource " + videoSource.size());
        synchronized (lock) {
            // The old wrapper is released before its replacement is built, and the audio player
            // gets the same segment list, so both follow one timeline.
            if (videoCore != null) {
                videoCore.release();
            }
            VideoSourceWrapper wrapper = new VideoSourceWrapper(surfaceTexture);
            wrapper.setVideoSegments(videoSource);
            wrapper.setListener(this);//set listener
            videoCore = wrapper;
            if (playerListener != null) {
                playerListener.onSourceChanged();
            }
            audioPlayer.setVideoSegments(videoSource);
        }
    }

    @Override
    public long getCurrentTime() {
        // Returns the wrapper's getDuration(), or 0 when no source is set.
        return (videoCore != null) ? videoCore.getDuration() : 0;
    }

    @Override
    public EditParams getCurrentFrame() {
        return (videoCore != null) ? videoCore.getCurrentTrack() : null;
    }

    @Override
    public EditParams getFrame(int index) {
        return (videoCore != null) ? videoCore.getTrackOfSegment(index) : null;
    }

    @Override
    public long getPosition() {
        return currentTime;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void seek(long time) {
        Log.i(TAG, "seek() called with: time = [" + time + "]");
        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }
        synchronized (lock) {
            if (videoCore != null && state != 0) {
                // Seeking while playing first stops the animator and audio (state 3 becomes 2).
                // The decoders are reset only when the wrapper has already been used, that is,
                // when state is not 1.
                if (state == 3) {
                    stop();
                }
                if (state != 1 && (!videoCore.resetDecoders())) {
                    state = 0;//error
                    if (playerListener != null) {
                        playerListener.onError(-1, "player error");
                    }
                }
                // After the reset, the state is 1 before the frame at the target time is decoded,
                // and the listener sees onPaused, then onProgress or onError, then onResumed.
                state = 1;
                currentTime = time;
                if (playerListener != null) {
                    playerListener.onPaused();
                }
                if (!videoCore.decodeFrame(time)) {
                    state = 0;//error
                    if (playerListener != null) {
                        playerListener.onError(-1, "player error");
                    }
                } else if (playerListener != null) {
                    playerListener.onProgress(videoCore.getCurrentSegmentIndex());
                }
                if (playerListener != null) {
                    playerListener.onResumed();
                }
            }
        }
    }

    @Override
    public void play() {
        Log.i(TAG, "play() called");
        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }
        synchronized (lock) {
            if (videoCore != null && state != 3) {
                // Prepares the wrapper at currentTime. The animator restarts from play time 0, so
                // its totalTime counts from this start, and audio resumes and re-seeks to the next
                // sync position.
                if (!videoCore.prepareForPlay(currentTime) || state == 0) {
                    state = 0;//error
                    if (playerListener != null) {
                        playerListener.onError(-1, "player error");
                    }
                } else {
                    if (timeAnimator == null) {
                        timeAnimator = new TimeAnimator();
                    }
                    timeAnimator.setTimeListener(this);
                    timeAnimator.setCurrentPlayTime(0);
                    timeAnimator.start();
                    if (audioPlayer != null) {
                        audioPlayer.resume();
                    }
                    state = 3;//playing
                }
            }
        }
    }

    @Override
    public void play(long time) {
        Log.i(TAG, "play() called");
        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }
        synchronized (lock) {
            if (videoCore != null && state != 3) {
                // Same as play(), but starts from the given time instead of the last position.
                currentTime = time;
                if (!videoCore.prepareForPlay(currentTime) || state == 0) {
                    state = 0;//error
                    if (playerListener != null) {
                        playerListener.onError(-1, "player error");
                    }
                } else {
                    if (timeAnimator == null) {
                        timeAnimator = new TimeAnimator();
                    }
                    timeAnimator.setTimeListener(this);
                    timeAnimator.setCurrentPlayTime(0);
                    timeAnimator.start();
                    if (audioPlayer != null) {
                        audioPlayer.resume();
                    }
                    state = 3;//playing
                }
            }
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void stop() {
        Log.i(TAG, "stop() called");
        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
            return;
        }
        synchronized (lock) {
            // Only a playing player is stopped. The listener is detached before end() so no tick
            // reaches a stopped player; the animator is dropped and rebuilt on the next play.
            if (state == 3) {
                if (playerListener != null) {
                    playerListener.onStopped();
                }
                if (audioPlayer != null) {
                    audioPlayer.pause();
                }
                if (timeAnimator != null) {
                    timeAnimator.setTimeListener(null);
                    timeAnimator.end();
                    timeAnimator.cancel();
                    timeAnimator = null;
                }
                state = 2;//paused
            }
        }
        Log.i(TAG, "stop() called end");
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        Log.i(TAG, "onTimeUpdate: deltaTime " + deltaTime);
        // Ticks are forwarded only while playing, under lock, so none reaches a wrapper that
        // release() or setVideoSource is swapping out.
        synchronized (lock) {
            if (3 == getState() && videoCore != null) {
                videoCore.onTimeUpdate(totalTime, deltaTime);
            }
        }
    }

    @Override
    public long getFrameTime(int index) {
        return (videoCore != null) ? videoCore.getSegmentStartTime(index) : -1;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void setDataListener(AudioPlayer.AudioDataListener listener) {
        if (audioPlayer != null) {
            audioPlayer.setDataListener(listener);
        }
    }

    @Override
    public void onSourceChanged() {
        if (playerListener != null) {
            playerListener.onSeekComplete();
        }
    }

    @Override
    public void onFrameShown(long position) {
        // Every frame shown re-syncs the audio, whether or not a listener is set.
        if (playerListener != null) {
            currentTime = position;
            playerListener.onTimeChanged(position, getCurrentTime());
            playerListener.onProgress(videoCore.getCurrentSegmentIndex());
        }
        if (audioPlayer != null) {
            audioPlayer.onSyncWithTime(position);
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
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        state = 4;//completion
        // The final position is reported as duration minus 1: for a 10000000 µs timeline, 9999999.
        currentTime = getCurrentTime() - 1;
        if (playerListener != null) {
            playerListener.onTimeChanged(currentTime, getCurrentTime() - 1);
            playerListener.onProgress(videoCore.getCurrentSegmentIndex());
            playerListener.onCompletion();
        }
    }

    @Override
    public void release() {
        Log.i(TAG, "release() called");
        // stop() runs first so the animator and audio halt before the wrapper is released; the
        // audio player's release then ends its decode thread.
        stop();
        synchronized (lock) {
            if (videoCore != null) {
                videoCore.release();
                videoCore = null;
            }
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public void onSubtitlesUpdated(List<SubtitleData> list) {
        if (playerListener != null) {
            playerListener.onSubtitles(list);
        }
    }

    @Override
    public void setSoundData(List<SoundData> soundDataList) {
        if (audioPlayer != null) {
            // These sounds are mixed on top of every segment's audio.
            audioPlayer.setMixerSounds(soundDataList);
        }
    }

    @Override
    public void setBackgroundSound(List<SoundData> list) {
        if (audioPlayer != null) {
            // Replaces each segment's own main sounds until setVideoSource is called again.
            audioPlayer.setSoundData(list);
        }
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        if (audioPlayer != null) {
            // Has effect only after setMuted(true) has handed muting to this call; otherwise each
            // segment's keepAudio flag decides.
            audioPlayer.setMuted(!enabled);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        if (audioPlayer != null) {
            // Passes the flag as the audio player's mute override: true gives control to
            // setAudioEnabled, false gives it back to each segment's keepAudio flag.
            audioPlayer.setMuteOverride(muted);
        }
    }

    @Override
    public void setVolume(double fromVolume, double toVolume) {
        if (videoCore != null) {
            videoCore.setRange(fromVolume, toVolume);
        }
    }
}
