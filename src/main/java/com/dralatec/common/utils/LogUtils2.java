/*
 * Wraps android.util.Log behind a static enabled flag, which is off by default. While the flag is
 * false every method returns without logging. The one-argument methods always use the fixed tag
 * "defaultTag".
 */
package com.dralatec.common.utils;

import android.util.Log;

/**
 * 统一管理log类
 */
public class LogUtils2 {
	
	/** 控制log输出的开关 */
	private static boolean enabled = false;

	/**
	 * The flag is static, so one call switches logging for every caller in the process.
	 */
	public static void setEnabled(boolean log) {
		LogUtils2.enabled = log;
	}
    
	private static final String TAG = "defaultTag";

    /**
     * The message string is still built by the caller even when logging is off.
     */
    public static void info(String msg){
    	if(enabled)Log.i(TAG, msg);
    }
    
    public static void debug(String msg){
    	if(enabled)Log.d(TAG, msg);
    }
    
    public static void error(String msg){
    	if(enabled)Log.e(TAG, msg);
    }
    
    public static void verbose(String msg){
    	if(enabled)Log.v(TAG, msg);
    }
    
    public static void info(String tag, String msg){
    	if(enabled)Log.i(tag, msg);
    }
    
    public static void debug(String tag, String msg){
    	if(enabled)Log.i(tag, msg);
    }
    
    public static void error(String tag, String msg){
    	if(enabled)Log.i(tag, msg);
    }
    
    public static void verbose(String tag, String msg){
    	if(enabled)Log.i(tag, msg);
    }
    
    public static void info(String tag, String msg, Throwable  tr){
    	if(enabled)Log.i(tag, msg, tr);
    }
    
    public static void debug(String tag, String msg, Throwable  tr){
    	if(enabled)Log.i(tag, msg, tr);
    }
    
    public static void error(String tag, String msg, Throwable  tr){
    	if(enabled)Log.i(tag, msg, tr);
    }
    
    public static void verbose(String tag, String msg, Throwable  tr){
    	if(enabled)Log.i(tag, msg, tr);
    } 
}
