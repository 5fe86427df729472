/*
 * Holds one bitmap shown over a time window in a given region. The region is copied on
 * construction and on every read, so callers cannot change the stored rectangle. Equality compares
 * the window and region but not the bitmap.
 */
package com.sohu.videoedit.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class BitmapOverlay {
	public final long				startTime;
	public final long				endTime;
	private Bitmap					bitmap;
	private RectF					region;
	
	public BitmapOverlay(long startTime, long endTime, Bitmap bitmap,RectF region){
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		setBitmap(bitmap);
		this.region = new RectF(region);
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	
	public RectF getRegion(){
		return new RectF(region);
	}
	
	public boolean isActiveAt(long time){
		// Both ends count, so an overlay at 1000–2000 is active at 2000.
		return time >= startTime && time <= endTime;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof BitmapOverlay){
			BitmapOverlay o2 = (BitmapOverlay) o;
			 result = o2.startTime == this.startTime && o2.endTime == this.endTime && o2.region.equals(this.region);
		}
		return result;
	}
}
