/*
 * Carries the settings for cutting one clip; they are filled through the nested builder and copied
 * field by field when build is called.
 */
package com.sohu.videoedit.model;

public class ClipConfig {
	public final String 			sourcePath;
	public final String 			targetPath;
	public final int 				width;
	public final int 				height;
	public final long 				startTime;
	public final long				endTime;
	public final boolean			keepAudio;
	/**
	 * soundTrack is the only field that is not final, and it can be replaced after construction.
	 */
	public SoundTrack				soundTrack;
	
	/**
	 * The builder's fields are read once here, so changing the builder afterwards does not affect
	 * this config, though the SoundTrack object is shared with it.
	 */
	public ClipConfig(ClipConfigBuilder builder){
		sourcePath = builder.sourcePath;
		targetPath = builder.targetPath;
		width = builder.width;
		height = builder.height;
		startTime = builder.startTime;
		endTime = builder.endTime;
		soundTrack = builder.soundTrack;
		keepAudio = builder.keepAudio;
	}
	
	public static class ClipConfigBuilder{
		public String 			sourcePath;
		public String 			targetPath;
		public int 				width;
		public int 				height;
		/**
		 * Start and end default to -1 rather than 0, so an unset bound differs from an explicit
		 * zero.
		 */
		public long 			startTime = -1L;
		public long				endTime = -1L;
		public SoundTrack		soundTrack;
		public boolean			keepAudio;
		
		public ClipConfigBuilder setSourcePath(String path){
			this.sourcePath = path;
			return this;
		}
		
		public ClipConfigBuilder setTargetPath(String path){
			this.targetPath = path;
			return this;
		}
		
		public ClipConfigBuilder setHeight(int height){
			this.height = height;
			return this;
		}
		
		public ClipConfigBuilder setWidth(int width){
			this.width = width;
			return this;
		}
		
		public ClipConfigBuilder setStartTime(long startTime){
			this.startTime = startTime;
			return this;
		}
		
		public ClipConfigBuilder setEndTime(long endTime){
			this.endTime = endTime;
			return this;
		}
		
		public ClipConfigBuilder setSoundTrack(SoundTrack track){
			this.soundTrack = track;
			return this;
		}
		
		public ClipConfigBuilder setKeepAudio(boolean value) {
			this.keepAudio = value;
			return this;
		}
		
		public ClipConfig build(){
			return new ClipConfig(this);
		}
	}
}
