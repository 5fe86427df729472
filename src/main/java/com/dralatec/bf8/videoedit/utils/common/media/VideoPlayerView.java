/*
 * Shows video on a TextureView and drives a VideoPlayer from a background HandlerThread. The
 * public commands (play, pause, seek) become messages for PlayerHandler, which runs each one while
 * holding videoPlayerLock. A command that arrives before the player exists waits on that lock
 * until onSurfaceTextureAvailable creates the player with CodecVideoPlayer.create and calls
 * notifyAll. Player callbacks store their values in fields and post Runnables to the main thread;
 * those Runnables resize the view and forward events to the listener set by setOnPlayBackListener.
 * Segments given to setVideoEntity are kept and handed to the player once the surface exists, and
 * the player is released when the surface is destroyed or release is called.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.dralatec.bf8.videoedit.customview.SubtitlePreView;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends TextureView
        implements TextureView.SurfaceTextureListener, VideoPlayer.PlayerListener {
    private static final String TAG = "VideoPlayerView";
    /**
     * Background thread whose looper runs PlayerHandler; it is started in init and quit in
     * release.
     */
    private HandlerThread mHandlerThread;
    private PlayerHandler threadHandler;
    private Handler mainThreadHandler;

    /**
     * Set when the surface appears and cleared when it is destroyed; volatile so other threads see
     * the latest value. setVideoEntity pushes segments to the player only while this is true.
     */
    private volatile boolean surfaceReady = false;
    private VideoPlayer videoPlayer;
    /**
     * Monitor held by PlayerHandler for every message and by onSurfaceTextureDestroyed during
     * release, so a release cannot interleave with a running command. It is also the wait/notify
     * point for commands queued before the player exists.
     */
    private final Object videoPlayerLock = new Object();
    /**
     * Cached size and rotations that updateSurfaceSize compares against to detect a change. Width
     * and height hold the displayed orientation, swapped when the track rotation is 90 or 270; a
     * zero value makes onMeasure fall back to default measuring.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoRotation = 0;
    private int videoCodecRotation = 0;


    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Drops any pending seek, stop or start before queuing the new start, so in a quick sequence
     * of commands only the last one runs. Does nothing without a player, while already playing, or
     * after release has cleared threadHandler.
     */
    public void play() {
        // state 3 means the player is already playing
        if (videoPlayer == null || videoPlayer.getState() == 3
                || threadHandler == null) {
            return;
        }
        threadHandler.removeMessages(Message_SEEK);
        threadHandler.removeMessages(MSG_STOP);
        threadHandler.removeMessages(MSG_START);
        Message mg = threadHandler.obtainMessage(MSG_START);
        // A null obj makes the handler call exec_start() and resume where the player is; a Long
        // obj makes it call exec_start(long).
        mg.obj = null;
        // The loop restart applies only to a single segment with a loop end above zero.
        if (videoSegments != null &&
                videoSegments.size() == 1
                && mLoopEnd > 0) {
            long cp = getCurrentPosition();
            long dur = getDuration();
            // near the loop end: restart from the loop start
            if (dur != 0 && mLoopEnd - 1.0 * cp / dur < 0.1) {
                // Example: mLoopEnd 1.0, cp 9500 and dur 10000 give 1.0 - 0.95 = 0.05 < 0.1, so
                // with mLoopStart 0.2 playback starts from 2000. The loop bounds are fractions of
                // dur.
                long s = (long) (mLoopStart * dur);
                mg.obj = s;
            }

            Log.i(TAG, "play: " +
                    "" + cp + " " + dur + " " + mLoopEnd + " " + mLoopStart);
        }
        threadHandler.sendMessage(mg);
    }


    /**
     * Same guards as play(), but it always passes seekto, which exec_start(long) hands to
     * videoPlayer.setPosition instead of calling play2.
     */
    public void play(long seekto) {
        if (videoPlayer == null || videoPlayer.getState() == 3
                || threadHandler == null) {
            return;
        }
        threadHandler.removeMessages(Message_SEEK);
        threadHandler.removeMessages(MSG_STOP);
        threadHandler.removeMessages(MSG_START);
        Message mg = threadHandler.obtainMessage(MSG_START);
        mg.obj = seekto;

        threadHandler.sendMessage(mg);
    }

    /**
     * Sends a stop only when the player state is 3 or 1; any other state, a missing player or a
     * released view returns at once.
     */
    public void pause() {
        Log.i(TAG, "pause");
        if (videoPlayer == null) {
            return;
        }
        final int state = videoPlayer.getState();
        if ((state != 3 && state != 1)
                || threadHandler == null) {
            return;
        }
        threadHandler.removeMessages(Message_SEEK);
        threadHandler.removeMessages(MSG_START);
        threadHandler.removeMessages(MSG_STOP);
        Message mg = threadHandler.obtainMessage(MSG_STOP);

        threadHandler.sendMessage(mg);
    }


    /**
     * Message codes for PlayerHandler; handleMessage ignores any other value.
     */
    private static final int Message_SEEK = 229;
    private static final int MSG_START = 230;
    private static final int MSG_STOP = 231;
    private static final int MSG_SET_DATA = 233;

    /**
     * Holds the view only weakly, so a queued message does not keep it alive. When the view is
     * gone, the message is handled without the lock and every case skips its work.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<VideoPlayerView> playerRef;

        public PlayerHandler(VideoPlayerView player, Looper looper) {
            super(looper);
            playerRef = new WeakReference<VideoPlayerView>(player);
        }

        @Override
        public void dispatchMessage(Message msg) {
            VideoPlayerView view = playerRef.get();
            if (view == null) {
                super.dispatchMessage(msg);
                return;
            }
            // The exec_ methods wait on this same monitor. Because wait releases it,
            // onSurfaceTextureAvailable can still enter the lock and notify.
            synchronized (view.videoPlayerLock) {
                super.dispatchMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Message_SEEK:
                    // obj is the boxed Long set by seek or seekDelayed and is unboxed here.
                    long delay = (long) msg.obj;
                    if (playerRef.get() != null) {
                        playerRef.get().exec_seek(delay);
                    }
                    break;
                case MSG_START:
                    if (playerRef.get() != null) {
                        if (msg.obj != null) {
                            long startDelay = (long) msg.obj;
                            playerRef.get().exec_start(startDelay);
                            break;
                        } else {
                            playerRef.get().exec_start();
                        }
                    }
                    break;
                case MSG_STOP:
                    if (playerRef.get() != null) {
                        playerRef.get().exec_stop();
                    }
                    break;

                case MSG_SET_DATA:
                    // Expects obj to be a List of VideoSegment; the cast is unchecked.
                    List<VideoSegment> videoSegments = (List<VideoSegment>) msg.obj;
                    if (playerRef.get() != null) {
                        playerRef.get().exec_set_data(videoSegments);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any pending start, stop or seek with a seek to the given position, which exec_seek
     * performs on the handler thread.
     */
    public void seek(long currentPosition) {
        Log.i(TAG, "seek: ");
        if (threadHandler == null) {
            return;
        }
        threadHandler.removeMessages(MSG_START);
        threadHandler.removeMessages(MSG_STOP);
        threadHandler.removeMessages(Message_SEEK);
        Message mg = threadHandler.obtainMessage(Message_SEEK);
        mg.obj = currentPosition;

        threadHandler.sendMessage(mg);
    }

    /**
     * Reads the first stored segment, so videoSegments must be set and non-empty before this is
     * called.
     */
    @Deprecated
    public void seekDelayed(long currentPosition) {
        Log.i(TAG, "seekDelayed: ");
        if (threadHandler == null) {
            return;
        }
        threadHandler.removeMessages(MSG_START);
        threadHandler.removeMessages(MSG_STOP);
        threadHandler.removeMessages(Message_SEEK);
        Message mg = threadHandler.obtainMessage(Message_SEEK);
        mg.obj = currentPosition;

        MediaFormatInfo format = videoSegments.get(0).getVideo().getInfo();
        int width = format.getVideoWidth();
        int height = format.getVideoHeight();

        // larger than 1080p gets a longer delay
        if (Math.max(width, height) > 1920 || Math.min(width, height)>1080) {
            // Example: 3840x2160 has a longer side above 1920 and waits 1000 ms; 1280x720 waits
            // 800 ms.
            threadHandler.sendMessageDelayed(mg, 1000);
        } else {
            threadHandler.sendMessageDelayed(mg, 800);
        }
    }

    /**
     * Returns the segment start as a fraction of getDuration and queues a seek there; for example,
     * start 3000 with duration 12000 returns 0.25. Returns 0 without seeking when there is no
     * player, the duration is 0, or getSegmentStart gives a negative value.
     */
    public double seekToSegment(int index) {
        double ret = 0;
        if (videoPlayer == null) {
            return ret;
        }
        if (getDuration() > 0) {
            long segmentstart = videoPlayer.getSegmentStart(index);
            if (segmentstart >= 0) {
                ret = segmentstart * 1.0 / getDuration();
                seek(segmentstart);
            }
        }
        return ret;
    }

    /**
     * Gives the same result as seekToSegment but seeks through seekDelayed, so it also needs
     * stored segments.
     */
    @Deprecated
    public double seekToSegmentDelayed(int index) {
        double ret = 0;
        if (videoPlayer == null) {
            return ret;
        }
        if (getDuration() > 0) {
            long segmentstart = videoPlayer.getSegmentStart(index);
            if (segmentstart >= 0) {
                ret = segmentstart * 1.0 / getDuration();
                seekDelayed(segmentstart);
            }
        }
        return ret;
    }

    /**
     * With a player this returns videoPlayer.getPosition(). Without one it sums the stored segment
     * durations, giving 0 when none are set.
     */
    public long getDuration() {
        long ret = 0;
        if (videoPlayer != null) {
            ret = videoPlayer.getPosition();
        } else {
            int size = videoSegments == null ? 0 : videoSegments.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    ret += videoSegments.get(i).getDuration();
                }
            }
        }
        return ret;
    }

    /**
     * Loop bounds as fractions of the duration. setVideoEntity resets them to the whole range, 0
     * and 1.0, and play reads them to restart a single-segment loop.
     */
    private double mLoopStart;
    private double mLoopEnd;

    /**
     * Stores the bounds only when a player exists, so a call before the surface is ready changes
     * neither the player nor the restart check in play.
     */
    public void updateLoopPlayPosition(double start, double end) {
        if (videoPlayer != null) {
            mLoopStart = start;
            mLoopEnd = end;
            videoPlayer.setLoopRange(start, end);
        }
    }

    /**
     * These pass-through setters, like setAudioDataCallback, do nothing when the player does not
     * exist yet. Unlike segments, their values are not reapplied when the surface becomes
     * available.
     */
    public void updateEditingSounds(List<SoundData> sounds) {
        if (videoPlayer != null) {
            videoPlayer.setEditingSounds(sounds);
        }
    }

    public void updateSounds(List<SoundData> sounds) {
        if (videoPlayer != null) {
            videoPlayer.setAudioTracks(sounds);
        }
    }

    public void silenceOrigin(boolean silence) {
        if (videoPlayer != null) {
            videoPlayer.setMuted(silence);
        }
    }

    public void enableSilenceOrigin(boolean enable) {
        if (videoPlayer != null) {
            videoPlayer.setMuteLocked(enable);
        }
    }

    /**
     * Runs on the handler thread with videoPlayerLock held. Without a player it blocks until
     * onSurfaceTextureAvailable notifies, then tests again because an interrupt also ends the
     * wait; the interrupt flag is set again so it is not lost.
     */
    private void exec_stop() {
        if (videoPlayer != null) {
            videoPlayer.stop2();
        } else {
            synchronized (videoPlayerLock) {
                try {
                    videoPlayerLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.stop2();
            }
        }
    }

    /**
     * Last position reported by the player. Every start and seek sets it to -1 so the next report
     * passes the check in onPlayUpdatePosition; playUpdateRunnable reads it on the main thread.
     */
    private long currentPosition;

    /**
     * Resumes with play2, waiting for a player the same way exec_stop does.
     */
    private void exec_start() {
        currentPosition = -1;
        if (videoPlayer != null) {
            videoPlayer.play2();
        } else {
            synchronized (videoPlayerLock) {
                try {
                    videoPlayerLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.play2();
            }
        }

    }

    /**
     * Starts from the given position through setPosition rather than play2.
     */
    private void exec_start(long delayPlay) {
        currentPosition = -1;
        if (videoPlayer != null) {
            videoPlayer.setPosition(delayPlay);
        } else {
            synchronized (videoPlayerLock) {
                try {
                    videoPlayerLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.setPosition(delayPlay);
            }
        }

    }

    /**
     * Tests videoPlayer again inside the lock before waiting, so it does not block when the player
     * was assigned after the first check.
     */
    private void exec_seek(long delaySeek) {
        Log.i(TAG, "exec_seek: time " + delaySeek);
        currentPosition = -1;
        if (videoPlayer != null) {
            videoPlayer.seekTo(delaySeek);
        } else {
            Log.i(TAG, "videoPlayer == null");
            synchronized (videoPlayerLock) {
                try {
                    if (videoPlayer == null) {
                        videoPlayerLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.seekTo(delaySeek);
            }
        }

    }

    /**
     * Hands a segment list to the player, waiting for a player like the other exec_ methods.
     */
    private void exec_set_data(List<VideoSegment> videoSegments) {
        Log.i(TAG, "exec_seek: ");
        if (videoPlayer != null) {
            videoPlayer.setSegments(videoSegments);
        } else {
            Log.i(TAG, "videoPlayer == null");
            synchronized (videoPlayerLock) {
                try {
                    videoPlayerLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.setSegments(videoSegments);
            }
        }
    }

    /**
     * After this, play, pause and the setters do nothing until a new surface creates another
     * player. seek still queues a message, and its exec_seek waits for a player.
     */
    public void releaseVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop2();
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    private List<VideoSegment> videoSegments;
    private VideoPlayer.PlayerListener playBackListener;

    /**
     * Called from every constructor. It registers the view as its own surface listener, takes
     * focus, and starts the handler thread before any command can be queued.
     */
    private void init() {
        Log.i(TAG, "init: ");
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        threadHandler = new PlayerHandler(this, mHandlerThread.getLooper());
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "onAttachedToWindow: ");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow: ");
    }


    /**
     * Runs on the main thread from the prepared and source-change runnables. It reads the current
     * segment's format and, only when a rotation or the size differs from the cache, stores the
     * new values and requests a layout.
     */
    private void updateSurfaceSize() {
        if (videoPlayer != null) {
            Log.i(TAG, "run: videoSourceChangeRunnable");
            MediaFormatInfo format = videoPlayer.getCurrentSegment();
            if (format == null) {
                return;
            }
            int trackRotation = format.getTrackRotation();
            int rotation = format.getContainerRotation();
            int width = format.getVideoWidth();
            int height = format.getVideoHeight();
            if (trackRotation != videoCodecRotation || rotation != videoRotation || width != videoWidth || height != videoHeight) {
                videoCodecRotation = format.getTrackRotation();
                videoRotation = format.getContainerRotation();
                videoWidth = format.getVideoWidth();
                videoHeight = format.getVideoHeight();
                // View rotation follows getContainerRotation only when getTrackRotation is 0; otherwise the
                // view keeps its current rotation.
                if (trackRotation == 0) {
                    setRotation(rotation);
                }

                // rotated by the codec: swap width and height
                if (trackRotation == 90 || trackRotation == 270) {
                    videoWidth = format.getVideoHeight();
                    videoHeight = format.getVideoWidth();
                }
                // requestLayout leads to onMeasure, which reads the cached values just set.
                requestLayout();
            }
        }
    }


    /**
     * Custom sizing applies only when a player exists and a nonzero size is cached; otherwise
     * TextureView measures as usual.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth != 0 && videoHeight != 0 && videoPlayer != null) {
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            Log.i(TAG, "onMeasure: widthSpecSize " + widthSpecSize + " heightSpecSize " + heightSpecSize);
            Log.i(TAG, "onMeasure: videoWidth " + videoWidth + " videoHeight " + videoHeight);
            // First pass: when segment 0's format no longer matches the cache, shrink one side of
            // the spec to that format's aspect ratio, using height over width if a rotation is 90
            // or 270. Example: unrotated 1920x1080 into 1080x1920 gives 1920*1920 > 1080*1080, so
            // the height becomes 1080*1080/1920 = 607.
            MediaFormatInfo format = videoPlayer.getSegment(0);
            if (format != null) {
                int width = format.getVideoWidth();
                int height = format.getVideoHeight();
                if (format.getContainerRotation() != (int) getRotation()
                        || format.getTrackRotation() != videoCodecRotation
                        || height != videoHeight
                        || width != videoWidth) {
                    int currentTK = format.getTrackRotation();
                    int currentTRK = format.getContainerRotation();
                    if (currentTK == 90 || currentTK == 270) {
                        int wt = format.getVideoHeight();
                        int ht = format.getVideoWidth();

                        if (wt * heightSpecSize < widthSpecSize * ht) {
                            widthSpecSize = heightSpecSize * wt / ht;
                        } else if (wt * heightSpecSize > widthSpecSize * ht) {
                            heightSpecSize = widthSpecSize * ht / wt;
                        }
                    } else if (currentTRK == 90 || currentTRK == 270) {
                        int wt = format.getVideoHeight();
                        int ht = format.getVideoWidth();

                        if (wt * heightSpecSize < widthSpecSize * ht) {
                            widthSpecSize = heightSpecSize * wt / ht;
                        } else if (wt * heightSpecSize > widthSpecSize * ht) {
                            heightSpecSize = widthSpecSize * ht / wt;
                        }
                    } else {
                        if (width * heightSpecSize < widthSpecSize * height) {
                            widthSpecSize = heightSpecSize * width / height;
                        } else if (width * heightSpecSize > widthSpecSize * height) {
                            heightSpecSize = widthSpecSize * height / width;
                        }
                    }
                    Log.i(TAG, "onMeasure: modified Width " + widthSpecSize + " Height " + heightSpecSize);
                }
            }

            // Second pass: fit the cached size into the spec according to the view's own rotation.
            // Unrotated example: 1920x1080 into 1080x607 gives heightSize1 = 1080*1080/1920 = 607,
            // which fits, so the view measures 1080x607.
            int rot = (int) getRotation();

            // At 90 or 270 degrees the view is measured in its unrotated frame and then turned by
            // setRotation. Example: 1920x1080 with container rotation 90 in a 1080x1920 spec gives
            // widthSize1 = 1080*1920/1920 = 1080, which fits, so the view measures 1920x1080 and
            // appears as 1080x1920.
            if (rot == 90 || rot == 270) {
                int widthSize1 = videoHeight * heightSpecSize / videoWidth;
                if (widthSize1 > heightSpecSize) {
                    widthSpecSize = videoWidth * heightSpecSize / videoHeight;
                } else {
                    widthSpecSize = heightSpecSize;
                    heightSpecSize = widthSize1;
                }
            } else {
                int heightSize1 = videoHeight * widthSpecSize / videoWidth;
                if (heightSize1 > heightSpecSize) {
                    widthSpecSize = videoWidth * heightSpecSize / videoHeight;
                } else {
                    heightSpecSize = heightSize1;
                }
            }
            setMeasuredDimension(widthSpecSize, heightSpecSize);
            Log.i(TAG, "onMeasure: measured width " + widthSpecSize + " height " + heightSpecSize);
            Log.i(TAG, "onMeasure: sourceChanged width " + widthSpecSize + " height " + heightSpecSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The parent must be a SubtitlePreView, or the cast throws. Creates the player for the new
     * surface, gives it any segments stored by setVideoEntity, and wakes waiting commands; if
     * create returns null, no waiter is woken.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceReady = true;
        SubtitlePreView parent = (SubtitlePreView)getParent();
        subtitlePreView = parent;
        videoPlayer = CodecVideoPlayer.create(surface);
        if (videoPlayer != null) {
            videoPlayer.setListener(this);
            if (videoSegments != null) {
                videoPlayer.setSegments(videoSegments);
            }
            // wake up the handler thread waiting for the player
            synchronized (videoPlayerLock) {
                videoPlayerLock.notifyAll();
            }
        }
        Log.i(TAG, "compare onSurfaceTextureAvailable: this.videoPlayer ");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "onSurfaceTextureSizeChanged() called with width = [" + width + "], height = [" + height + "]");

    }

    /**
     * Drops all queued commands and main-thread posts, then releases the player under
     * videoPlayerLock so the release cannot happen while a command runs. Returning true lets
     * TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i(TAG, "compare onSurfaceTextureDestroyed()");
        surfaceReady = false;
        if (threadHandler != null) {
            threadHandler.removeCallbacksAndMessages(null);
        }
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
        synchronized (videoPlayerLock) {
            releaseVideoPlayer();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.i(TAG, "onSurfaceTextureUpdated: ");
    }

    public boolean hasParseVideo() {
        return videoSegments != null && !videoSegments.isEmpty();
    }

    /**
     * Returns videoPlayer.getDuration(), or -1 when there is no player.
     */
    public long getCurrentPosition() {
        return videoPlayer != null ? videoPlayer.getDuration() : -1;
    }

    /**
     * -1 means there is no player or no current segment format.
     */
    public int getVideoWidth() {
        if (videoPlayer != null) {
            MediaFormatInfo format = videoPlayer.getCurrentSegment();
            return format == null ? -1 : format.getVideoWidth();
        }

        return -1;
    }

    public int getVideoHeight() {
        if (videoPlayer != null) {
            MediaFormatInfo format = videoPlayer.getCurrentSegment();
            return format == null ? -1 : format.getVideoHeight();
        }
        return -1;
    }

    public boolean isPlaying() {
        return videoPlayer != null && videoPlayer.getState() == 3;
    }


    /**
     * Returns the same constant whatever video is loaded.
     */
    public int getColorFormat(){
        return 25;
    }


    /**
     * Tears down in order: player, main-thread posts, handler, then thread. With threadHandler
     * null, play, pause and seek return at once, and init runs only from the constructors, so the
     * view cannot queue commands again.
     */
    public void release() {
        releaseVideoPlayer();
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
            mainThreadHandler = null;

        }
        if (threadHandler != null) {
            threadHandler.removeCallbacksAndMessages(null);
            threadHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the player. It pushes
     * segments only when the surface is ready; otherwise onSurfaceTextureAvailable hands over the
     * copy. The loop is reset to the whole range.
     */
    public void setVideoEntity(List<VideoSegment> videoEntities) {
        Log.i(TAG, "setVideoEntity: videoEntity " + videoEntities.size());
        List<VideoSegment> ss = new ArrayList<>(videoEntities.size());
        ss.addAll(videoEntities);
        videoSegments = ss;
        if (videoPlayer != null && surfaceReady) {
            videoPlayer.setSegments(videoSegments);
        } else {
            Log.i(TAG, "compare setVideoEntity: videoPlayer == null");
        }
        mLoopStart = 0;
        mLoopEnd = 1.0;
    }

    /**
     * Wraps one segment in a list and delegates.
     */
    public void setVideoEntity(VideoSegment videoEntity) {
        Log.i(TAG, "setVideoEntity: videoEntity ");
        List<VideoSegment> ss = new ArrayList<>(1);
        ss.add(videoEntity);
        setVideoEntity(ss);
    }

    public void setOnPlayBackListener(VideoPlayer.PlayerListener listener) {
        this.playBackListener = listener;
    }


    public void setAudioDataCallback(AudioPlayer2.DataCallback callback) {
        if (videoPlayer != null) {
            videoPlayer.setDataCallback(callback);
        }
    }

    /**
     * Player callbacks only record values and post a Runnable, so the listener is always called on
     * the main thread.
     */
    @Override
    public void onPrepared() {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(playPreparedRunnable);
        }
    }

    @Override
    public void onPlayComplete() {
        mainThreadHandler.post(playCompleteRunnable);
    }

    @Override
    public void onPlayUpdatePosition(long currentPosition, long duration) {
        Log.i(TAG, "onPlayUpdatePosition: " + currentPosition);
        // Drops reports older than the last one; for example, after 5000, a report of 4980 is
        // ignored. exec_start and exec_seek reset the value to -1, so a position after a backward
        // seek is accepted.
        if (currentPosition < this.currentPosition) {
            return;
        }
        this.currentPosition = currentPosition;
        // The Runnable reads these fields when it runs, so several queued posts all deliver the
        // newest values.
        this.duration = duration;
        mainThreadHandler.post(playUpdateRunnable);

    }

    @Override
    public void onPlayPause() {
        mainThreadHandler.post(playPauseRunnable);
    }

    @Override
    public void onVideoSourceChanged() {
        mainThreadHandler.post(videoSourceChangeRunnable);
    }

    /**
     * Written by onSwitchPlayingSegment and read later by switchSegmentRunnable on the main
     * thread.
     */
    private int currentSegmentIndex;

    @Override
    public void onSwitchPlayingSegment(int segmentIndex) {
        currentSegmentIndex = segmentIndex;
        mainThreadHandler.post(switchSegmentRunnable);
    }


    @Override
    public void onError(int errorCode, String errorInfo) {
        // Read when playErrorRunnable runs, so back-to-back errors may report only the latest one.
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        mainThreadHandler.post(playErrorRunnable);
    }

    private volatile List<SubtitleData> tempSubtitleDataList;
    private SubtitlePreView subtitlePreView;

    @Override
    public void onSubtitleUpdate(List<SubtitleData> subtitleDataList) {
        // A new list is published on each update and read later by updateSubtitleRunnable on the
        // main thread, so a newer update replaces it before an earlier post runs.
        if (tempSubtitleDataList == null) {
            tempSubtitleDataList = new ArrayList<>();
        }
        List<SubtitleData> newList = new ArrayList<>();
        if (subtitleDataList != null) {
            newList.addAll(subtitleDataList);
        }
        tempSubtitleDataList = newList;
        mainThreadHandler.post(updateSubtitleRunnable);
    }

    @Override
    public void onBufferingStart() {
        mainThreadHandler.post(bufferStartRunnable);
    }

    @Override
    public void onBufferingEnd() {
        mainThreadHandler.post(bufferEndRunnable);
    }


    private long duration;

    /**
     * Each forwarding Runnable checks for a listener and a player when it runs, so an event posted
     * before the player is released is dropped.
     */
    private Runnable playUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                playBackListener.onPlayUpdatePosition(currentPosition, duration);
            }
        }
    };

    private Runnable playCompleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                playBackListener.onPlayComplete();
            }
        }
    };


    private Runnable playPreparedRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                // Setting -1 makes any real format differ from the cache, so updateSurfaceSize
                // always reapplies size and rotation after prepare.
                videoWidth = -1;
                videoHeight = -1;
                updateSurfaceSize();
                playBackListener.onPrepared();
            }
        }
    };

    /**
     * Checks only for a listener; updateSurfaceSize tests the player itself.
     */
    private Runnable videoSourceChangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null) {
                updateSurfaceSize();
                playBackListener.onVideoSourceChanged();
            }
        }
    };

    private Runnable switchSegmentRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                playBackListener.onSwitchPlayingSegment(currentSegmentIndex);
            }
        }
    };

    private Runnable bufferStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                playBackListener.onBufferingStart();
            }
        }
    };

    private Runnable bufferEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                playBackListener.onBufferingEnd();
            }
        }
    };

    /**
     * Defaults used until onError first stores real values.
     */
    private int errorCode = -1;
    private String errorInfo = "player error";
    private Runnable playErrorRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                playBackListener.onError(errorCode, errorInfo);
            }
        }
    };

    private Runnable playPauseRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                playBackListener.onPlayPause();
            }
        }
    };

    private Runnable updateSubtitleRunnable = new Runnable() {
        @Override
        public void run() {
            // subtitlePreView is set only in onSurfaceTextureAvailable, so updates before the
            // surface first appears are not shown. The list read here is the newest one published
            // by onSubtitleUpdate.
            if (subtitlePreView != null) {


                Log.i(TAG, "run: tempSubtitleDataList " + tempSubtitleDataList.size());
                subtitlePreView.updateSubtitleData(tempSubtitleDataList);
            }
        }
    };
}
