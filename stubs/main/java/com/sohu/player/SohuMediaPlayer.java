// Stand-in for the Sohu player SDK's SohuMediaPlayer (native player SDK, which can't be had here).
// Plain: it plays through android.media.MediaPlayer on the given SurfaceView and reports through
// SohuMediaPlayerListener; the native library is never there, so isSupportSohuPlayer is false and
// the SDK's native tools (muxer, transcoder) stay off.
package com.sohu.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SohuMediaPlayer {
    private static final int POSITION_INTERVAL_MS = 500;
    private static SohuMediaPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private SurfaceView display;
    private SohuMediaPlayerListener listener;
    private IDisplayCallback displayCallback;
    private SohuMediaPlayerItem item;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onUpdatePlayPosition(player.getCurrentPosition());
                }
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    public static void loadSo() {
    }

    public static boolean isSupportSohuPlayer() {
        return false;
    }

    public static boolean isSupportH265(int definition) {
        return false;
    }

    public static synchronized SohuMediaPlayer getInstance() {
        if (instance == null) {
            instance = new SohuMediaPlayer();
        }
        return instance;
    }

    public String getSohuPlayerVersionCode() {
        return "stand-in";
    }

    public void setDisplay(SurfaceView view) {
        display = view;
        display.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
                if (displayCallback != null) {
                    displayCallback.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (displayCallback != null) {
                    displayCallback.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (displayCallback != null) {
                    displayCallback.surfaceDestoryed(holder);
                }
            }
        });
    }

    public View getDisplayView() {
        return display;
    }

    public void setPlayListener(SohuMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setDisplayCallback(IDisplayCallback callback) {
        this.displayCallback = callback;
    }

    public void init(int width, int height) {
        release();
        player = new MediaPlayer();
    }

    public void setDataSource(SohuMediaPlayerItem item) {
        this.item = item;
    }

    /** Prepares in the background and starts at startPos ms; the listener hears onPrepared. */
    public void prepareAsync(final int startPos) {
        if (player == null) {
            player = new MediaPlayer();
        }
        final MediaPlayer mp = player;
        try {
            mp.setDataSource(item.path);
            if (display != null && display.getHolder().getSurface() != null
                    && display.getHolder().getSurface().isValid()) {
                mp.setDisplay(display.getHolder());
            }
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (startPos > 0) {
                        p.seekTo(startPos);
                    }
                    if (listener != null) {
                        listener.onUpdateDuration(p.getDuration());
                        listener.onPrepared();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (listener != null) {
                        listener.onErrorReport(what, extra);
                    }
                    return true;
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                    if (listener != null) {
                        listener.onVideoSizeChanged(width, height);
                    }
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onErrorReport(-1, 0);
            }
        }
    }

    public void play() {
        if (player != null) {
            player.start();
            handler.removeCallbacks(positionTicker);
            handler.post(positionTicker);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // never prepared
            }
        }
    }

    public void release() {
        handler.removeCallbacks(positionTicker);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void seekTo(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    /** Duration in ms, 0 before prepare. */
    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public int getVideoWidth() {
        return player == null ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player == null ? 0 : player.getVideoHeight();
    }
}
