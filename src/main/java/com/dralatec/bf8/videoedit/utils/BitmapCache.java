/*
 * Wraps an LruCache of bitmaps keyed by string, with its budget capped at 2 * 1024 * 1024 units of
 * whatever BitmapUtils.getBitmapSize returns. Entries are evicted least recently used first once
 * their summed sizes exceed the budget.
 */
package com.dralatec.bf8.videoedit.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Map;

public class BitmapCache {
    private LruCache<String, Bitmap> cache;
    public BitmapCache(int maxSize){
        // 缓存最大为2MB
        if (maxSize > 1024*1024*2) {
            maxSize = 1024*1024*2;
        }
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return BitmapUtils.getBitmapSize(value);
            }
        };
    }

    /**
     * Keeps the first bitmap stored under a key, so a later put with the same key is ignored. The
     * get check also marks the existing entry as recently used.
     */
    public void put(String key, Bitmap bitmap) {
        if (cache.get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void clear() {
        cache.evictAll();
    }

    public void remove(String key) {
        cache.remove(key);
    }

    /**
     * Returns LruCache's copy of the entries, ordered from least to most recently used.
     */
    public final synchronized Map<String, Bitmap> snapshot() {
        return cache.snapshot();
    }

    /**
     * Counts a null bitmap as 1 so it would still take space; otherwise uses the bitmap's pixel
     * byte count.
     */
    protected int sizeOfBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return 1;
        }

        return bitmap.getByteCount();
    }
}
