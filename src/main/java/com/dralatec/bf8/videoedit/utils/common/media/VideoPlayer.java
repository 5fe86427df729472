/*
 * Defines the contract for a segment-based player. Callers set video segments, audio tracks, a
 * loop range and mute flags, drive playback with play2, pause, seekTo and stop2, and read the
 * state, position and duration. Implementations report back through PlayerListener, and getState
 * returns one of the STATE_ constants below.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.List;

public interface VideoPlayer {

    void pause();
    void seekTo(long timeUs);
    void release();
    void setListener(PlayerListener listener);
    /**
     * The loop bounds are doubles, unlike the long timeUs taken by seekTo.
     */
    void setLoopRange(double start, double end);
    void setSegments(List<VideoSegment> segments);
    void play2();
    // Getters
    int getState() ;
    long getPosition() ;
    long getDuration() ;
    MediaFormatInfo getSegment(int position);
    MediaFormatInfo getCurrentSegment();
    void setMuteLocked(boolean muteLocked);
    void setDataCallback(AudioPlayer2.DataCallback dataCallback);

    void setPosition(long position);
    long getSegmentStart(int videoSegmentIndex);
    void setMuted(boolean videoMuted);
    void stop2();
    void setEditingSounds(List<SoundData> currentSubSounds);

    void setAudioTracks(List<SoundData> subTrackSounds);

    // Player States
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;


    // Listeners
    public interface PlayerListener {
        void  onVideoSourceChanged();
        void  onSwitchPlayingSegment(int segment);
        void  onSubtitleUpdate(List<SubtitleData> subtitle);
        void  onPrepared();
        void  onPlayPause();
        void  onPlayComplete();
        void  onPlayUpdatePosition(long position , long duration);
        /**
         * Errors arrive as an integer code plus a message string.
         */
        void  onError(int what, String msg);
        void  onBufferingStart();
        void  onBufferingEnd();

    }
}
