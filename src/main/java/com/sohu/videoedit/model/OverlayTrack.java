/*
 * Collects timed bitmap overlays and finds the ones active at a given time.
 */
package com.sohu.videoedit.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class OverlayTrack {
	private List<BitmapOverlay> overlays = new ArrayList<BitmapOverlay>();
	
	/**
	 * The window starts at 0 and accepted starts are never negative, so only endTime widens; for
	 * overlays at 2000–5000 and 8000–9000 the window is 0–9000.
	 */
	private long startTime, endTime;
	
	public boolean addOverlay(long startTime, long endTime, Bitmap bitmap,RectF rect){
		boolean valid = false;
		if(bitmap != null && !bitmap.isRecycled() && startTime >= 0 && endTime > startTime){
			valid = true;
			if(this.startTime > startTime){
				this.startTime = startTime;
			}
			if(this.endTime < endTime){
				this.endTime = endTime;
			}
			overlays.add(new BitmapOverlay(startTime, endTime, bitmap,rect));
		}
		return valid;
	}
	
	/**
	 * Returns null rather than an empty list when time is outside the window or no overlay covers
	 * it, as at 6000 above.
	 */
	public List<BitmapOverlay> getOverlaysAt(long time){
		List<BitmapOverlay> result = null;
		if(time >= startTime && time <= endTime){
			result = new ArrayList<BitmapOverlay>();
			for(BitmapOverlay overlay : overlays){
				if(overlay.isActiveAt(time)){
					result.add(overlay);
				}
			}
			if(result.isEmpty()){
				result = null;
			}
		}
		return result;
	}
	
	public boolean isEmpty(){
		return overlays == null || overlays.size() == 0;
	}
}
