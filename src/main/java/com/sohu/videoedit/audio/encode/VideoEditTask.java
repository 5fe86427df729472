/*
 * Encodes a list of video segments on a single worker thread, merges the segment files into one
 * target, and folds per-segment progress into one overall report. encodeSegments builds
 * EncodeParams for each segment and queues an EncodeRunnable with this object as its listener. It
 * releases all of them together and waits for every one before merging. Segment callbacks update
 * TaskSegment entries by target path, and one start, a summed progress that never drops, errors
 * and mux events go to the constructor's listeners.
 */
package com.sohu.videoedit.audio.encode;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import com.sohu.videoedit.audio.EditorFactory;
import com.sohu.videoedit.audio.VideoMerger;
import com.sohu.videoedit.model.EncodeParams;
import com.sohu.videoedit.model.EncodeParams.EncodeParamsBuilder;
import com.sohu.videoedit.model.OverlayTrack;
import com.sohu.videoedit.model.SoundTrack;
import com.sohu.videoedit.data.entities.SoundData;
import com.sohu.videoedit.data.entities.SubtitleData;
import com.sohu.videoedit.data.entities.VideoSegment;
import com.sohu.videoedit.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEditTask implements VideoMerger.MuxCallback,EditorFactory.ProgressListener,Runnable{
	private static final String TAG="VideoEditTask";
	private final List<VideoSegment> segments;
	private EncodeParams params;
	private Context context;
	private final VideoMerger.MuxCallback muxCallback;
	private final EditorFactory.ProgressListener listener;
	private Executor executor;
	private List<TaskSegment> taskSegments;
	private long totalDuration = 0L;
	private volatile boolean started = false;
	private long lastProgress = 0;

	public VideoEditTask(Context context,EncodeParams params,List<VideoSegment> segments,EditorFactory.ProgressListener listener,VideoMerger.MuxCallback muxCallback){
		this.segments = segments;
		this.params = params;
		this.context = context;
		this.listener = listener;
		this.muxCallback = muxCallback;
		// With one thread, segments encode strictly in the order they are queued.
		this.executor = Executors.newFixedThreadPool(1);
		taskSegments = new ArrayList<VideoEditTask.TaskSegment>();
		// The sum of segment durations is the total sent with every progress update.
		for(int i = 0,size = segments.size();i < size;i++){
			VideoSegment segment = segments.get(i);
			this.totalDuration += segment.getDuration();
		}
	}
	
	// encodes every segment to its own file, then merges them into the target
	private void encodeSegments(){
		List<EncodeParams> runnableConfigs = new ArrayList<EncodeParams>(segments.size());
		List<String> targetPaths = new ArrayList<String>(segments.size());
		
		CountDownLatch startLatch, doneLatch;
		startLatch = new CountDownLatch(1);
		// Holds one count per segment, and each EncodeRunnable counts down in its finally block.
		// The await below therefore returns even if a segment fails, and returns at once when the
		// list is empty.
		doneLatch = new CountDownLatch(segments.size());
		
		for(int i = 0,size = segments.size();i < size;i++){
			VideoSegment segment = segments.get(i);
			EncodeParams encodeConfig = buildEncodeParams(segment,i);
			targetPaths.add(encodeConfig.targetPath);
			TaskSegment taskSegment = new TaskSegment(encodeConfig.targetPath,segment);
			taskSegments.add(taskSegment);
			EncodeRunnable er = new EncodeRunnable(context, encodeConfig,this);
			er.setLatches(startLatch, doneLatch);
			executor.execute(er);
			runnableConfigs.add(encodeConfig);
		}
	
		long encodeStart = System.nanoTime();
		
		// Until this point the only pool thread is blocked in the first runnable, so every
		// TaskSegment is registered before any progress arrives.
		startLatch.countDown();
		
		try {
			doneLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		((ExecutorService) executor).shutdown();
		// Overall completion is reported before merging, and merge progress arrives later through
		// the onMux callbacks.
		if(listener != null){
			listener.onProgressComplete(this.params.targetPath);
		}
		
		Log.i(TAG,"start: encode cost "+(System.nanoTime() - encodeStart));
		// Segment files are merged in segment order into the overall target, with this object as
		// the mux callback.
		VideoMerger.merge(targetPaths, null, this.params.durationUs, this.params.targetPath, true,this);
	}
	
	private EncodeParams buildEncodeParams(VideoSegment segment, int source_index){
		EncodeParamsBuilder builder = new EncodeParamsBuilder();
		builder.setSourcePath(segment.getEntity().path);
		
		// The index-based path is also the key onProgressUpdate uses to find this segment's
		// TaskSegment.
		builder.setTargetPath(FileUtils2.getSegmentFile(source_index).getAbsolutePath());
		builder.setWidth(this.params.width);
		builder.setHeight(this.params.height);
		builder.setBitrate(this.params.bitrate);
		builder.setFrameRate(this.params.frameRate);
		
		builder.setStartTime(segment.getStartTime());
		builder.setEndTime(segment.getEndTime());
		builder.setVolume(this.params.volume);
		builder.setSpeed(this.params.speed);
		// setHasAudio returns void, so it cannot be chained.
		builder.setHasAudio(segment.isKeepAudio());
		
		// subtitle and sound times are made relative to the segment start
		OverlayTrack track = new OverlayTrack();
		List<SubtitleData> subtitles = segment.getSubtitles();
		if(subtitles != null){
			for(int i = 0,size = subtitles.size();i < size;i++){
				SubtitleData data = subtitles.get(i);
				// Example: a segment starting at 10000 with a subtitle at 12000–15000 gives an
				// overlay at 2000–5000. A subtitle starting before the segment gets a negative
				// start, and addOverlay drops it, as it also does when decoding the bitmap from
				// the path in text fails.
				long startTime = data.getStartTime() - segment.getStartTime();
				long endTime = data.getEndTime() - segment.getStartTime();
				RectF rect = data.bounds;
				track.addOverlay(startTime, endTime, BitmapFactory.decodeFile(data.text),rect);
			}
		}
		builder.setOverlays(track);
		
		SoundTrack soundTrack = new SoundTrack();
		List<SoundData> sounds = segment.getSounds();
		if(sounds != null){
			for(int i = 0,size = sounds.size();i < size;i++){
				SoundData data = sounds.get(i);
				// addSound also drops a sound whose file does not exist.
				soundTrack.addSound(data.getStartTime() - segment.getStartTime(), data.getEndTime() - segment.getStartTime(),data.getSourceLength(),data.sampleRate,data.channelCount,data.path);
			}
		}
		builder.setSoundTrack(soundTrack);

		return builder.build();
	}

	@Override
	public void onProgressStart(String targetPath) {
		Log.i(TAG,"onProgressStart: targetPath "+targetPath);
		// Every segment reports its own start, and the volatile flag checked again under the lock
		// lets only the first one reach the listener.
		if(!started){
			synchronized (this) {
				if(!started){
					if(this.listener != null){
						this.listener.onProgressStart(this.params.targetPath);
					}
					started = true;
				}
			}
		}
	}

	@Override
	public void onProgressUpdate(String targetPath,long progress, long duration) {
		// The matching entry's progress is replaced outside the lock, while the sum below is taken
		// under it.
		for(int i = 0,size = taskSegments.size();i < size;i++){
			TaskSegment ts = taskSegments.get(i);
			if(ts.targetPath.equals(targetPath)){
				ts.setProgress(progress);
			}
		}
		
		synchronized (this) {
			if(null != this.listener){
				long p = 0;
				for(int i = 0,size = taskSegments.size();i < size;i++){
					p += taskSegments.get(i).getProgress();
				}
				// reported progress never goes backwards
				p = Math.max(p, this.lastProgress);
				// Example: two segments at 3000 and 2000 are sent as 5000 against the total; if a
				// later sum is lower, 5000 is sent again.
				this.listener.onProgressUpdate(this.params.targetPath, p, this.totalDuration);
				this.lastProgress = p;
			}
		}
	}

	/**
	 * Segment completion is only logged, and overall completion is sent from encodeSegments.
	 */
	@Override
	public void onProgressComplete(String targetPath) {
		Log.i(TAG,"onProgressComplete: "+targetPath);
	}

	/**
	 * Errors, segment progress and finish pass straight to the listener when one was given.
	 */
	@Override
	public void onError() {
		if(null != this.listener){
			this.listener.onError();
		}
	}

	@Override
	public void onSegmentProgress(int index, float ratio) {
		if(null != this.listener){
			this.listener.onSegmentProgress(index, ratio);
		}
	}

	@Override
	public void onFinished() {
		if(null != this.listener){
			this.listener.onFinished();
		}
	}

	/**
	 * Mux events from VideoMerger.merge are passed on unchanged when a mux callback was given.
	 */
	@Override
	public void onMuxStart() {
		if(null != this.muxCallback){
			this.muxCallback.onMuxStart();
		}
	}

	@Override
	public void onMuxProgress(long durationUs) {
		if(null != this.muxCallback){
			this.muxCallback.onMuxProgress(durationUs);
		}
	}

	@Override
	public void onMuxEnd() {
		if(null != this.muxCallback){
			this.muxCallback.onMuxEnd();
		}
	}

	@Override
	public void run() {
		encodeSegments();
	}
	
	/**
	 * Holds the latest progress reported for one segment's target file, which onProgressUpdate
	 * sums.
	 */
	class TaskSegment{
		private long progress;
		public final String targetPath;
		public final VideoSegment segment;
		public TaskSegment(String targetPath,VideoSegment segment) {
			this.targetPath = targetPath;
			this.segment = segment;
		}
		public long getProgress() {
			return progress;
		}
		public void setProgress(long progress) {
			this.progress = progress;
		}
	}
}
