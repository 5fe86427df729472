/*
 * Runs one native transcode at a time on a background thread. Output is written to outPath plus
 * ".tmp" and renamed to outPath when completion is reported. The listener, both paths and mThread
 * are static; the worker thread sets them, and whichever completed, canceled or failed callback
 * arrives clears them. Each setter and transcodeVideo reach native only when the support flag is
 * true, and that flag is set only by the constructor, so getInstance must be called first.
 */
package com.sohu.transcoder;

import com.sohu.player.DLog;
import com.sohu.player.SohuMediaPlayer;

import java.io.File;

public class SohuMediaSoftTranscoder {
	private static final String TAG = SohuMediaSoftTranscoder.class.getSimpleName();

	private static final int MAXIMUM_THREAD = 1;
	private static boolean supportVideoTransCode = false;
	private static Listener mListener;
	private static String destPath;
	private static String tmpdestPath;

	/**
	 * volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	private static volatile SohuMediaSoftTranscoder sMediaTranscoder;
	private static Thread mThread = null;
	
	private SohuMediaSoftTranscoder() {
		SohuMediaPlayer.loadSo();
		supportVideoTransCode = SohuMediaPlayer.isSupportSohuPlayer();
	}

	public static SohuMediaSoftTranscoder getInstance() {
		if (sMediaTranscoder == null) {
			synchronized (SohuMediaSoftTranscoder.class) {
				if (sMediaTranscoder == null) {
					sMediaTranscoder = new SohuMediaSoftTranscoder();
				}
			}
		}
		return sMediaTranscoder;
	}

	public interface Listener {
		void onTranscodeProgress(double progress);

		void onTranscodeCompleted();

		void onTranscodeCanceled();

		void onTranscodeFailed();
	}

	static void onTranscodeProgress(double progress) {
		DLog.i(TAG, "onTranscodeProgress:" + progress);
		if (mListener != null) {
			mListener.onTranscodeProgress(progress);
		}
	}

	static void onTranscodeCompleted() {
		DLog.i(TAG, "onTranscodeCompleted");
		if (mListener != null) {
			// The rename runs only while a listener is set; a failed rename is told as a failure.
			File file1 = new File(tmpdestPath);
			File file2 = new File(destPath);
			boolean renamed = file1.renameTo(file2);
			DLog.i(TAG, "onTranscodeCompleted renameTo");
			if (renamed) {
				mListener.onTranscodeCompleted();
			} else {
				mListener.onTranscodeFailed();
			}
			// Clearing the listener and paths here means any later callback for the same job finds
			// mListener null and reports nothing.
			mListener = null;
			destPath = null;
			tmpdestPath = null;
		}
		// Cleared even when no listener was set, so a new transcodeVideo call can start.
		mThread = null;
	}

	static void onTranscodeCanceled() {
		DLog.i(TAG, "onTranscodeCanceled");
		if (mListener != null) {
			mListener.onTranscodeCanceled();
			mListener = null;
			destPath = null;
			tmpdestPath = null;
		}
		mThread = null;
	}

	static void onTranscodeFailed() {
		DLog.i(TAG, "onTranscodeFailed");
		// Waits for the transcode thread to end before notifying. If mThread is already null,
		// nothing is reported. If the join is interrupted, the listener is neither called nor
		// cleared, but mThread is still reset.
		if (mThread != null){
			try {
				mThread.join();
				if (mListener != null) {
					mListener.onTranscodeFailed();
					mListener = null;
					destPath = null;
					tmpdestPath = null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}

	private native static void native_cancelTranscode();

	public static void cancelTranscode() {
		DLog.i(TAG, "cancelTranscode");
		// The local copy keeps the thread reference stable, even if a callback clears mThread
		// between the check and the join.
		Thread thread = mThread;
		if (supportVideoTransCode == true && thread != null){
			native_cancelTranscode();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}

	private native static void native_startTranscode(String path, String des);

	private native static void native_setCropTranscode(long value, long metadata);

	public static void setCrop(long addr, long metadata) {
		DLog.i(TAG, "setCrop");
		if (supportVideoTransCode == true ) {
			native_setCropTranscode(addr, metadata);
		}
	}

	private native static void native_setScaleTranscode(long value, long metadata);

	public static void setScale(long addr, long metadata) {
		DLog.i(TAG, "setScale");
		if (supportVideoTransCode == true) {
			native_setScaleTranscode(addr, metadata);
		}
	}

	private native static void native_setBitRateTranscode(long value);

	public static void setBitRate(long value) {
		DLog.i(TAG, "setBitRate");
		if (supportVideoTransCode == true) {
			native_setBitRateTranscode(value);
		}
	}

	private native static void native_setFrameRateTranscode(long value);

	public static void setFrameRate(long value) {
		DLog.i(TAG, "setFrameRate" + value);
		// Zero or negative rates are dropped before reaching native.
		if (supportVideoTransCode == false || value <= 0) {
			return;
		}
		native_setFrameRateTranscode(value);
	}

	public static void transcodeVideo(final String inpath, final String outPath,
			final Listener listener) {
		DLog.i(TAG, "transcodeVideo");
		// A new job starts only when no thread exists or the previous one has finished. Otherwise
		// the call is ignored and its listener is never stored or called.
		Thread running = mThread;
		if (supportVideoTransCode == true ) {
			if (running == null || !running.isAlive()) {
				DLog.i(TAG, "transcodeVideo3");
				// transcoding output goes to a temporary file, renamed on completion
				mThread = new Thread() {
					public void run() {
						// Listener and paths are assigned on the new thread just before native
						// work begins, not on the caller's thread.
						mListener = listener;
						destPath = outPath;
						// For example, "/sdcard/out.mp4" is transcoded into "/sdcard/out.mp4.tmp".
						tmpdestPath = outPath + ".tmp";
						native_startTranscode(inpath, tmpdestPath);
					};
				};
				if (mThread != null){
					mThread.start();
				}
			}
		}
	}
}
