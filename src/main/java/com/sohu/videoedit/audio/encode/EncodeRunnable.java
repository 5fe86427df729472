/*
 * Runs one segment encode on a pool thread: it waits on the shared start latch, asks EditorFactory
 * for a processor built from its params and listener, and reports start and completion around
 * process(). The done latch is counted down in the finally block, so a coordinator waiting on it
 * is released even when creation or processing throws. setLatches must be called before the
 * runnable is submitted.
 */
package com.sohu.videoedit.audio.encode;

import android.content.Context;

import com.sohu.videoedit.audio.EditorFactory;
import com.sohu.videoedit.model.EncodeParams;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;

import java.util.concurrent.CountDownLatch;

public class EncodeRunnable implements Runnable {
	private static final String TAG = "VideoEditRunnable";
	private Context		context;
	private EncodeParams	config;
	private EditorFactory.ProgressListener callback;
	private CountDownLatch startLatch,doneLatch;
	
	public EncodeRunnable(Context context,EncodeParams config, EditorFactory.ProgressListener callback){
		this.context = context;
		this.config = config;
		this.callback = callback;
	}
	
	public void setLatches(CountDownLatch start, CountDownLatch done){
		startLatch = start;
		doneLatch = done;
	}
	
	@Override
	public void run() {
		GpuFilter processor = null;
		try{
			// wait until every segment has been queued
			if(startLatch != null){
				try {
					startLatch.await();
				} catch (InterruptedException e) {
					// An interrupt while waiting is only printed, and the encode then goes ahead
					// without the start signal.
					e.printStackTrace();
				}
			}
			processor = EditorFactory.createProcessor(context,config,callback);
			callback.onProgressStart(config.targetPath);
			processor.process();
			callback.onProgressComplete(config.targetPath);
			callback = null;
		}finally{
			if(doneLatch != null){
				doneLatch.countDown();
			}
		}
		
	}
}
