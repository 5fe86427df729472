/*
 * Loads video frames off the UI thread and hands them to a listener, caching results in one
 * BitmapCache shared by all requests. A single process-wide instance maps each ImageView to its
 * pending AsyncTask, so a new request for the same view cancels the previous one. Each
 * ThumbnailTask looks up a key built from path, time and scale flag, and on a miss pulls the frame
 * with extractFrame and stores it.
 */
package com.dralatec.bf8.videoedit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;

import java.util.HashMap;
import java.util.Map;

public class VideoThumbnailLoader {
    private static final String TAG = "VideoThumbnailLoader";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private volatile static VideoThumbnailLoader instance;
    private Context context;
    private BitmapCache cache;
    private static final int MAX_CACHE_SIZE = 1024 * 1024;
    /**
     * Holds at most one task per ImageView key; a new request for that view replaces the entry,
     * and delivery removes it.
     */
    private Map<ImageView, AsyncTask> runningTasks;
    private static final int THUMB_WIDTH = 400;
    private static final int THUMB_HEIGHT = 300;

    private VideoThumbnailLoader(Context context) {
        this.context = context;
        this.cache = new BitmapCache(MAX_CACHE_SIZE);
        this.runningTasks = new HashMap<>();
    }

    public void clearCache() {
        this.cache.clear();
    }

    public static VideoThumbnailLoader getInstance(Context context) {
        // The unsynchronized first check skips the lock once the instance exists; the second check
        // inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (VideoThumbnailLoader.class) {
                if (instance == null) {
                    instance = new VideoThumbnailLoader(context);
                }
            }
        }
        return instance;
    }

    public void loadThumbnail(VideoEntity video, long start_us, ImageView imageView, OnThumbnailLoadedListener listener) {
        // Cancel, start and register happen under one lock, so another call for the same view
        // cannot interleave between them.
        synchronized (runningTasks) {
            if (imageView != null && runningTasks.containsKey(imageView)) {
                AsyncTask task = runningTasks.remove(imageView);
                // cancel(true) may interrupt the worker; a cancelled task's onPostExecute does not
                // run, so its listener is never called.
                task.cancel(true);
            }

            ThumbnailTask thumbnailTask = new ThumbnailTask(video.path, start_us, imageView, listener);
            // The thread pool executor lets loads for different views run in parallel.
            thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // A null imageView is stored under a null key, so a later null-view request replaces
            // that entry without cancelling the earlier task.
            runningTasks.put(imageView, thumbnailTask);
        }
    }

    /**
     * Same cancel-and-replace flow as loadThumbnail, but start_ns is passed unchanged as the frame
     * time, and the serial executor runs these tasks one after another.
     */
    public void displaySegment(VideoSegment segment, long start_ns, ImageView imageView, OnThumbnailLoadedListener listener) {
        Log.i(TAG, "display: " + segment.getVideo().path + "  start_ns " + start_ns);
        synchronized (runningTasks) {
            if (imageView != null && runningTasks.containsKey(imageView)) {
                AsyncTask task = runningTasks.remove(imageView);
                task.cancel(true);
            }

            ThumbnailTask thumbnailTask = new ThumbnailTask(segment.getVideo().path, start_ns, imageView, listener);
            thumbnailTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            runningTasks.put(imageView, thumbnailTask);
        }
    }

    /**
     * Lets the caller pass scale; false keeps the frame at its decoded size under a separate cache
     * key.
     */
    public void displaySegment(VideoSegment segment, long start_ns, ImageView imageView, boolean scale, OnThumbnailLoadedListener listener) {
        Log.i(TAG, "display: " + segment.getVideo().path + "  start_ns " + start_ns);
        synchronized (runningTasks) {
            if (imageView != null && runningTasks.containsKey(imageView)) {
                AsyncTask task = runningTasks.remove(imageView);
                task.cancel(true);
            }

            ThumbnailTask thumbnailTask = new ThumbnailTask(segment.getVideo().path, start_ns, imageView, scale, listener);
            thumbnailTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            runningTasks.put(imageView, thumbnailTask);
        }
    }

    private Bitmap extractScaledThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return thumb;
    }

    /**
     * Keeps the text after the last slash and appends an underscore, so "/sdcard/a.mp4" becomes
     * "a.mp4_"; a path with no slash is kept whole because lastIndexOf returns -1.
     */
    private String buildCacheKey(String path) {
        return path.substring(path.lastIndexOf("/") + 1, path.length()) + "_";
    }

    public Bitmap getThumbnail(String path) {
        String cacheKey = buildCacheKey(path);
        Bitmap bitmap = cache.get(cacheKey);
        if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
            // Tries the path as an image file first; only if that fails is a MICRO_KIND video
            // thumbnail cropped to 400 by 300.
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                bitmap = extractScaledThumbnail(path, THUMB_WIDTH, THUMB_HEIGHT, MediaStore.Video.Thumbnails.MICRO_KIND);
            }
            if (bitmap != null) {
                cache.put(cacheKey, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Returns a sync frame near timeUs from MediaMetadataRetriever, or null when the source cannot
     * be opened or yields no frame.
     */
    public static Bitmap extractFrame(String path, long timeUs , boolean scale) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            bitmap = mmr.getFrameAtTime(timeUs);
        } catch (IllegalArgumentException ex) {
            // No frame available; bitmap stays null
        } catch (RuntimeException ex) {
            // No frame available; bitmap stays null
        } finally {
            try {
                // release sits in finally so the retriever is freed even when setDataSource or
                // getFrameAtTime throws.
                mmr.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap == null) return null;

        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Log.i(TAG, "createVideoThumbnail: width " + width + " height " + height);
            if (scale) {
                // When scaling and the longer side exceeds 64, both sides are multiplied so the
                // longer becomes 128: a 1920 by 1080 frame uses 128/1920 and comes out 128 by 72.
                int max = Math.max(width, height);
                if (max > 64) {
                    float scale_ = (float)128 / max;
                    int scale_width = Math.round(scale_ * width);
                    int scale_height = Math.round(scale_ * height);
                    Log.i(TAG, "createVideoThumbnail: scaled width " + scale_width + " height " + scale_height);
                    bitmap = Bitmap.createScaledBitmap(bitmap, scale_width, scale_height, true);
                }
            }
        }
        return bitmap;
    }

    private class ThumbnailTask extends AsyncTask<Object, Integer, Bitmap> {
        private String path;
        private ImageView target;
        private long timeUs;
        private OnThumbnailLoadedListener listener;
        private boolean scale;

        public ThumbnailTask(String path, long start_us, ImageView imageView, OnThumbnailLoadedListener listener) {
            this.scale = true;
            this.path = path;
            this.target = imageView;
            this.timeUs = start_us;
            this.listener = listener;
        }

        public ThumbnailTask(String path, long start_us, ImageView imageView, boolean scale, OnThumbnailLoadedListener listener) {
            this.scale = true;
            this.path = path;
            this.target = imageView;
            this.timeUs = start_us;
            this.listener = listener;
            this.scale = scale;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            Bitmap result = null;
            if (!TextUtils.isEmpty(path)) {
                // The key includes the time and a _full suffix for unscaled frames, so "/v/a.mp4"
                // at 2000000 unscaled gives "a.mp42000000_full_"; keys ignore the directory.
                String key = buildCacheKey(path + timeUs + (scale ? "" : "_full"));
                Log.i(TAG, "doInBackground: key " + key);
                result = cache.get(key);
                // On a miss the frame is extracted on this background thread and cached only when
                // non-null.
                if (result == null || (result != null && result.isRecycled())) {
                    Log.i(TAG, "doInBackground: bitmap == null");
                    result = extractFrame(path, timeUs, scale);
                    if (result != null) {
                        cache.put(key, result);
                    }
                } else {
                    Log.i(TAG, "doInBackground: cache hit");
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        protected void deliverResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread; the listener is called even with a null bitmap, so it must
            // handle a failed extraction.
            listener.onThumbnailLoaded(path, target, bitmap);
            if (runningTasks != null && target != null) {
                runningTasks.remove(target);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            deliverCancel(bitmap);
        }

        protected void deliverCancel(Bitmap bitmap) {
            super.onCancelled(bitmap);
            Log.i(TAG, "onCancelled: ");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled: ");
        }
    }

    /**
     * Cancels every tracked task with interruption and empties the map, so none of their listeners
     * fire.
     */
    public void cancelAll() {
        if (runningTasks != null) {
            for (Map.Entry<ImageView, AsyncTask> entry : runningTasks.entrySet()) {
                entry.getValue().cancel(true);
            }
            runningTasks.clear();
        }
    }

    /**
     * Called on the UI thread with the requested path, the target view (possibly null) and the
     * bitmap, which is null when extraction failed.
     */
    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(String path, @Nullable ImageView imageView, Bitmap bitmap);
    }
}
