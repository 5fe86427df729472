/*
 * Plays a list of video segments as one continuous timeline on a SurfaceTexture. It keeps one
 * MediaPlayer per distinct source file and switches the active player whenever playback crosses
 * into a segment from another file. Instances come from create, which starts a HandlerThread;
 * setSegments must come next, building the SegmentTimeline and preparing the players
 * asynchronously. While playing, the handler thread calls notifyPositionUpdate every 100 ms. That
 * method turns the player's millisecond position into a microsecond timeline position, reports it,
 * hands over to the next segment and loops within the range set by setLoopRange. playState is 1
 * after a seek, 2 paused, 3 playing and 4 completed.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SegmentTimeline;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(16)
public class VideoPlaybackController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, VideoPlayer {
    private static final String LOG_TAG = VideoPlaybackController.class.getSimpleName();

    /**
     * The player currently attached to the surface; it stays null until the first seekTo picks
     * one.
     */
    private MediaPlayer mediaPlayer;
    /**
     * 要播放的视频资源
     */
    private Map<String, MediaPlayer> players;
    /**
     * Records for each registered player whether onPrepared has fired; readiness is reported only
     * when every entry is true.
     */
    private Map<MediaPlayer, Boolean> preparedStates;
    private int playState = 1;

    private SegmentTimeline playlist;
    /**
     * Set while switching to the following segment, and cleared by notifyPositionUpdate once the
     * new player's position falls inside that segment.
     */
    private SegmentTimeline.SegmentRef nextSegment;
    private SegmentTimeline.SegmentRef currentSegment;
    /**
     * Guards currentSegment, nextSegment and the active player between onCompletion and
     * notifyPositionUpdate, which runs on the handler thread.
     */
    private final Object lock;

    private SurfaceTexture surfaceTexture;

    /**
     * Held softly, so every notification first checks that the reference still resolves.
     */
    private SoftReference<PlayerListener> listener;

    private PlaybackHandler handler;
    private HandlerThread handlerThread;
    /**
     * Loop range on the timeline, in playlist duration units; setSegments resets it to the whole
     * timeline.
     */
    private long startOffset, endOffset;
    private boolean seekPending;

    /**
     * Private so that instances come only from create, which starts the handler thread needed for
     * position updates.
     */
    private VideoPlaybackController(SurfaceTexture texture) {
        if (texture == null) {
            throw new RuntimeException("SurfaceTexture null");
        }
        this.lock = new Object();
        this.surfaceTexture = texture;
        this.players = new HashMap<>(3);
        this.preparedStates = new HashMap<>(3);
    }

    public static VideoPlayer create(SurfaceTexture texture) {
        Log.i(LOG_TAG, "createVideoPlayer: ");
        VideoPlaybackController controller = new VideoPlaybackController(texture);
        controller.initHandler();
        return controller;
    }

    private void initHandler() {
        this.handlerThread = new HandlerThread(LOG_TAG);
        handlerThread.start();
        this.handler = new PlaybackHandler(this, handlerThread.getLooper());
    }

    @Override
    public void setSegments(List<VideoSegment> segments) {
        // A null or empty list leaves no playlist and prepares nothing.
        playlist = null;
        if (segments != null && segments.size() > 0) {
            playlist = new SegmentTimeline(segments);
            startOffset = 0;
            endOffset = playlist.getTotalDuration();
            currentSegment = playlist.getSegment(0);

            // Players are keyed by source path, so segments sharing a file share one player, and
            // players left from an earlier call are reused. Each new player reads from the file
            // descriptor of a stream that is closed once setDataSource returns.
            int len = segments.size();
            for (int i = 0; i < len; i++) {
                VideoSegment segment = segments.get(i);
                String key = segment.getVideo().path;
                MediaPlayer player = players.get(key);
                if (player == null) {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnCompletionListener(this);
                    FileInputStream fis = null;
                    File file = new File(key);
                    try {
                        fis = new FileInputStream(file);
                        player.setDataSource(fis.getFD());
                    } catch (IOException e) {
                        // An unreadable file is logged and its player is released without being
                        // registered.
                        Log.i(LOG_TAG, "startPlay: " + e);
                        player.release();
                        continue;
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            Log.i(LOG_TAG, "startPlay: " + e);
                        }
                    }
                    players.put(key, player);
                    preparedStates.put(player, false);
                }
            }
            // Preparation runs asynchronously; the listener hears onPrepared once every player is
            // ready.
            prepareAllPlayers(startOffset);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once per player; only the call that finds every entry true notifies the listener.
        preparedStates.put(mp, true);
        boolean prepared = true;
        for (Map.Entry<MediaPlayer, Boolean> entry : preparedStates.entrySet()) {
            if (!entry.getValue()) {
                prepared = false;
                break;
            }
        }
        if (prepared && listener != null && listener.get() != null) {
            listener.get().onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(LOG_TAG, "onCompletion: mp " + mp.toString() + " cur " + mediaPlayer);
        // Completions from players that are no longer active are ignored.
        if (mp != mediaPlayer) {
            return;
        }
        synchronized (lock) {
            SegmentTimeline.SegmentRef next = playlist.getSegment(currentSegment.index + 1);
            // A switch to this same next segment is already pending, so a second one is not
            // started.
            if (nextSegment != null && nextSegment.equals(next)) {
                return;
            }
            // The old player is detached from the display, and the next segment's player gets a
            // fresh Surface on the same texture. It seeks to the segment's source start, converted
            // from microseconds to the milliseconds MediaPlayer.seekTo takes. A segment in the
            // same file keeps the player and only seeks.
            if (next != null && !next.equals(currentSegment)) {
                Log.i(LOG_TAG, "onCompletion: switch");
                this.nextSegment = next;
                String key = next.segment.getVideo().path;
                MediaPlayer player = players.get(key);
                if (player != null && player != mediaPlayer) {
                    mediaPlayer.setDisplay(null);
                    mediaPlayer = player;
                    mediaPlayer.setSurface(new Surface(surfaceTexture));
                    if (listener != null && listener.get() != null) {
                        listener.get().onVideoSourceChanged();
                    }
                }
                int position = (int) (nextSegment.segment.getStartTime() / 1000);
                mediaPlayer.seekTo(position);
                mediaPlayer.start();
            } else {
                if (listener != null && listener.get() != null) {
                    Log.i(LOG_TAG, "onCompletion: ");
                    handler.removeMessages(PlaybackHandler.MSG_UPDATE_POSITION);
                    listener.get().onPlayComplete();
                }
                playState = 4;
            }
        }
    }

    public void notifyPositionUpdate() {
        if (listener == null || listener.get() == null) {
            return;
        }
        synchronized (lock) {
            // During a switch, nothing is reported until the new player actually reaches the next
            // segment's source range; that segment then becomes current and its first position is
            // reported.
            if (nextSegment != null) {
                long curTime = mediaPlayer.getCurrentPosition() * 1000L;
                long diff = curTime - nextSegment.segment.getStartTime();
                if ((diff < 0) || curTime > nextSegment.segment.getEndTime()) {
                    return;
                }
                this.currentSegment = this.nextSegment;
                this.nextSegment = null;
                long position = diff + playlist.getStartOffset(currentSegment.index);
                listener.get().onPlayUpdatePosition(position, playlist.getTotalDuration());
                Log.i(LOG_TAG, "notifyPositionUpdate: 1 " + position);
                return;
            }
            // Timeline position is source position minus the segment's source start plus its
            // timeline offset. A player at 3,500 ms in a segment with source start 2,000,000 and
            // offset 5,000,000 gives 3,500,000 - 2,000,000 + 5,000,000 = 6,500,000.
            long curTime = mediaPlayer.getCurrentPosition() * 1000L;
            long diff = curTime - currentSegment.segment.getStartTime();
            long position = diff + playlist.getStartOffset(currentSegment.index);
            Log.i(LOG_TAG, "notifyPositionUpdate: 2 " + position);
            listener.get().onPlayUpdatePosition(position, playlist.getTotalDuration());
            // Once the elapsed time reaches the segment's duration, playback hands over as
            // onCompletion does, so a segment ending before its file ends is cut at its end point.
            if (diff >= currentSegment.segment.getDuration()) {
                SegmentTimeline.SegmentRef next = playlist.getSegment(currentSegment.index + 1);
                if (next != null && !next.equals(currentSegment)) {
                    this.nextSegment = next;
                    int startPosition = (int) (next.segment.getStartTime() / 1000);
                    String key = next.segment.getVideo().path;
                    MediaPlayer player = players.get(key);
                    if (player != null && player != mediaPlayer) {
                        mediaPlayer.setDisplay(null);
                        mediaPlayer = player;
                        mediaPlayer.setSurface(new Surface(surfaceTexture));
                        if (listener != null && listener.get() != null) {
                            listener.get().onVideoSourceChanged();
                        }
                    }
                    mediaPlayer.seekTo(startPosition);
                    mediaPlayer.start();
                } else {
                    if (listener != null && listener.get() != null) {
                        handler.removeMessages(PlaybackHandler.MSG_UPDATE_POSITION);
                        listener.get().onPlayComplete();
                    }
                    playState = 4;
                }
            } else if (position >= endOffset || position >= playlist.getTotalDuration() - 300 || (position < startOffset && (position < 1000 && startOffset > 1000))) {
                // 超出播放区间时回到起始位置
                if ((position >= endOffset || position >= playlist.getTotalDuration() - 300 * 1000) && !seekPending) {
                    seekPending = true;
                }
                if (seekPending) {
                    seekTo(startOffset);
                    seekPending = false;
                }
            }
        }
    }

    /**
     * 此方法将所有视频资源准备起来
     */
    private void prepareAllPlayers(long startTime) {
        // If every player is already prepared, no onPrepared callback will arrive, so the listener
        // is notified directly.
        boolean forceNofity = true;
        for (Map.Entry<String, MediaPlayer> entry : players.entrySet()) {
            //采用准备视频
            MediaPlayer mp = entry.getValue();
            mp.setOnPreparedListener(this);
            // containsKey covers players whose prepared state was never recorded.
            if (!preparedStates.containsKey(mp) || !preparedStates.get(mp)) {
                forceNofity = false;
                mp.prepareAsync();
            }
        }
        if (forceNofity && listener != null && listener.get() != null) {
            listener.get().onPrepared();
        }
    }

    @Override
    public void seekTo(long time) {
        // Seeking resets the state to 1; it becomes 3 again only if the active player is still
        // playing afterwards.
        playState = 1;
        // Finds the segment containing the timeline time and, when its file differs, makes that
        // file's player active.
        SegmentTimeline.SegmentRef segment = playlist.findSegment(time);
        if (segment != null) {
            VideoSegment source = segment.segment;
            if (!source.equals(currentSegment)) {
                if (listener != null && listener.get() != null) {
                    listener.get().onSwitchPlayingSegment(segment.index);
                }
                currentSegment = segment;
            }
            MediaPlayer player = players.get(source.getVideo().path);
            if (player != null && mediaPlayer != player) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
                // If the old player was playing, the new one starts at once so playback continues
                // across the source change.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    player.start();
                }
                mediaPlayer = player;
                mediaPlayer.setSurface(new Surface(surfaceTexture));
                if (listener != null && listener.get() != null) {
                    listener.get().onVideoSourceChanged();
                }
            }
        }
        // The player seeks only once prepared, with the source time converted from microseconds to
        // milliseconds; before that, only the active player and segment change.
        boolean prepared = preparedStates.get(mediaPlayer);
        if(prepared){
            int pos = (int) (playlist.toSourceTime(time) / 1000);
            mediaPlayer.seekTo(pos);
        }
        if (listener != null && listener.get() != null) {
            listener.get().onBufferingEnd();
        }
        if(mediaPlayer.isPlaying()){
            playState = 3;
        }
    }

    @Override
    public void play2() {
        // After the playlist has completed, or with no seek yet to pick a player, play starts from
        // the beginning.
        if (playState == 4 || mediaPlayer == null) {
            seekTo(0);
        }
        // Playback starts only once the active player is prepared, and it then starts the 100 ms
        // position polling.
        boolean prepared = preparedStates.get(mediaPlayer);
        if(prepared){
            mediaPlayer.start();
            handler.sendEmptyMessage(PlaybackHandler.MSG_UPDATE_POSITION);
            playState = 3;
        }
    }

    @Override
    public void setPosition(long position) {
        seekTo(position);
        play2();
    }

    @Override
    public void pause() {
        if(mediaPlayer != null){
            mediaPlayer.pause();
        }
        if (listener != null && listener.get() != null) {
            listener.get().onPlayPause();
        }
        this.playState = 2;
        // Removing the pending message stops the polling loop until play2 sends a new one.
        handler.removeMessages(PlaybackHandler.MSG_UPDATE_POSITION);
    }

    @Override
    public void stop2() {
        pause();
    }


    @Override
    public void setListener(PlayerListener listener) {
        // A null listener is ignored, and the previous one is kept.
        if (listener != null) {
            this.listener = new SoftReference<>(listener);
        }
    }

    @Override
    public void setDataCallback(AudioPlayer2.DataCallback callback) {

    }

    @Override
    public long getPosition() {
        // The current timeline position, computed as in notifyPositionUpdate.
        return mediaPlayer != null ? (mediaPlayer.getCurrentPosition() * 1000L - currentSegment.segment.getStartTime()) + playlist.getStartOffset(currentSegment.index) : 0;
    }

    @Override
    public void setEditingSounds(List<SoundData> sounds) {

    }

    @Override
    public void setAudioTracks(List<SoundData> audioTracks) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void setMuteLocked(boolean muteLocked) {

    }

    @Override
    public void setLoopRange(double start, double end) {
        // Loop bounds are fractions of the total duration: start 0.25 and end 0.75 on 8,000,000
        // give 2,000,000 and 6,000,000. The playlist must be set first.
        this.endOffset = (long) (playlist.getTotalDuration() * end);
        this.startOffset = (long) (playlist.getTotalDuration() * start);
    }

    @Override
    public MediaFormatInfo getCurrentSegment() {
        return currentSegment != null ? currentSegment.segment.getVideo().getInfo() : null;
    }

    @Override
    public MediaFormatInfo getSegment(int index) {
        return playlist != null ? playlist.getSegment(index).segment.getVideo().getInfo() : null;
    }

    @Override
    public long getDuration() {
        // The total timeline length.
        return playlist != null ? playlist.getTotalDuration() : 0;
    }

    @Override
    public long getSegmentStart(int index) {
        if (playlist != null) {
            return playlist.getStartOffset(index);
        } else {
            return 0;
        }
    }

    @Override
    public int getState() {
        return playState;
    }

    @Override
    public void release() {
        // Pending position updates are removed and the handler thread quits before the players are
        // released.
        handler.removeCallbacksAndMessages(null);;
        preparedStates.clear();
        preparedStates.clear();
        handlerThread.quit();
        // Every player created by setSegments is released.
        for (MediaPlayer player : players.values()) {
            if (player != null) {
                player.release();

            }
        }
        players.clear();

    }

    private static class PlaybackHandler extends Handler {
        public static final int MSG_UPDATE_POSITION = 47;
        /**
         * A soft reference, so the handler does not keep the controller strongly reachable; once
         * it is cleared, messages do nothing.
         */
        private SoftReference<VideoPlaybackController> owner;

        private PlaybackHandler(VideoPlaybackController owner, Looper looper) {
            super(looper);
            this.owner = new SoftReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (owner != null && owner.get() != null) {
                VideoPlaybackController client = owner.get();
                switch (msg.what) {
                    case MSG_UPDATE_POSITION: {
                        client.notifyPositionUpdate();
                        // Reposts itself every 100 ms until the playlist completes; pause and
                        // release remove the pending message to stop it.
                        if (client.playState != 4) {
                            sendEmptyMessageDelayed(MSG_UPDATE_POSITION, 100);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
