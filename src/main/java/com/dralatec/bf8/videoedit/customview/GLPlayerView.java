/*
 * Shows decoded video in a GLSurfaceView and drives a VideoPlayer through a command queue. Public
 * play, pause and seek calls post messages to a CommandHandler on a private HandlerThread. Its
 * exec_ methods block on videoPlayerLock until the PlayerRenderer has created the player in
 * onSurfaceCreated. The player decodes into a SurfaceTexture; each new frame triggers
 * requestRender, and onDrawFrame draws it through a pixel effect or a plain external-texture
 * shader, using a matrix corrected for rotation. Player callbacks store their values in fields and
 * repost runnables to the main thread, where the view resizes itself to the video aspect and
 * forwards events to the registered listener, while subtitle changes from the parent
 * SubtitlePreView become rotated pixel regions for the filter.
 */
package com.dralatec.bf8.videoedit.customview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.dralatec.videoedit.utils.common.SubtitleBitmaps;
import com.dralatec.videofx.gl.FullScreenDisplay;
import com.dralatec.videofx.gl.ShaderProgram;
import com.dralatec.effect.PixelEffect;
import com.dralatec.effect.PixelProgram;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.common.media.AudioPlayer2;
import com.dralatec.bf8.videoedit.utils.common.media.CodecVideoPlayer;
import com.dralatec.bf8.videoedit.utils.common.media.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements PlayerListener so that the player created in onSurfaceCreated reports to this view,
 * which relays each event to playBackListener on the main thread.
 */
public class GLPlayerView extends GLSurfaceView implements VideoPlayer.PlayerListener {
    private static final String TAG = "VideoPlayerView";
    /**
     * Created on the GL thread in onSurfaceCreated around textureId and released in onPause; the
     * player decodes its frames into it.
     */
    private SurfaceTexture surfaceTexture;
    private PlayerRenderer glRenderer;
    private FullScreenDisplay mFullScreenFUDisplay;
    private VideoPlayer videoPlayer;
    private CommandHandler threadHandler;
    private List<VideoSegment> videoSegments;
    /**
     * External texture name from FullScreenDisplay; it belongs to the GL context that created it.
     */
    private int textureId;
    /**
     * A 16-float texture transform that is refilled from surfaceTexture on each frame and then
     * partly overwritten for rotated video.
     */
    private float[] transMatrix;
    /**
     * Volatile because the GL thread sets it while other threads read it in setVideoEntity; it is
     * false from onPause until the surface is created again.
     */
    private volatile boolean surfaceReady = false;
    /**
     * The monitor that the handler thread waits on while videoPlayer is null; onSurfaceCreated
     * calls notifyAll once a player exists.
     */
    private final Object videoPlayerLock = new Object();
    private Handler mainThreadHandler;
    private HandlerThread mHandlerThread;
    private VideoPlayer.PlayerListener playBackListener;
    /**
     * The displayed video size, already swapped for a 90 or 270 degree rotation; it is 0 until
     * known and is set to -1 by playPreparedRunnable to force a refresh.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Container rotation and track rotation in degrees; wherever both are read, a nonzero track
     * value takes priority.
     */
    private int videoRotation = 0;
    private int videoCodecRotation = 0;

    /**
     * The last position accepted by onPlayUpdatePosition; the start and seek commands reset it to
     * -1 so that the next report is accepted even when it lies earlier.
     */
    private long currentPosition;
    private long duration;
    private int currentSegmentIndex;
    /**
     * Each runnable runs on the main thread and reads fields written just before it was posted, so
     * if several posts queue up, the listener sees the latest values. The videoPlayer check drops
     * events still queued after releaseVideoPlayer.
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

    /**
     * A size of -1 matches no real size, so updateSurfaceSize always recomputes the size and
     * requests a layout for the newly prepared source.
     */
    private Runnable playPreparedRunnable = new Runnable() {
        @Override
        public void run() {
            if (playBackListener != null && videoPlayer != null) {
                videoWidth = -1;
                videoHeight = -1;
                updateSurfaceSize();
                playBackListener.onPrepared();
            }
        }
    };

    /**
     * This runnable does not test videoPlayer itself; updateSurfaceSize does that check.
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
     * Hold the last values passed to onError until playErrorRunnable reads them.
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
    /**
     * Loop bounds as fractions of the total duration; setVideoEntity resets them to 0 and 1, and
     * play() uses them to jump back to the loop start.
     */
    private double mLoopStart;
    private double mLoopEnd;

    public GLPlayerView(Context context) {
        this(context, null);
    }

    public GLPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Acts only when a player exists and is not in state 3, the state isPlaying reports as
     * playing. Removing pending seek, pause and start messages first keeps only the newest command
     * queued.
     */
    public void play() {
        if (videoPlayer != null && videoPlayer.getState() != 3 && threadHandler != null) {
            threadHandler.removeMessages(CommandHandler.SEEK_MSG);
            threadHandler.removeMessages(CommandHandler.PAUSE_MSG);
            threadHandler.removeMessages(CommandHandler.START_MSG);
            Message message = threadHandler.obtainMessage(CommandHandler.START_MSG);
            message.obj = null;
            // Example with one segment: duration 10000 ms, position 9500 and mLoopEnd 1 give 1 -
            // 0.95 = 0.05 < 0.1, so obj becomes (long) (mLoopStart * 10000). The test also holds
            // once the position has passed the loop end.
            if (videoSegments != null && videoSegments.size() == 1 && mLoopEnd > 0) {
                long position = getCurrentPosition();
                // This local shadows the duration field maintained by onPlayUpdatePosition; a
                // value of 0 skips the jump.
                long duration = getDuration();
                // restart from the loop start when playback is near the loop end
                if (duration != 0 && mLoopEnd - (position * 1.0 / duration) < 0.1) {
                    message.obj = (long) (mLoopStart * duration);
                }
                Log.i(TAG, "play: " + position + " " + duration + " " + mLoopEnd + " " + mLoopStart);
            }
            threadHandler.sendMessage(message);
        }
    }

    /**
     * The time is boxed into obj as a Long, and the handler passes it to setPosition instead of
     * plainly resuming.
     */
    public void play(long time) {
        if (videoPlayer != null && videoPlayer.getState() != 3 && threadHandler != null) {
            threadHandler.removeMessages(CommandHandler.SEEK_MSG);
            threadHandler.removeMessages(CommandHandler.PAUSE_MSG);
            threadHandler.removeMessages(CommandHandler.START_MSG);
            Message message = threadHandler.obtainMessage(CommandHandler.START_MSG);
            message.obj = time;
            threadHandler.sendMessage(message);
        }
    }

    /**
     * A pause is queued only when the player reports state 3 or 1; in any other state, or without
     * a player, the call does nothing.
     */
    public void pause() {
        Log.i(TAG, "pause");
        if (videoPlayer != null) {
            int i = videoPlayer.getState();
            if ((i == 3 || i == 1) && threadHandler != null) {
                threadHandler.removeMessages(CommandHandler.SEEK_MSG);
                threadHandler.removeMessages(CommandHandler.START_MSG);
                threadHandler.removeMessages(CommandHandler.PAUSE_MSG);
                Message message = threadHandler.obtainMessage(CommandHandler.PAUSE_MSG);
                threadHandler.sendMessage(message);
            }
        }
    }

    /**
     * Seeks are queued even before a player exists, and exec_seek then waits for onSurfaceCreated.
     * Any pending start or pause is dropped, so play() followed quickly by seek() ends up only
     * seeking.
     */
    public void seek(long time) {
        Log.i(TAG, "seek: ");
        if (threadHandler != null) {
            threadHandler.removeMessages(CommandHandler.START_MSG);
            threadHandler.removeMessages(CommandHandler.PAUSE_MSG);
            threadHandler.removeMessages(CommandHandler.SEEK_MSG);
            Message message = threadHandler.obtainMessage(CommandHandler.SEEK_MSG);
            message.obj = time;
            threadHandler.sendMessage(message);
        }
    }

    @Deprecated
    public void seekDelayed(long time) {
        Log.i(TAG, "seekDelayed: ");
        if (threadHandler != null) {
            threadHandler.removeMessages(CommandHandler.START_MSG);
            threadHandler.removeMessages(CommandHandler.PAUSE_MSG);
            threadHandler.removeMessages(CommandHandler.SEEK_MSG);
            Message message = threadHandler.obtainMessage(CommandHandler.SEEK_MSG);
            message.obj = time;
            // Reads the first segment's format, so videoSegments must already hold at least one
            // segment.
            MediaFormatInfo info = videoSegments.get(0).getVideo().getInfo();
            int width = info.getVideoWidth();
            int height = info.getVideoHeight();
            // Sources within 1920x1080 in either orientation wait 800 ms; for example, 1080x1920
            // gives max 1920 and min 1080. Larger sources wait 1000 ms. A later play, pause or
            // seek removes the delayed message.
            if (Math.max(width, height) <= 1920 &&
                    Math.min(width, height) <= 1080) {
                threadHandler.sendMessageDelayed(message, 800);
            } else {
                threadHandler.sendMessageDelayed(message, 1000);
            }
        }
    }


    /**
     * Converts the segment's start time into a fraction of the total duration and seeks there. For
     * example, a start of 4000 ms in a 10000 ms timeline returns 0.4. It returns 0 without seeking
     * when there is no player, the duration is 0 or the start is negative.
     */
    public double seekToSegment(int segmentIndex) {
        double progress = 0;
        if (videoPlayer != null && getDuration() > 0) {
            long time = videoPlayer.getSegmentStart(segmentIndex);
            if (time >= 0) {
                progress = (time * 1.0) / getDuration();
                seek(time);
            }
        }
        return progress;
    }

    /**
     * Works like seekToSegment but goes through seekDelayed, so it has the same non-empty segment
     * precondition.
     */
    @Deprecated
    public double seekToSegmentDelayed(int segmentIndex) {
        double progress = 0;
        if (videoPlayer != null && getDuration() > 0) {
            long time = videoPlayer.getSegmentStart(segmentIndex);
            if (time >= 0) {
                progress = (time * 1.0) / getDuration();
                seekDelayed(time);
            }
        }
        return progress;
    }

    /**
     * Before a player exists, it returns the sum of the segment durations so callers can show a
     * length early; it returns 0 when neither source is available.
     */
    public long getDuration() {
        if (videoPlayer != null) {
            return videoPlayer.getDuration();
        } else if (videoSegments != null && !videoSegments.isEmpty()) {
            long duration = 0;
            int length = videoSegments.size();
            for (int i = 0; i < length; i++) {
                duration += videoSegments.get(i).getDuration();
            }
            return duration;
        }
        return 0;
    }

    /**
     * The fractions are stored only while a player exists; without one the call is ignored and
     * play() keeps the old bounds.
     */
    public void updateLoopPlayPosition(double startTime, double endTime) {
        if (videoPlayer != null) {
            mLoopStart = startTime;
            mLoopEnd = endTime;
            videoPlayer.setLoopRange(startTime, endTime);
        }
    }

    /**
     * This setter and the ones below forward only to the current player; with no player they do
     * nothing, and the view keeps no copy for a later player.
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
     * Runs on the handler thread. If no player exists yet, it blocks until onSurfaceCreated
     * notifies videoPlayerLock, so every later queued command waits behind it. It waits at most
     * once; if the player is still null after waking or after an interrupt, the command is
     * dropped.
     */
    private void exec_stop() {
        if (videoPlayer != null) {
            videoPlayer.stop2();
        } else {
            synchronized (videoPlayerLock) {
                try {
                    if (videoPlayer == null) {
                        videoPlayerLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.stop2();
            }
        }
    }

    private void exec_start() {
        // Reset so that onPlayUpdatePosition accepts the first report after resuming, whatever its
        // value.
        currentPosition = -1;
        if (videoPlayer != null) {
            videoPlayer.play2();
        } else {
            synchronized (videoPlayerLock) {
                try {
                    if (videoPlayer == null) {
                        videoPlayerLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.play2();
            }
        }
    }

    /**
     * Starts from a given time by handing it to setPosition instead of play2, with the same wait
     * for the player.
     */
    private void exec_start(long time) {
        currentPosition = -1;
        if (videoPlayer != null) {
            videoPlayer.setPosition(time);
        } else {
            synchronized (videoPlayerLock) {
                try {
                    if (videoPlayer == null) {
                        videoPlayerLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.setPosition(time);
            }
        }
    }

    private void exec_seek(long time) {
        Log.i(TAG, "exec_seek: time " + time);
        // Reset because a seek may go backwards: after a report of 8000, a seek to 2000 would
        // otherwise fail the cur >= currentPosition test.
        currentPosition = -1;
        if (videoPlayer != null) {
            videoPlayer.seekTo(time);
        } else {
            Log.i(TAG, "videoPlayer == null");
            synchronized (videoPlayerLock) {
                try {
                    if (videoPlayer == null) {
                        videoPlayerLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (videoPlayer != null) {
                videoPlayer.seekTo(time);
            }
        }
    }

    /**
     * Uses the same single wait for a segment list carried in a message.
     */
    private void exec_set_data(List<VideoSegment> videoSegments) {
        Log.i(TAG, "exec_seek: ");
        if (videoPlayer != null) {
            videoPlayer.setSegments(videoSegments);
        } else {
            Log.i(TAG, "videoPlayer == null");
            synchronized (videoPlayerLock) {
                try {
                    if (videoPlayer == null) {
                        videoPlayerLock.wait();
                    }
                } catch (InterruptedException e) {
                    Log.i(TAG, "exec_set_data: " + e);
                }
            }
            if (videoPlayer != null) {
                videoPlayer.setSegments(videoSegments);
            }
        }
    }

    /**
     * Stops playback before releasing. Once the field is null, isPlaying returns false and the
     * queued main-thread runnables that test videoPlayer drop their events.
     */
    public void releaseVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.stop2();
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Creates the command thread and both handlers before the renderer, so commands can be queued
     * at once and simply wait for the player.
     */
    private void init() {
        Log.i(TAG, "init: ");
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        threadHandler = new CommandHandler(this, mHandlerThread.getLooper());
        mainThreadHandler = new Handler(Looper.getMainLooper());
        glRenderer = new PlayerRenderer();
        // GLSurfaceView needs the client version before setRenderer and the render mode after it.
        // In when-dirty mode, frames are drawn only on requestRender, which comes from the frame
        // listener and from subtitle changes.
        setEGLContextClientVersion(2);
        setRenderer(glRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Set on the GL thread in onSurfaceCreated to either a PixelEffect or the plain ShaderProgram
     * fallback; supportPixel records which one it is.
     */
    private ShaderProgram filter;
    private boolean supportPixel;

    public boolean isSupportPixel() {
        return supportPixel;
    }

    /**
     * Runs on the main thread and recomputes the display size only when the current segment's
     * rotation or size differs from the stored values. For example, 1920x1080 with rotation 90 is
     * stored as 1080 wide and 1920 high. It then refreshes the subtitle overlay and requests a
     * layout so that onMeasure applies the new aspect. subtitlePreView is assigned in
     * onSurfaceCreated before the player is created.
     */
    private void updateSurfaceSize() {
        if (videoPlayer != null) {
            Log.i(TAG, "run: videoSourceChangeRunnable");
            MediaFormatInfo format = videoPlayer.getCurrentSegment();
            if (format != null) {
                int codecRotation = format.getTrackRotation();
                int rotation = format.getContainerRotation();
                int width = format.getVideoWidth();
                int height = format.getVideoHeight();
                if (codecRotation != videoCodecRotation || rotation != videoRotation || width != videoWidth || height != videoHeight) {
                    videoCodecRotation = format.getTrackRotation();
                    videoRotation = format.getContainerRotation();
                    videoWidth = format.getVideoWidth();
                    videoHeight = format.getVideoHeight();
                    if (codecRotation == 0) {
                        videoRotation = rotation;
                    }
                    if (videoRotation == 90 || videoRotation == 270) {
                        videoWidth = format.getVideoHeight();
                        videoHeight = format.getVideoWidth();
                    }
                    subtitlePreView.requestUpdate();
                    requestLayout();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, "onMeasure: ");
        if (videoWidth == 0 || videoHeight == 0 || videoPlayer == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            Log.i(TAG, "onMeasure: widthSpecSize " + widthSpecSize + " heightSpecSize " + heightSpecSize);
            Log.i(TAG, "onMeasure: videoWidth " + videoWidth + " videoHeight " + videoHeight);

            // When the first segment's own size or rotation differs from the stored values, the
            // box is first shrunk to that segment's aspect, with width and height exchanged for a
            // 90 or 270 container rotation.
            MediaFormatInfo info = videoPlayer.getSegment(0);
            if (info != null) {
                int width = info.getVideoWidth();
                int height = info.getVideoHeight();
                if (info.getContainerRotation() != videoRotation || info.getTrackRotation() != videoCodecRotation ||
                        height != videoHeight || width != videoWidth) {
                    int rotation = info.getContainerRotation();
                    if (rotation == 90 || rotation == 270) {
                        height = info.getVideoHeight();
                        width = info.getVideoWidth();
                        if (height * heightSpecSize < widthSpecSize * width) {
                            widthSpecSize = heightSpecSize * height / width;
                        } else if (height * heightSpecSize > widthSpecSize * width) {
                            heightSpecSize = widthSpecSize * width / height;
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

            // Tries the full width first and uses the full height if the resulting height
            // overflows. For example, a 1080x1920 box with 1920x1080 video gives 1080*1080/1920 =
            // 607, so 1080x607. A 1080x1000 box with 1080x1920 video gives 1920 > 1000, so the
            // width becomes 1080*1000/1920 = 562.
            int height = videoHeight * widthSpecSize / videoWidth;
            if (height > heightSpecSize) {
                widthSpecSize = videoWidth * heightSpecSize / videoHeight;
            } else {
                heightSpecSize = height;
            }

            setMeasuredDimension(widthSpecSize, heightSpecSize);
            Log.i(TAG, "onMeasure: measured width " + widthSpecSize + " height " + heightSpecSize);
            Log.i(TAG, "onMeasure: sourceChanged width " + widthSpecSize + " height " + heightSpecSize);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ddddd ");
        super.onResume();
    }

    /**
     * super.onPause stops the GL thread; then the GL-side objects and the player are released, and
     * queued commands and pending main-thread events are discarded. The handlers and the thread
     * survive, so after onResume the next onSurfaceCreated builds a new texture, filter and player
     * and passes them only the listener and the segment list.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the player is released, so setVideoEntity stops pushing segments to a
        // player that is going away.
        surfaceReady = false;
        if (mFullScreenFUDisplay != null) {
            mFullScreenFUDisplay.release(false);
            mFullScreenFUDisplay = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (threadHandler != null) {
            threadHandler.removeCallbacksAndMessages(null);
        }
        if (mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
        releaseVideoPlayer();
    }

    /**
     * True once setVideoEntity has stored a non-empty list, even before a player exists.
     */
    public boolean hasParseVideo() {
        return videoSegments != null && !videoSegments.isEmpty();
    }

    public long getCurrentPosition() {
        return videoPlayer != null 
                ? videoPlayer.getPosition() 
                : -1;
    }

    /**
     * The raw size of the currently playing segment, not swapped for rotation; -1 when there is no
     * player or no current segment.
     */
    public int getVideoWidth() {
        if (videoPlayer != null) {
            MediaFormatInfo info = videoPlayer.getCurrentSegment();
            return info == null 
                    ? -1 
                    : info.getVideoWidth();
        } else {
            return -1;
        }
    }

    public int getVideoHeight() {
        if (videoPlayer != null) {
            MediaFormatInfo info = videoPlayer.getCurrentSegment();
            return info == null 
                    ? -1 
                    : info.getVideoHeight();
        } else {
            return -1;
        }
    }

    public boolean isPlaying() {
        return videoPlayer != null 
                && videoPlayer.getState() == 3;
    }

    /**
     * Final teardown: clears both queues, quits the command thread and drops both handlers. After
     * this, play, pause and seek do nothing and player callbacks post nothing.
     */
    public void release() {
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
        releaseVideoPlayer();
    }

    /**
     * Copies the list so later changes by the caller do not affect playback. The segments reach
     * the player now only while the surface is ready; otherwise onSurfaceCreated applies them. The
     * loop range resets to the whole timeline.
     */
    public void setVideoEntity(List<VideoSegment> videoEntity) {
        Log.i(TAG, "setVideoEntity: videoEntity " + videoEntity.size());
        List<VideoSegment> segments = new ArrayList<>(videoEntity.size());
        segments.addAll(videoEntity);
        this.videoSegments = segments;
        if (videoPlayer != null && surfaceReady) {
            videoPlayer.setSegments(videoSegments);
        } else {
            Log.i(TAG, "compare setVideoEntity: videoPlayer == null");
        }
        mLoopStart = 0;
        mLoopEnd = 1;
    }

    /**
     * Wraps a single segment in a one-item list.
     */
    public void setVideoEntity(VideoSegment videoSegment) {
        Log.i(TAG, "setVideoEntity: videoEntity ");
        List<VideoSegment> segments = new ArrayList<>(1);
        segments.add(videoSegment);
        setVideoEntity(segments);
    }

    public void setOnPlayBackListener(VideoPlayer.PlayerListener listener) {
        this.playBackListener = listener;
    }

    /**
     * Forwarded only to the current player; a player created later by onSurfaceCreated does not
     * receive this callback.
     */
    public void setAudioDataCallback(AudioPlayer2.DataCallback callback) {
        if (videoPlayer != null) {
            videoPlayer.setDataCallback(callback);
        }
    }

    /**
     * Each player callback forwards through mainThreadHandler and posts nothing once release() has
     * cleared it.
     */
    @Override
    public void onPrepared() {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(playPreparedRunnable);
        }
    }

    @Override
    public void onPlayComplete() {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(playCompleteRunnable);
        }
    }

    @Override
    public void onPlayUpdatePosition(long cur, long max) {
        Log.i(TAG, "onPlayUpdatePosition: " + cur);
        // Drops reports that go backwards. For example, after 3200 has been accepted, a report of
        // 3000 is ignored until a start or seek resets currentPosition to -1.
        if (cur >= currentPosition) {
            currentPosition = cur;
            duration = max;
            if (mainThreadHandler != null) {
                mainThreadHandler.post(playUpdateRunnable);
            }
        }
    }

    @Override
    public void onPlayPause() {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(playPauseRunnable);
        }
    }

    @Override
    public void onVideoSourceChanged() {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(videoSourceChangeRunnable);
        }
    }

    @Override
    public void onSwitchPlayingSegment(int index) {
        // Stored before posting, so if two switches arrive before the runnable runs, the listener
        // is told the later index twice.
        this.currentSegmentIndex = index;
        if (mainThreadHandler != null) {
            mainThreadHandler.post(switchSegmentRunnable);
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        // Overwritten on each error; queued runnables all report the most recent code and message.
        this.errorCode = errorCode;
        this.errorInfo = msg;
        if (mainThreadHandler != null) {
            mainThreadHandler.post(playErrorRunnable);
        }
    }

    /**
     * Volatile because it is written on whichever thread calls onSubtitleUpdate and read on the
     * main thread.
     */
    private volatile List<SubtitleData> tempSubtitleDataList;
    private Runnable updateSubtitleRunnable = new Runnable() {
        @Override
        public void run() {
            if (subtitlePreView != null && tempSubtitleDataList != null) {
                Log.i(TAG, "run: tempSubtitleDataList " + tempSubtitleDataList.size());
                subtitlePreView.updateSubtitleData(tempSubtitleDataList);
            }
        }
    };

    @Override
    public void onSubtitleUpdate(List<SubtitleData> list) {
        // A new list is built each time; the runnable reads it later on the main thread and gets
        // the latest contents.
        List<SubtitleData> copy = new ArrayList<>();
        if (list != null) {
            copy.addAll(list);
        }
        tempSubtitleDataList = copy;
        if (mainThreadHandler != null) {
            mainThreadHandler.post(updateSubtitleRunnable);
        }
    }

    @Override
    public void onBufferingStart() {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(bufferStartRunnable);
        }
    }

    @Override
    public void onBufferingEnd() {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(bufferEndRunnable);
        }
    }

    /**
     * Static, holding the view through a WeakReference, so queued messages do not keep the view
     * alive; a message is ignored once the view has been collected.
     */
    private static class CommandHandler extends Handler {
        public CommandHandler(GLPlayerView view, Looper looper) {
            super(looper);
            viewRef = new WeakReference<>(view);
        }

        private WeakReference<GLPlayerView> viewRef;

        /**
         * Message ids used with obtainMessage and removeMessages; the public commands remove the
         * start, pause and seek ids before queuing.
         */
        private static final int SEEK_MSG = 229;
        private static final int START_MSG = 230;
        private static final int PAUSE_MSG = 231;
        private static final int RESERVED_MSG = 232;
        private static final int SET_DATA_MSG = 233;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_MSG:
                    if (viewRef.get() != null) {
                        // A null obj means resume from the current position; otherwise obj is a
                        // boxed Long start time.
                        if (msg.obj == null) {
                            viewRef.get().exec_start();
                        } else {
                            long time = (long) msg.obj;
                            viewRef.get().exec_start(time);
                        }
                    }
                    break;
                case PAUSE_MSG:
                    if (viewRef.get() != null) {
                        viewRef.get().exec_stop();
                    }
                    break;
                case SEEK_MSG:
                    // Unboxing needs obj to be set; seek() and seekDelayed() always set it.
                    long time = (long) msg.obj;
                    if (viewRef.get() != null) {
                        viewRef.get().exec_seek(time);
                    }
                    break;
                case SET_DATA_MSG:
                    List<VideoSegment> videoSegments = (List<VideoSegment>) msg.obj;
                    if (viewRef.get() != null) {
                        viewRef.get().exec_set_data(videoSegments);
                    }
                    break;
            }
        }
    }

    /**
     * The GL-thread side of the view: it creates the texture and the player, draws each frame and
     * turns subtitle regions into input for the filter.
     */
    private class PlayerRenderer implements GLSurfaceView.Renderer, SubtitlePreView.SubtitleListener {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.i(TAG, "surfaceCreated: ddddd ");

            // The pixel effect is tried first; if it did not initialize, it is replaced, and
            // supportPixel records which program is active.
            filter = new PixelEffect(getContext());
            // fall back to the plain external-texture program when the pixel effect is unavailable
            if (filter instanceof PixelEffect && !((PixelEffect) filter).isInitialized()) {
                filter = new ShaderProgram(getContext(), ShaderProgram.TextureType.TEXTURE_EXT);
                supportPixel = false;
            } else {
                supportPixel = true;
            }
            Log.i(TAG, "onSurfaceCreated: " + supportPixel);
            // The order matters: the texture object must exist in this GL context before the
            // SurfaceTexture binds to it, and the SurfaceTexture must exist before the player that
            // decodes into it is created.
            mFullScreenFUDisplay = new FullScreenDisplay(filter);
            textureId = mFullScreenFUDisplay.createTextureObject();
            transMatrix = new float[16];
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
            surfaceReady = true;
            // The parent must be a SubtitlePreView, or the cast fails. Registering this renderer
            // lets subtitle changes reach onSubtitleDataChanged.
            subtitlePreView = (SubtitlePreView) getParent();
            subtitlePreView.setOnSubtitleListener(this);
            // A null result leaves videoPlayer null and skips the notify, so a handler thread
            // blocked in an exec_ method keeps waiting.
            videoPlayer = CodecVideoPlayer.create(surfaceTexture);
            if (videoPlayer != null) {
                videoPlayer.setListener(GLPlayerView.this);
                if (videoSegments != null) {
                    videoPlayer.setSegments(videoSegments);
                }
                // Wakes the handler thread blocked in an exec_ method; it reads the new player
                // after leaving its synchronized block.
                synchronized (videoPlayerLock) {
                    videoPlayerLock.notifyAll();
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {

            Log.i(TAG, "onDrawFrame: ");
            // updateTexImage latches the newest frame, and the SurfaceTexture's own matrix is read
            // before any rotation entries are replaced.
            if (surfaceTexture != null && mFullScreenFUDisplay != null) {
                try {
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(transMatrix);
                    // For codec playback, a nonzero track rotation wins over the container
                    // rotation. Only entries 0, 1, 4, 5, 12 and 13 are overwritten. Applied to (s,
                    // t, 0, 1), they give (1 - t, 1 - s) for 90, (1 - s, t) for 180 and (t, s) for
                    // 270. Any other rotation keeps the SurfaceTexture matrix.
                    if (videoPlayer instanceof CodecVideoPlayer) {
                        int rotation = videoRotation;
                        if (videoCodecRotation != 0) {
                            rotation = videoCodecRotation;
                        }
                        if (rotation == 90) {
                            transMatrix[0] = 0;
                            transMatrix[1] = -1;
                            transMatrix[4] = -1;
                            transMatrix[5] = 0;
                            transMatrix[12] = 1;
                            transMatrix[13] = 1;
                        } else if (rotation == 180) {
                            transMatrix[0] = -1;
                            transMatrix[1] = 0;
                            transMatrix[4] = 0;
                            transMatrix[5] = 1;
                            transMatrix[12] = 1;
                            transMatrix[13] = 0;
                        } else if (rotation == 270) {
                            transMatrix[0] = 0;
                            transMatrix[1] = 1;
                            transMatrix[4] = 1;
                            transMatrix[5] = 0;
                            transMatrix[12] = 0;
                            transMatrix[13] = 0;
                        }
                        logMatrix(transMatrix);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                mFullScreenFUDisplay.drawFrame(textureId, transMatrix);
            }
        }

        /**
         * Logs all 16 entries together with both rotation values.
         */
        private void logMatrix(float[] matrix) {
            if (matrix != null && matrix.length == 16) {
                String s = "";
                for (int i = 0; i < 16; i++) {
                    s += " " + matrix[i];
                }
                Log.i(TAG, "logMatrix: " + videoCodecRotation + " " + videoRotation + " " + s);
            }
        }

        @Override
        public void onSubtitleDataChanged(List<SubtitleData> backgroundLoopSubtitles, List<SubtitleData> loopSubtitles, SubtitleData singleSubtitle) {
            Log.i(TAG, "onSubtitleUpdate: ");
            // Only the pixel-capable filters take regions. Bounds from the three sources are
            // copied into new RectF objects, so rotating them leaves the subtitle data untouched.
            if (filter instanceof PixelProgram || filter instanceof PixelEffect) {
                // collect the bounds of type-14 subtitles as regions for the pixel filter
                List<RectF> rects = new ArrayList<>();
                RectF rectF;
                if (backgroundLoopSubtitles != null) {
                    for (SubtitleData data : backgroundLoopSubtitles) {
                        if (data.getType() == SubtitleBitmaps.TYPE_PIXEL) {
                            rectF = new RectF(data.bounds);
                            rects.add(rectF);
                        }
                    }
                }
                if (loopSubtitles != null) {
                    for (SubtitleData data : loopSubtitles) {
                        if (data.getType() == SubtitleBitmaps.TYPE_PIXEL) {
                            rectF = new RectF(data.bounds);
                            rects.add(rectF);
                        }
                    }
                }
                if (singleSubtitle != null) {
                    if (singleSubtitle.getType() == SubtitleBitmaps.TYPE_PIXEL) {
                        rectF = new RectF(singleSubtitle.bounds);
                        rects.add(rectF);
                    }
                }

                // Uses the same rotation choice as onDrawFrame so the regions line up with the
                // rotated texture; 180 and 270 apply the 90 degree step two and three times.
                int rotation = videoRotation;
                if (videoCodecRotation != 0) {
                    rotation = videoCodecRotation;
                }
                if (rects.size() > 0) {
                    Log.i(TAG, "onSubtitleUpdate: " + rects.get(0).toShortString());
                }
                if (rotation == 90) {
                    for (RectF rect : rects) {
                        rotateRect(rect);
                    }
                } else if (rotation == 180) {
                    for (RectF rect : rects) {
                        rotateRect(rect);
                        rotateRect(rect);
                    }
                } else if (rotation == 270) {
                    for (RectF rect : rects) {
                        rotateRect(rect);
                        rotateRect(rect);
                        rotateRect(rect);
                    }
                }
                if (rects.size() > 0) {
                    Log.i(TAG, "onSubtitleUpdate:ddd " + rects.get(0).toShortString());
                }
                Log.i(TAG, "onSubtitleUpdate: " + rotation);
                // The list is passed even when empty, and requestRender redraws at once because
                // the view draws only on demand.
                if (filter instanceof PixelProgram) {
                    ((PixelProgram) filter).setPixelRects(rects);
                } else if (filter instanceof PixelEffect) {
                    ((PixelEffect) filter).setPixelRects(rects);
                }
                requestRender();
            }
        }

        // rotates a normalized rect by 90 degrees
        private void rotateRect(RectF rect) {
            // Maps (left, top, right, bottom) to (top, 1 - right, bottom, 1 - left), which keeps
            // the values within 0..1 when the input is. For example, (0.1, 0.2, 0.3, 0.5) becomes
            // (0.2, 0.7, 0.5, 0.9), with width and height exchanged.
            rect.set(rect.top, 1 - rect.right, rect.bottom, 1 - rect.left);
        }
    }

    /**
     * The parent overlay, assigned in onSurfaceCreated and used for subtitle updates and redraw
     * requests.
     */
    private SubtitlePreView subtitlePreView;

    /**
     * Called when the player has produced a frame; requesting a render makes onDrawFrame latch
     * that frame, since the view draws only on request.
     */
    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            requestRender();
        }
    };

}
