/*
 * Caches network responses as serialized NetResponse files in a DATACACHE directory, one file per
 * query URL, and serves them back as a request interceptor. The dispatcher calls intercept before
 * going to the network and store after a successful parse. Store first prunes the directory
 * through flush, then stamps the response with the current time and a time-to-live before writing
 * it. The static read and write helpers share the class lock, and a static flag lets only one
 * thread prune at a time.
 */
package com.sohu.netlib;

import com.sohu.netlib.util.FileNameUtil;
import com.sohu.netlib.util.NetworkUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDataCache extends AbstractFileCache {

    /**
     * Above this many files in the cache directory, flush deletes 40% of them.
     */
    public static final int MAX_CACHE_FILES = 200;
    /**
     * 20 minutes, that is 1200 seconds, used as the TTL until setExpiredSeconds changes it.
     */
    private static final int DEFAULT_EXPIRE_SECONDS = 20 * 60;
    private static String CACHE_FILE_SUFFIX = ".dch";
    /**
     * Static, so it is shared by every instance; a flush that finds it set returns at once rather
     * than waiting.
     */
    private static AtomicBoolean isCleaning = new AtomicBoolean(false);
    private int expiredSeconds = DEFAULT_EXPIRE_SECONDS;

    public FileDataCache() {
        super("DATACACHE");
    }

    /**
     * Zero or negative values are ignored and the previous TTL stays; a new value applies only to
     * responses stored afterwards.
     */
    public void setExpiredSeconds(int mExpiredSeconds) {
        if (mExpiredSeconds > 0)
            expiredSeconds = mExpiredSeconds;
    }

    public File getCacheDir() {
        return getCacheDir("DATACACHE");
    }

    @Override
    public InterceptResult intercept(Request request) {
        InterceptResult result = new InterceptResult();
        NetLog.logWithRequest(request, "use DefaultCacheListener to read data");
        // Null when the base class finds no cache directory, so the request goes to the network.
        File cacheFile = getCacheFile(request);
        if (cacheFile == null) {
            NetLog.logWithRequest(request, "do not get sd cache file, sd card may be not exists");
            result.setIntercepted(false);
            return result;
        }
        // Null both when the file does not exist and when deserialization fails, since
        // readObjectAtPath swallows every exception.
        Object cachedObject = readObjectFromFile(cacheFile);
        if (cachedObject == null) {
            NetLog.logWithRequest(request, "no cache, getting from net");
            result.setIntercepted(false);
            return result;
        } else {
            NetResponse cacheResponse = (NetResponse) cachedObject;

            // Offline, the cached copy is returned even when expired, because there is no network
            // to refresh it from.
            if (!NetworkUtils.isNetworkAvailable(StorageConfig.getContext())) {
                // network error, give a try on cache
                NetLog.logWithRequest(request, "net is not available");
                result.setResult(cacheResponse);
                result.setIntercepted(true);
                return result;
            }

            if (cacheResponse.isExpired()) {
                NetLog.logWithRequest(request, "data expired, get getting from net");
                result.setIntercepted(false);
                return result;
            } else {
                NetLog.logWithRequest(request, "data get from cache success");
                // data is valid
                result.setResult(cacheResponse);
                result.setIntercepted(true);
                return result;
            }
        }
    }

    @Override
    public void store(Request request, NetResponse response) {
        // save data to the cache
        // writeObject
        NetLog.logWithRequest(request, "save data to cache, expiredTime is " + expiredSeconds + "s");
        // Pruning runs before the write, so the new file written below is not removed by this
        // prune.
        flush();
        File file = getCacheFile(request);
        response.setTimestamp(Calendar.getInstance().getTimeInMillis());
        response.setTtl(expiredSeconds);
        // The parsed payload is cleared so only the raw response is written; a cache hit is
        // therefore parsed again by the dispatcher.
        response.setPayload(null);
        // When there is no cache directory the file is null and writeObject returns without
        // writing.
        writeObject(response, file);
        NetLog.logWithRequest(request, "data saved");
    }

    private File getCacheFile(Request request) {
        File cacheDir = getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        File cacheFile = new File(cacheDir, FileNameUtil.buildFileName(request.getQueryUrl(), CACHE_FILE_SUFFIX));
        NetLog.logWithRequest(request, "get cache file : " + cacheFile.getAbsolutePath());
        return cacheFile;
    }

    /**
     * Static and synchronized on the class, so it never overlaps readObjectAtPath; failures are
     * logged, not thrown, so callers cannot tell whether the write happened.
     */
    public synchronized static void writeObject(Object object, File file) {
        if (object == null || file == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);

        } catch (FileNotFoundException e) {
            NetLog.logException(e);
        } catch (IOException e) {
            NetLog.logInfo(e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    NetLog.logInfo(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null for a missing, unreadable or undeserializable file, and the caller treats that
     * as a cache miss.
     */
    public synchronized static Object readObjectAtPath(String path) {
        Object result = null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            result = in.readObject();
        } catch (Exception e) {
            NetLog.logInfo(e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    NetLog.logInfo(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * The file must not be null; the class lock is reentrant, so the nested synchronized call does
     * not block.
     */
    public synchronized static Object readObjectFromFile(File file) {
        return readObjectAtPath(file.getPath());
    }

    @Override
    public void flush() {
        // Only the thread that flips the flag from false to true prunes; concurrent callers skip
        // pruning entirely.
        if (isCleaning.compareAndSet(false, true)) {
            try {
                if (cacheDir == null)
                    return;
                File[] files = cacheDir.listFiles();
                if (files == null)
                    return;

                int fileNumber = files.length;
                NetLog.logInfo("current data cache size is : " + fileNumber);
                // Example: 250 files gives (int)(250 * 0.4f) = 100 deletions, leaving 150; at
                // exactly 200 files nothing is deleted.
                if (fileNumber > MAX_CACHE_FILES) {
                    int resetNumber = (int) (fileNumber * 0.4f);

                    // sort files,
                    Arrays.sort(files, new FileAgeComparator());
                    // delete the first 40% of the sorted files
                    for (int i = 0; i < resetNumber; i++) {
                        // make sure the array does not exceed the bound
                        if (i < files.length)
                            files[i].delete();
                    }
                }
            } finally {
                // Reset in finally so the early returns and any exception still let the next flush
                // run.
                isCleaning.set(false);
            }
        }
    }

    public static void initStorage() {

    }
}
