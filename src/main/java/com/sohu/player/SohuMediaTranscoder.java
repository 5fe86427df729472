/*
 * Runs one video transcode at a time on a background thread through native code, with a lazily
 * created singleton whose construction loads the native library and records whether transcoding is
 * supported. transcodeVideo starts the worker thread, which stores the listener and paths in
 * static fields and makes native output go to a temporary file. Progress, completion, cancel and
 * failure arrive through the static on-methods. These forward to the listener and then clear the
 * shared static state, and completion renames the temporary file into place.
 */
package com.sohu.player;

import java.io.File;

public class SohuMediaTranscoder {
    private static final String TAG = SohuMediaTranscoder.class.getSimpleName();
    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile SohuMediaTranscoder sMediaTranscoder;

    /**
     * Only the constructor sets this flag, so transcodeVideo and cancelTranscode do nothing until
     * getInstance has run.
     */
    private static boolean supportVideoTransCode = false;

    /**
     * Non-null while a transcode is running, which makes transcodeVideo refuse to start a second
     * one.
     */
    private static Thread mThread;
    private static Listener mListener;
    private static String destPath;
    private static String tmpdestPath;
    private static final int MAXIMUM_THREAD = 1;

    public static SohuMediaTranscoder getInstance() {
        if (sMediaTranscoder == null) {
            synchronized (SohuMediaTranscoder.class) {
                if (sMediaTranscoder == null) {
                    sMediaTranscoder = new SohuMediaTranscoder();
                }
            }
        }
        return sMediaTranscoder;
    }

    private SohuMediaTranscoder() {
        SohuMediaPlayer.loadSo();
        supportVideoTransCode = SohuMediaPlayer.isSupportSohuPlayer();
    }

    public interface Listener {
        void onTranscodeProgress(double progress);
        void onTranscodeCanceled();
        void onTranscodeFailed();
        void onTranscodeCompleted();
    }


    static void onTranscodeProgress(double progress) {
        if (mListener != null) {
            mListener.onTranscodeProgress(progress);
        }
    }
    /**
     * mThread is cleared even when no listener is set, which allows the next transcodeVideo call.
     */
    static void onTranscodeCompleted() {
        DLog.v(TAG,"onTranscodeCompleted");
        if (mListener != null) {
            // Output is written to a temporary file first and moved into place on completion
            File tmpf = new File(tmpdestPath);
            boolean renamed = tmpf.renameTo(new File(destPath));
            DLog.v(TAG,"onTranscodeCompleted renameTo");
            // The listener hears of completion after the rename, so destPath exists inside this
            // callback; a failed rename is reported as a failure.
            if (renamed) {
                mListener.onTranscodeCompleted();
            } else {
                mListener.onTranscodeFailed();
            }
            mListener = null;
            destPath = null;
            tmpdestPath = null;
        }
        mThread = null;
    }
    /**
     * mThread is left set here, and cancelTranscode clears it after its join returns.
     */
    static void onTranscodeCanceled() {
        DLog.v(TAG,"onTranscodeCanceled");
        if (mListener != null) {
            mListener.onTranscodeCanceled();
            mListener = null;
            destPath = null;
            tmpdestPath = null;
        }
    }
    /**
     * Waits for the worker thread to end before reporting; if the wait is interrupted, the
     * listener and paths stay set and no callback is made.
     */
    static void onTranscodeFailed() {
        DLog.v(TAG,"onTranscodeFailed");
        if (mThread != null) {
            try {
                mThread.join();
                mThread = null;
                if (mListener != null) {
                    mListener.onTranscodeFailed();
                    mListener = null;
                    destPath = null;
                    tmpdestPath = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }



    private static native void native_startTranscode(String srcPath, String destPath);
    private static native void native_cancelTranscode();
    public static void cancelTranscode(){
        DLog.v(TAG,"cancelTranscode");
        if (supportVideoTransCode) {
            // The local copy keeps the join on the same thread even if a callback sets mThread to
            // null meanwhile.
            Thread thread = mThread;
            if (thread != null) {
                native_cancelTranscode();
                try {
                    thread.join();
                    mThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    /**
     * Returns silently, with no callback, when transcoding is unsupported or already running.
     */
    public static void transcodeVideo(final String inPath, final String outPath, final Listener listener) {
        DLog.v(TAG,"transcodeVideo");
        if (!supportVideoTransCode) {
            return;
        }
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mListener = listener;
                destPath = outPath;
                // For an outPath of "/a/b.mp4", native code writes "/a/b.mp4.tmp" until completion
                // renames it.
                tmpdestPath = outPath+".tmp";
                native_startTranscode(inPath, tmpdestPath);
            }
        });
        mThread.start();

    }
}
