/*
 * Probes a media file off the UI thread with MediaExtractor and posts the result to a Handler.
 * doInBackground turns its arguments into strings and probes only the first path. onPostExecute
 * passes the VideoEntity to deliverResult, which sends it as the object of an MSG_INFO_READY
 * message; the entity is null when probing failed.
 */
package com.sohu.videoedit.audio.encode;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.sohu.videoedit.audio.VideoMerger;
import com.sohu.videoedit.common.media.VideoEntity;
import com.sohu.videoedit.data.entities.EditParams;

import java.io.IOException;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaInfoTask extends AsyncTask{
	public static final int MSG_INFO_READY 			= 27;
	public static final int MSG_INFO_FAILED 		= 29;

	private Handler 		handler;

	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
		// String.
		return probeMedia(Arrays.copyOf(params, params.length, String[].class));
	}
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((VideoEntity) result);
	}

	public MediaInfoTask(Handler handler){
		this.handler = handler;
	}

	protected void deliverResult(VideoEntity entity) {
		super.onPostExecute(entity);
		// The ready message is sent even for a null entity, so the handler must check its object.
		handler.obtainMessage(MSG_INFO_READY,entity).sendToTarget();
	}

	protected VideoEntity probeMedia(String... params) {
		VideoEntity data = probeFile(params[0]);
		return data;
	}

	// returns null if the file has no tracks or a track could not be read
	private VideoEntity probeFile(String path){
		boolean valid = true;
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		EditParams vp = new EditParams();
		int trackCount = extractor.getTrackCount();
		if(trackCount > 0){
			// Values go into EditParams through the setters as they stand: the track count via
			// setWidth, and below, video width via setBitrate, height via setFrameRate, duration
			// via setOffsetUs, track index via setHeight and rotation-degrees via setQuality.
			vp.setWidth(trackCount);
			for(int i = 0;i < trackCount;i++){
				// Any exception while reading one track, such as a missing key or a null mime,
				// marks the file invalid, but the loop still reads the remaining tracks.
				try{
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if(mime.startsWith("video/")){
					int width = format.getInteger(MediaFormat.KEY_WIDTH);
					int height = format.getInteger(MediaFormat.KEY_HEIGHT);
					long duration = format.getLong(MediaFormat.KEY_DURATION);
					vp.setBitrate(width);
					vp.setFrameRate(height);
					vp.setOffsetUs(duration);
					vp.setHeight(i);
					if (format.containsKey("rotation-degrees")) {
						int rotation = format.getInteger("rotation-degrees");
						vp.setQuality(rotation);
					}
					String mode = VideoMerger.getMode(path);
					if(!TextUtils.isEmpty(mode)){
						// Unlike the rotation below, a non-numeric mode is not caught here, so the
						// outer catch marks the whole file invalid.
						vp.setMode(Integer.parseInt(mode));
					}
					String rotation = VideoMerger.getRotation(path);
					if(!TextUtils.isEmpty(rotation)){
						try{
							vp.setRotation(Integer.parseInt(rotation));
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					}
				}else if(mime.startsWith("audio/")){
					int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					long duration = format.getLong(MediaFormat.KEY_DURATION);
					// Sample rate goes through setProfile, channel count through setColorFormat,
					// duration through setTimestampUs and track index through setKeyFrameInterval.
					// A later track of the same kind overwrites an earlier one.
					vp.setEnabled(true);
					vp.setProfile(sampleRate);
					vp.setColorFormat(channelCount);
					vp.setTimestampUs(duration);
					vp.setKeyFrameInterval(i);

				}
				}catch(Exception e){
					valid = false;
				}
			}
		}else{
			valid = false;
		}
		return valid ? new VideoEntity(path,vp) : null;
	}
}
