/*
 * Plays an ordered list of video segments onto a SurfaceTexture and keeps a separate audio player
 * in step with the picture. setSegments builds a VideoSourceWrapper for the list and registers
 * this object as its listener. play2 or setPosition positions the wrapper at the stored time and
 * starts a TimeAnimator, and each animator tick is passed on to the wrapper, which calls back
 * onFrame, onSubtitles, onSourceChanged and onEndOfStream. onFrame records the position, notifies
 * the PlayerListener and syncs the audio player to the same time. The control methods change state
 * and call the wrapper under one lock, and seekTo, play2 and setPosition do nothing until
 * setSegments has supplied a wrapper.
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
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CodecVideoPlayer implements TimeAnimator.TimeListener, VideoPlayer, VideoSourceWrapper.VideoSourceListener {
    private static final String TAG = "CodecVideoPlayer";

    private static final long TIMEOUT_MS = 60000;

    /** lock */
    private final Object lock = new Object();

    private TimeAnimator timeAnimator;
    private VideoSourceWrapper segmentPlayer;

    // 0 error, 1 idle, 2 paused, 3 playing, 4 complete
    private int state = 1;

    /**
     * Playback time last stored by a seek or setPosition or reported by onFrame; play2 positions
     * the wrapper at this value before starting.
     */
    private long position = 0;
    private PlayerListener listener;

    private SurfaceTexture surfaceTexture;
    AudioPlayer2 audioMixer;

    /**
     * A null texture is rejected here because it is passed to every wrapper built later. The audio
     * player made here lasts as long as this player and is reused across setSegments calls.
     */
    private CodecVideoPlayer(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new RuntimeException("SurfaceTexture null");
        }
        this.surfaceTexture = surfaceTexture;

        audioMixer = new AudioPlayer2();
    }

    public static VideoPlayer create(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "createVideoPlayer: ");
        return new CodecVideoPlayer(surfaceTexture);
    }

    /**
     * start a new video review.
     */
    @Override
    public void setSegments(List<VideoSegment> videoSource) {
        Log.i(TAG, "setVideoSource: videoSource " + videoSource.size());
        synchronized (lock) {
            // A playing source is paused first so the animator stops ticking the wrapper that is
            // about to be released. State then returns to idle whatever it was, which also clears
            // an error state.
            if (state == 3) {
                stop2();
            }
            state = 1;
            if (segmentPlayer != null) {
                segmentPlayer.stopAndRelease();
            }

            //build a new group;
            VideoSourceWrapper videoSourceWrapper = new VideoSourceWrapper(surfaceTexture);
            videoSourceWrapper.setVideoSource(videoSource);
            // Registering this object sends frame, subtitle, source-change and end-of-stream
            // callbacks from the new wrapper to the methods below.
            videoSourceWrapper.setListener(this);
            segmentPlayer = videoSourceWrapper;

            if (listener != null) {
                listener.onPrepared();
            }
            // The audio player gets the same segment list, after listeners have already been told
            // the player is prepared.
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

        // An errored player ignores seeks; setSegments and release are what put state back to
        // idle.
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
                    // Only a paused or completed source is reset before seeking. From idle,
                    // including right after an earlier seek, decodeFrame is called directly. For
                    // example, playing at 5000 ms, seekTo(12000) pauses through stop2, resets,
                    // then becomes idle with position 12000.
                    if (state != 1 && !segmentPlayer.reset()) {
                        // reset failed
                        state = 0;
                        if (listener != null)
                            listener.onError(-1, "player error");
                        return;
                    }
                    // A seek that gets past the reset ends idle, so a later play2 resumes from the stored time.
                    state = 1;
                    this.position = time;

                    if (listener != null) {
                        listener.onBufferingStart();
                    }
                    // The frame at the target time is decoded while stopped. On success, listeners
                    // learn which segment holds it; the buffering-end event is sent whether the
                    // decode worked or not.
                    if (segmentPlayer.decodeFrame(time)) {
                        if (listener != null)
                            listener.onSwitchPlayingSegment(segmentPlayer.getCurrentIndex());
                    } else {
                        state = 0;
                        if (listener != null)
                            listener.onError(-1, "player error");

                    }
                    if (listener != null) {
                        listener.onBufferingEnd();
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
                    // Runs from idle, paused or completed. State is tested again after the wrapper
                    // call, so an error state present at that point also counts as a failure.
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
                        // Resetting play time to zero makes the totalTime passed to onTimeUpdate
                        // count from this start.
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
                    // Behaves like play2 except that the target time is stored first, so playback
                    // starts there. While already playing, the call is ignored and the time is not
                    // stored.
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
                // Only a playing source changes here; idle, paused and completed calls just log.
                if (state == 3) {
                    if (listener != null) {
                        listener.onPlayPause();
                    }
                    if (audioMixer != null) {
                        audioMixer.pause();
                    }
                    if (timeAnimator != null) {
                        // Clearing the time listener before ending the animator stops any further
                        // tick from reaching the wrapper. The nulled field makes the next start
                        // create a fresh animator.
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
            // Ticks are forwarded only while playing. Holding the lock makes a concurrent stop2 or
            // seek wait for the current tick to finish.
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

    /**
     * set the audio player's data callback.
     *
     * @param mixerCallback data callback.
     */
    @Override
    public void setDataCallback(AudioPlayer2.DataCallback mixerCallback) {
        if (audioMixer != null) {
            audioMixer.setDataCallback(mixerCallback);
        }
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
            // The position is stored only when a listener is set, while the audio player is synced
            // to the frame time in either case.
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

        // Stops the animator and audio the same way stop2 does, but without taking the lock, and
        // leaves state as complete rather than paused.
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
        // For a duration of 30000 ms, the position becomes 29999 and the listener gets 29999 as
        // both position and duration. A later play2 without a seek then starts from 29999.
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

        // Playback is stopped and the wrapper released under the lock. Afterwards seekTo, play2 and setPosition do
        // nothing until setSegments runs again.
        synchronized (lock) {
            if (state == 3) {
                stop2();
            }
            state = 1;
            if (segmentPlayer != null) {
                segmentPlayer.stopAndRelease();
                segmentPlayer = null;
            }
        }

        // Audio is released after the lock is left; this object never creates another audio
        // player.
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
        // Editing sounds go to the audio player's mixer list, and audio tracks go to its sound
        // data.
        if (audioMixer != null) {
            audioMixer.setMixerSounds(list);
        }
    }

    @Override
    public void setAudioTracks(List<SoundData> list) {
        if (audioMixer != null) {
            audioMixer.setSoundData(list);
        }
    }

    @Override
    public void setMuted(boolean ismuted) {
        if (audioMixer != null) {
            audioMixer.setMuted(ismuted);
        }

    }



    @Override
    public void setMuteLocked(boolean muteLocked) {
        if (audioMixer != null) {
            audioMixer.setMuteLocked(muteLocked);
        }

    }
    @Override
    public void setLoopRange(double start, double end) {
        if(segmentPlayer!=null){
            // The loop bounds go straight to the wrapper; with no segments loaded, the call is
            // dropped.
            segmentPlayer.setRange(start,end);
        }
    }
}
