/*
 * Collects timed sound clips whose files exist and finds the one playing at a given time.
 */
package com.sohu.videoedit.model;

import com.sohu.videoedit.data.entities.SoundData;
import com.sohu.videoedit.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;

public class SoundTrack {
	/**
	 * As in OverlayTrack, the window bounds start at 0 and only the end widens with each accepted
	 * sound.
	 */
	private long startTime;
	private long endTime;
	
	private List<SoundData> sounds = new ArrayList<SoundData>();
	
	public boolean addSound(long startTime, long endTime, long sourceLength, int sampleRate, int channelCount,String path){
		boolean valid = false;
		if(FileUtils2.exists(path)){
			if(startTime >=0 && endTime > startTime){
				valid = true;
				if(this.startTime > startTime){
					this.startTime = startTime;
				}
				if(this.endTime < endTime){
					this.endTime = endTime;
				}
				sounds.add(new SoundData(startTime, endTime, sourceLength, sampleRate, channelCount, path));
			}
		}
		return valid;
	}
	
	
	/**
	 * Returns the first sound, in insertion order, whose containsTime accepts the time. Returns
	 * null outside the window or when no sound does.
	 */
	public SoundData findSoundAt(long time){
		SoundData data = null;
		if(time >= startTime && time <= endTime){
			for(SoundData d : sounds){
				if(d.containsTime(time)){
					data = d;
					break;
				}
			}
		}
		return data;
	}
	
	public boolean isEmpty(){
		return sounds == null || sounds.size() == 0;
	}
}
