/*
 * Java-side front for native muxing and video cutting. The static entry points clamp or filter
 * their arguments and then call the matching native function. The static OnMuxCallBack,
 * OnCutCallBack and OnMuxError methods pass results on to a single shared listener. Building the
 * singleton loads the native library and records whether it is supported, but only cutVideo checks
 * that flag.
 */
package com.sohu.transcoder;

import android.util.Log;

import com.sohu.player.SohuMediaPlayer;

import java.nio.ByteBuffer;

public class SohuMediaMuxer {

	private static final String TAG = "SohuMediaMuxer";
	/**
	 * Holder class: the instance is created when getInstance first touches this class, and JVM
	 * class initialisation makes that creation happen once.
	 */
	private static class SingletonContainer {
		private static SohuMediaMuxer instance = new SohuMediaMuxer();
	}
	public static SohuMediaMuxer getInstance(){
		return SingletonContainer.instance;
	}
	
	/**
	 * This flag stays false until the singleton is built, so cutVideo returns without doing
	 * anything unless getInstance has run first.
	 */
	private static boolean supportMuxer = false;
	
	private SohuMediaMuxer(){
		SohuMediaPlayer.loadSo();
		supportMuxer = SohuMediaPlayer.isSupportSohuPlayer();
	}
	
	/**
	 * One static listener shared by all callbacks; each set replaces the previous one. While it is
	 * null, the callbacks only log.
	 */
	static SohuMediaMuxerListener mMuxListener = null;
	
	static void OnMuxCallBack(boolean succ, int fileSize){
		Log.v(TAG,  " on mux call back");
		if(mMuxListener != null){
			mMuxListener.onMuxCallback(succ, fileSize);
		}
	}
	
	static void OnCutCallBack(boolean succ){
		Log.v(TAG,  "on Cut video call back");
		if(mMuxListener != null){
			mMuxListener.onCutVideoCallback(succ);
		}
	}
	
	static void OnMuxError(int errorCode){
		Log.v(TAG,  "on mux error :" + errorCode);
		if(mMuxListener != null){
			mMuxListener.onMuxError(errorCode);
		}
	}
	
	private native static void native_startMux(String inPath,int width,int height,String outPath, int deliverid,float startTime, float duration, float speed);
	public static void startMux(String inPath,int width,int height,String outPath, int deliverid,float startTime, float duration, float speed ){
		Log.v(TAG, "call start mux");
		// Only a negative start is corrected, for example -2.5 becomes 0.0. Duration and speed
		// pass through unchanged.
		if(startTime < 0.0f){
			startTime = 0.0f;
		}
		native_startMux(inPath, width, height, outPath, deliverid, startTime, duration, speed);
	}
	
	
	private native static void native_setMuxFR(int muxframerate);
	public static void setMuxFrameRate(int muxframerate){
		Log.v(TAG, "set Mux frame rate" + muxframerate);
		// Values above 30 are clamped, so 45 is sent as 30. Zero or negative values return without
		// a native call, which leaves only 1 to 30 reaching native.
		if(muxframerate > 30){
			muxframerate = 30;
		}
		if(muxframerate <= 0 || muxframerate > 30){
			return;
		}
		native_setMuxFR(muxframerate);
	}
	
	private native static void native_setMuxBR(int muxbitrate);
	public static void setMuxBitRate(int muxbitrate){
		Log.v(TAG, "set Mux bit rate" + muxbitrate);
		// Values above 2000 are clamped to 2000, and values below 600 (for example 500) are
		// dropped. Only 600 to 2000 reach native.
		if(muxbitrate > 2000){
			muxbitrate = 2000;
		}
		if(muxbitrate < 600 || muxbitrate > 2000){
			return;
		}
		native_setMuxBR(muxbitrate);
	}
	
	
	private native static void native_setMuxMirror(int mirror);
	public static void setMuxMirror(int mirror){
		Log.v(TAG, "set mux mirror");
		// Any positive value sends 1, while zero or negative sends nothing, so this method cannot
		// switch mirroring off.
		if(mirror > 0){
			native_setMuxMirror(1);
		}
	}
	
	
	private native static void native_onYUVFrame( ByteBuffer data, int length , int timestamp, int rotation);
	public static void onYUVFrame(ByteBuffer data, int length , int timestamp, int rotation){
		Log.v(TAG, "call on yuv frame");
		native_onYUVFrame(data, length, timestamp, rotation);
	}
	
	private native static void native_onPCMFrame( ByteBuffer data, int length);
	public static void onPCMFrame(ByteBuffer data, int length){
		Log.v(TAG, "call on pcm frame");
		native_onPCMFrame(data, length);
	}
	
	private native static void native_stopMux();
	public static void stopMux(){
		Log.v(TAG, "call stop mux");
		native_stopMux();
	}
	//cuttime is seconds
	private native static void native_cutVideo(String inPath,String outPath,int startS,int endS);
	/**
	 * Runs only when the native library is supported, both paths are non-null and 0 <= startS <
	 * endS. For example, (5, 5) or (-1, 10) is ignored without a callback.
	 */
	public static void cutVideo(String inPath,String outPath,int startS,int endS){
		Log.v(TAG, "call cut video");
		if(supportMuxer == false || inPath == null || outPath == null){
			return;
		}
		if(startS < 0 || startS >= endS){
			return;
		}
		native_cutVideo(inPath, outPath,startS, endS);
	}
	
	public void setmMuxListener(SohuMediaMuxerListener listener){
		mMuxListener = listener;
		
	}	
	
	
	/**
	 * Plain int speed codes from 0 to 4.
	 */
	public static class MuxRate{
		
		public static final int ONETRIPLE = 0;
		public static final int ONEHALF = 1;
		public static final int NORMAL = 2;
		public static final int DOUBLE = 3;
		public static final int TRIPLE = 4;
		
	}
	
}
