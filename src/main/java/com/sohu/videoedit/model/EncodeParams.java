/*
 * Carries the settings for one encode job; they are filled through the nested builder and copied
 * into final fields when build is called. Overlays and the sound track are kept as the builder's
 * own objects and are read only through getters. VideoEditTask builds one of these per segment and
 * sets none of durationUs, keyFrameInterval or audioSampleRate there, so those stay 0.
 */
package com.sohu.videoedit.model;

public class EncodeParams {
	public final String 			sourcePath;
	public final String 			targetPath;
	public final int 				width;
	public final int 				height;
	public final int				bitrate;
	public final int				frameRate;
	public final int				keyFrameInterval;
	public final int				audioSampleRate;
	public final long 				startTime;
	public final long				endTime;
	/**
	 * These references have no setters and are fixed at build time, but anyone holding the objects
	 * can still change them.
	 */
	private OverlayTrack 			overlays;
	private SoundTrack				soundTrack;
	public final int				volume;
	public final int				speed;
	public final boolean			hasAudio;
	public final long				durationUs;
	
	/**
	 * Each call reads the builder's current values, so a reused builder does not change params
	 * built earlier, apart from the shared overlay and sound objects.
	 */
	public EncodeParams(EncodeParamsBuilder builder){
		sourcePath = builder.sourcePath;
		targetPath = builder.targetPath;
		width = builder.width;
		height = builder.height;
		bitrate = builder.bitrate;
		startTime = builder.startTime;
		endTime = builder.endTime;
		overlays = builder.overlays;
		soundTrack = builder.soundTrack;
		frameRate = builder.frameRate;
		keyFrameInterval = builder.keyFrameInterval;
		audioSampleRate = builder.audioSampleRate;
		volume = builder.volume;
		speed = builder.speed;
		hasAudio = builder.hasAudio;
		durationUs = builder.durationUs;
	}
	
	public OverlayTrack getOverlays(){
		return overlays;
	}
	
	public SoundTrack getSoundTrack(){
		return soundTrack;
	}
	
	public static class EncodeParamsBuilder{
		public String 			sourcePath;
		public String 			targetPath;
		public int 				width;
		public int 				height;
		public int				bitrate;
		public int				frameRate;
		public int				keyFrameInterval;
		public int				audioSampleRate;
		/**
		 * Start and end default to -1, so an unset bound differs from an explicit 0.
		 */
		public long 			startTime = -1L;
		public long				endTime = -1L;
		public OverlayTrack 	overlays;
		public SoundTrack		soundTrack;
		/**
		 * Volume and speed are private here, so they can be set only through their setters and are
		 * read only by the EncodeParams constructor.
		 */
		private int				volume;
		private int				speed;
		public boolean			hasAudio;
		public long 			durationUs;
		
		public EncodeParamsBuilder(){
			
		}
		
		public EncodeParamsBuilder setSourcePath(String path){
			this.sourcePath = path;
			return this;
		}
		
		public EncodeParamsBuilder setTargetPath(String path){
			this.targetPath = path;
			return this;
		}
		
		public EncodeParamsBuilder setWidth(int width) {
			this.width = width;
			return this;
		}

		public EncodeParamsBuilder setHeight(int height) {
			this.height = height;
			return this;
		}
		
		public EncodeParamsBuilder setBitrate(int bitrate){
			this.bitrate = bitrate;
			return this;
		}

		public EncodeParamsBuilder setStartTime(long startTime){
			this.startTime = startTime;
			return this;
		}
		
		public EncodeParamsBuilder setEndTime(long endTime){
			this.endTime = endTime;
			return this;
		}
		
		public EncodeParamsBuilder setAudioSampleRate(int sampleRate) {
			this.audioSampleRate = sampleRate;
			return this;
		}
		
		public EncodeParamsBuilder setFrameRate(int frameRate) {
			this.frameRate = frameRate;
			return this;
		}
		
		public EncodeParamsBuilder setKeyFrameInterval(int interval) {
			this.keyFrameInterval = interval;
			return this;
		}
		
		public EncodeParamsBuilder setOverlays(OverlayTrack track){
			this.overlays = track;
			return this;
		}
		
		public EncodeParamsBuilder setSoundTrack(SoundTrack track){
			this.soundTrack = track;
			return this;
		}
 
		/**
		 * Unlike the other setters this returns void, so it ends a chain and must be called as its
		 * own statement.
		 */
		public void setHasAudio(boolean hasAudio) {
			this.hasAudio = hasAudio;
		}
		public EncodeParamsBuilder setVolume(int volume) {
			this.volume = volume;
			return this;
		}
		
		public EncodeParamsBuilder setSpeed(int speed) {
			this.speed = speed;
			return this;
		}
		
		/**
		 * VideoEditTask passes this value to the merge as the overall duration.
		 */
		public EncodeParamsBuilder setDurationUs(long durationUs){
			this.durationUs = durationUs;
			return this;
		}
		
		public EncodeParams build(){
			return new EncodeParams(this);
		}
	}
}
