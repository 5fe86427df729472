/*
 * Collects timed overlays and answers which ones are active at a position: addOverlay checks the
 * range and the bitmap before storing, and getOverlaysAt filters by time.
 */
package com.dralatec.bf8.videoedit.utils.audio.format;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class OverlayTrack {
    /**
     * Both bounds start at 0, and since starts below 0 are rejected, minTime stays 0; maxTime
     * grows to the latest end seen.
     */
    private long minTime;
    private long maxTime;

    private List<Overlay> overlays = new ArrayList<>();

    public boolean addOverlay(long startTimeUs, long endTimeUs, Bitmap bitmap, RectF rect,int type) {
        // Rejects a negative start and any empty or reversed range: 0 to 0 and 500 to 400 both
        // return false.
        if (startTimeUs < 0 || endTimeUs <= startTimeUs)
            return false;

        if (minTime > startTimeUs)
            minTime = startTimeUs;

        if (maxTime < endTimeUs)
            maxTime = endTimeUs;

        if(type==Overlay.TYPE_BITMAP){
            if (bitmap == null || bitmap.isRecycled())
                return false;
            overlays.add(new Overlay(startTimeUs, endTimeUs, bitmap, rect));
        }else if(type==Overlay.TYPE_VIEW){
            overlays.add(new Overlay(startTimeUs, endTimeUs, type, rect));
        }
        return true;
    }

    /**
     * Returns null rather than an empty list when nothing is active, so callers must check for
     * null; overlapping overlays are all returned in the order they were added.
     */
    public List<Overlay> getOverlaysAt(long posUS) {
        if (posUS < minTime || posUS > maxTime)
            return null;
        List<Overlay> list = new ArrayList<>();
        for (Overlay o : overlays)
            if (o.isActiveAt(posUS))
                list.add(o);
        return list.isEmpty() ? null : list;
    }

    public boolean isEmpty(){
        return overlays == null || overlays.size() == 0 ;
    }

}
