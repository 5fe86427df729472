// A stand-in for CodecVideoPlayer, which decodes with MediaCodec onto the SurfaceTexture that
// GLPlayerView builds in its GL renderer's onSurfaceCreated; Robolectric never creates that GL
// surface, so the edit screens would have no player and no clock. Plain: it keeps the segments,
// a position and the play state (3 playing, 2 paused, as CodecVideoPlayer uses them), and the
// test moves its clock with advanceTo, which reports the position as the decoder's frames would.
package com.dralatec.bf8.videoedit.utils.common.media;

import com.dralatec.bf8.videoedit.customview.GLPlayerView;
import com.dralatec.bf8.videoedit.customview.SubtitlePreView;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class ClockVideoPlayer implements VideoPlayer {

    private volatile int state = 1;
    private volatile long position;
    private PlayerListener listener;
    private List<VideoSegment> segments = new ArrayList<>();
    public volatile List<SoundData> editingSounds;

    /** Does for the view what its renderer's onSurfaceCreated does with CodecVideoPlayer.create. */
    public static ClockVideoPlayer install(GLPlayerView view) {
        ClockVideoPlayer player = new ClockVideoPlayer();
        ReflectionHelpers.setField(view, "surfaceReady", true);
        SubtitlePreView preView = (SubtitlePreView) view.getParent();
        ReflectionHelpers.setField(view, "subtitlePreView", preView);
        preView.setOnSubtitleListener(ReflectionHelpers.<SubtitlePreView.SubtitleListener>getField(view, "glRenderer"));
        ReflectionHelpers.setField(view, "videoPlayer", player);
        player.setListener(view);
        List<VideoSegment> segments = ReflectionHelpers.getField(view, "videoSegments");
        if (segments != null) {
            player.setSegments(segments);
        }
        Object lock = ReflectionHelpers.getField(view, "videoPlayerLock");
        synchronized (lock) {
            lock.notifyAll();
        }
        return player;
    }

    /** Moves the clock to timeUs, as decoded frames do while playing. */
    public void advanceTo(long timeUs) {
        position = timeUs;
        if (listener != null) {
            listener.onPlayUpdatePosition(position, getDuration());
        }
    }

    public void pause() {
    }

    public void seekTo(long timeUs) {
        position = timeUs;
    }

    public void release() {
        state = 0;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setLoopRange(double start, double end) {
    }

    public void setSegments(List<VideoSegment> segments) {
        this.segments = new ArrayList<>(segments);
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public void play2() {
        if (state != 0) {
            state = 3;
        }
    }

    public int getState() {
        return state;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        long duration = 0;
        for (VideoSegment segment : segments) {
            duration += segment.getDuration();
        }
        return duration;
    }

    public MediaFormatInfo getSegment(int position) {
        return position < segments.size() ? segments.get(position).getVideo().getInfo() : null;
    }

    public MediaFormatInfo getCurrentSegment() {
        return getSegment(0);
    }

    public void setMuteLocked(boolean muteLocked) {
    }

    public void setDataCallback(AudioPlayer2.DataCallback dataCallback) {
    }

    public void setPosition(long position) {
        this.position = position;
        play2();
    }

    public long getSegmentStart(int videoSegmentIndex) {
        long start = 0;
        for (int i = 0; i < videoSegmentIndex && i < segments.size(); i++) {
            start += segments.get(i).getDuration();
        }
        return start;
    }

    public void setMuted(boolean videoMuted) {
    }

    public void stop2() {
        if (state == 3) {
            state = 2;
            if (listener != null) {
                listener.onPlayPause();
            }
        }
    }

    public void setEditingSounds(List<SoundData> currentSubSounds) {
        editingSounds = currentSubSounds;
    }

    public void setAudioTracks(List<SoundData> subTrackSounds) {
    }
}
