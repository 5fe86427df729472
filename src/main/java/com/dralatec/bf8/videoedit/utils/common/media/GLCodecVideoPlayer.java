/*
 * Plays a segment list onto a SurfaceTexture through a VideoSourceWrapper that a TimeAnimator
 * drives, with a narrower audio role and a view size passed on to the wrapper. The audio player
 * here receives the segment list, resume and pause, time sync and the mute lock; the
 * data-callback, editing-sound, audio-track, mute and loop-range setters have empty bodies.
 * setSegments and release stop the animator and release the wrapper directly under the lock
 * instead of going through stop2, and setSegments also resets the position to zero. Seeks decode
 * the target frame without buffering or segment-switch notifications.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.animation.TimeAnimator;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.List;

/**
 * 视频播放器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GLCodecVideoPlayer implements TimeAnimator.TimeListener, VideoPlayer, VideoSourceWrapper.VideoSourceListener {
    private static final String TAG = "GLCodecVideoPlayer";

    private static final long TIMEOUT_MS = 60000;

    /** lock */
    private Object lock = new Object();

    private TimeAnimator timeAnimator;
    private VideoSourceWrapper segmentPlayer;

    // 0 error, 1 idle, 2 paused, 3 playing, 4 complete
    private int state = 1;

    /**
     * Playback time last stored by a seek or setPosition or reported by onFrame; setSegments puts
     * it back to zero.
     */
    private long position = 0;
    private PlayerListener listener;

    private SurfaceTexture surfaceTexture;
    AudioPlayer2 audioMixer;

    /**
     * A null texture is rejected because each wrapper built by setSegments is given it. The audio
     * player is created once here.
     */
    private GLCodecVideoPlayer(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new RuntimeException("SurfaceTexture null");
        }
        this.surfaceTexture = surfaceTexture;

        audioMixer = new AudioPlayer2();
    }

    public static VideoPlayer create(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "createVideoPlayer: ");
        return new GLCodecVideoPlayer(surfaceTexture);
    }

    /**
     * Only a wrapper that already exists receives the size; a wrapper built by a later setSegments
     * starts without it.
     */
    public void setSize(int width, int height) {
        if (segmentPlayer != null) {
            segmentPlayer.setViewSize(width, height);
        }
    }

    /**
     * start a new video review.
     */
    @Override
    public void setSegments(List<VideoSegment> videoSource) {
        Log.i(TAG, "setVideoSource: videoSource " + videoSource.size());
        // The old wrapper is released before the animator is stopped. Audio is paused only if it
        // was playing, and state and position return to idle and zero even from error.
        synchronized (lock) {
            if (segmentPlayer != null) {
                segmentPlayer.stopAndRelease();
            }
            if (timeAnimator != null) {
                timeAnimator.setTimeListener(null);
                timeAnimator.end();
                timeAnimator.cancel();
                timeAnimator = null;
            }
            if (state == 3 && audioMixer != null) {
                audioMixer.pause();
            }
            state = 1;
            position = 0;

            //build a new group;
            VideoSourceWrapper videoSourceWrapper = new VideoSourceWrapper(surfaceTexture);
            videoSourceWrapper.setVideoSource(videoSource);
            videoSourceWrapper.setListener(this);
            segmentPlayer = videoSourceWrapper;

            if (listener != null) {
                listener.onPrepared();
            }
            audioMixer.setSegments(videoSource);

        }
    }

    @Override
    public long getPosition() {

        return position;
    }

    @Override
    public MediaFormatInfo getCurrentSegment() {

        return segmentPlayer != null ? segmentPlayer.getCurrentTrack() : null;
    }

    @Override
    public MediaFormatInfo getSegment(int index) {
        return segmentPlayer != null ? segmentPlayer.getTrackAt(index) : null;
    }

    @Override
    public long getDuration() {


        return segmentPlayer != null ? segmentPlayer.getDuration() : 0;
    }


    @Override
    public int getState() {
        return state;
    }

    /**
     * seek to given time.
     *
     * @param time the time you want to seek.
     */
    @Override
    public void seekTo(long time) {
        Log.i(TAG, "seek() called with: time = [" + time + "]");

        // An errored player ignores seeks until setSegments resets state.
        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
        } else {
            synchronized (lock) {
                if (segmentPlayer == null) {
                    //release or stop.
                } else if (state == 0) {
                    //nothing
                } else {
                    if (state == 3) {
                        stop2();
                    }
                    // For example, paused at 8000 ms, seekTo(2000) resets the wrapper, becomes
                    // idle with position 2000 and decodes that frame; play2 then positions the
                    // wrapper at 2000 and starts. An idle source skips the reset.
                    if (state != 1 && !segmentPlayer.reset()) {
                        // reset failed
                        state = 0;
                        if (listener != null)
                            listener.onError(-1, "player error");
                        return;
                    }
                    // A seek that gets past the reset ends idle, so play2 resumes from the stored time.
                    state = 1;
                    this.position = time;

                    // Listeners hear only of failure here; success sends no buffering or
                    // segment-switch callback.
                    if (!segmentPlayer.decodeFrame(time)) {
                        state = 0;
                        if (listener != null)
                            listener.onError(-1, "player error");

                    }
                }
            }
        }
    }

    /**
     * start video playing.
     */
    @Override
    public void play2() {
        Log.i(TAG, "play() called");

        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
        } else {
            synchronized (lock) {
                if (segmentPlayer == null) {
                    //release or stop.
                } else if (state == 3) {
                    //nothing
                } else {
                    // Starts from idle, paused or completed at the stored position. The second
                    // state test treats an error present after the wrapper call as a failure.
                    if (!segmentPlayer.seekToPosition(position) || state == 0) {
                        //failed
                        state = 0;
                        if (listener != null)
                            listener.onError(-1, "player error");
                    } else {
                        if (timeAnimator == null) {
                            timeAnimator = new TimeAnimator();
                        }

                        timeAnimator.setTimeListener(this);
                        // totalTime given to onTimeUpdate counts from zero for each start.
                        timeAnimator.setCurrentPlayTime(0);
                        timeAnimator.start();

                        if (audioMixer != null) {
                            audioMixer.resume();
                        }
                        state = 3;
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void setPosition(long time) {
        Log.i(TAG, "play() called");

        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
        } else {
            synchronized (lock) {
                if (segmentPlayer == null) {
                    //release or stop.
                } else if (state == 3) {
                    //nothing
                } else {
                    // The time is stored before positioning, so playback begins there. While
                    // already playing, the call is ignored and the time stays as it was.
                    this.position = time;
                    if (!segmentPlayer.seekToPosition(position) || state == 0) {
                        //failed
                        state = 0;
                        if (listener != null)
                            listener.onError(-1, "player error");
                    } else {
                        if (timeAnimator == null) {
                            timeAnimator = new TimeAnimator();
                        }

                        timeAnimator.setTimeListener(this);
                        timeAnimator.setCurrentPlayTime(0);
                        timeAnimator.start();

                        if (audioMixer != null) {
                            audioMixer.resume();
                        }
                        state = 3;
                    }
                }
            }
        }
    }

    @Override
    public void stop2() {
        Log.i(TAG, "stop() called");

        if (state == 0) {
            Log.i(TAG, "mCurrentState = STATE_ERROR");
        } else {
            synchronized (lock) {
                // Idle, paused and completed sources are left as they are; only playing moves to
                // paused.
                if (state == 3) {
                    if (listener != null) {
                        listener.onPlayPause();
                    }
                    if (audioMixer != null) {
                        audioMixer.pause();
                    }
                    if (timeAnimator != null) {
                        // Removing the time listener before ending stops any further tick from
                        // reaching the wrapper, and a new animator is built on the next start.
                        timeAnimator.setTimeListener(null);
                        timeAnimator.end();
                        timeAnimator.cancel();
                        timeAnimator = null;
                    }

                    state = 2;
                }
            }
            Log.i(TAG, "stop() called end");
        }
    }


    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        Log.i(TAG, "onTimeUpdate: deltaTime " + deltaTime);
        synchronized (lock) {
            // Ticks reach the wrapper only while playing. The lock makes stop2 or a seek on
            // another thread wait for the tick in progress.
            if (3 == getState() && segmentPlayer != null) {
                segmentPlayer.onTimeUpdate(totalTime, deltaTime);

            }
        }
    }

    @Override
    public long getSegmentStart(int index) {
        return segmentPlayer != null ? segmentPlayer.getStartTime(index) : -1;
    }


    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDataCallback(AudioPlayer2.DataCallback mixerCallback) {
    }

    @Override
    public void onSourceChanged() {
        if (listener != null) {
            listener.onVideoSourceChanged();
        }
    }

    @Override
    public void onFrame(long time) {
        if (listener != null) {
            // The position is updated only when a listener is set, while audio is synced to the
            // frame time either way.
            this.position = time;
            listener.onPlayUpdatePosition(time, getDuration());
            listener.onSwitchPlayingSegment(segmentPlayer.getCurrentIndex());
        }

        if (audioMixer != null) {
            audioMixer.onSyncWithTime(time);
        }
    }

    @Override
    public void onEndOfStream() {

        // Stops the animator and pauses audio without taking the lock, and leaves state as
        // complete.
        if (timeAnimator != null) {
            timeAnimator.setTimeListener(null);
            timeAnimator.end();
            timeAnimator.cancel();
            timeAnimator = null;
        }
        if (audioMixer != null) {
            audioMixer.pause();
        }
        state = 4;
        // A 45000 ms duration gives position 44999, which is reported as both position and
        // duration; a later play2 without a seek starts from there.
        position = getDuration() - 1;
        if (listener != null) {//keep position not right at the end.
            listener.onPlayUpdatePosition(position, getDuration() - 1);
            listener.onSwitchPlayingSegment(segmentPlayer.getCurrentIndex());
            listener.onPlayComplete();
        }
    }

    @Override
    public void release() {
        Log.i(TAG, "release() called");

        // State is left unchanged here. Once the wrapper is null, seekTo, play2 and setPosition
        // return early until setSegments builds a new one.
        synchronized (lock) {
            if (timeAnimator != null) {
                timeAnimator.setTimeListener(null);
                timeAnimator.end();
                timeAnimator.cancel();
                timeAnimator = null;
            }
            if (segmentPlayer != null) {
                segmentPlayer.stopAndRelease();
                segmentPlayer = null;
            }
        }

        // Audio is released outside the lock, and no new audio player is created afterwards.
        if (audioMixer != null) {
            audioMixer.release();
        }
    }


    @Override
    public void onSubtitles(List<SubtitleData> list) {
        if (listener != null) {
            listener.onSubtitleUpdate(list);
        }
    }


    @Override
    public void setEditingSounds(List<SoundData> list) {
    }

    @Override
    public void setAudioTracks(List<SoundData> list) {
    }

    @Override
    public void setMuted(boolean ismuted) {
    }



    @Override
    public void setMuteLocked(boolean muteLocked) {
        // Of the audio setters, only the mute lock reaches the audio player.
        if (audioMixer != null) {
            audioMixer.setMuteLocked(muteLocked);
        }

    }
    @Override
    public void setLoopRange(double start, double end) {
    }
}
