/*
 * Maps a global timeline, built by laying VideoSegment items end to end, onto individual segments.
 * Constructors take the given segment or list into a new list and call calculateOffsets once,
 * which records each segment's start on the timeline and the summed duration. Lookups then scan
 * those starts linearly. Each segment covers the half-open range from its start to its start plus
 * its duration, so a time equal to a segment's end belongs to the next one.
 */
package com.sohu.videoedit.common.media;

import android.util.Log;

import com.sohu.videoedit.data.entities.VideoSegment;

import java.util.ArrayList;
import java.util.List;

public class SegmentManager {
    private static final String TAG = "SegmentManager";
    /**
     * Parallel to segments: entry i is the sum of the durations of segments 0 to i-1.
     */
    private final List<Long> startTimes;
    private final List<VideoSegment> segments;
    private long totalDuration = 0;
    private int segmentCount = 0;

    public SegmentManager(VideoSegment segment) {
        if (segment != null) {
            segments = new ArrayList<>(1);
            startTimes = new ArrayList<>(1);
            segments.add(segment);
        } else {
            segments = new ArrayList<>();
            startTimes = new ArrayList<>();
        }
        calculateOffsets();
    }

    public SegmentManager(List<VideoSegment> segments) {
        if (segments != null) {
            this.segments = new ArrayList<>(segments.size());
            this.startTimes = new ArrayList<>(segments.size());
            this.segments.addAll(segments);
        } else {
            this.segments = new ArrayList<>();
            this.startTimes = new ArrayList<>();
        }
        calculateOffsets();
    }

    /**
     * Appends to startTimes and adds to totalDuration, so it must run only once, from a
     * constructor. Durations 3000 and 2000 give starts 0 and 3000 and a total of 5000.
     */
    private void calculateOffsets() {
        segmentCount = segments.size();
        for (int i = 0; i < segmentCount; i++) {
            final VideoSegment segment = segments.get(i);
            startTimes.add(totalDuration);
            totalDuration += segment.getDuration();
        }
        Log.i(TAG, "init: duration " + totalDuration);
    }

    public SegmentInfo findSegmentAt(long time) {
        for (int i = 0; i < segmentCount; i++) {
            final VideoSegment segment = segments.get(i);
            // Inclusive end: with starts 0 and 3000 and a first duration of 3000, time 3000 falls
            // in index 1, not 0. A zero-duration segment never matches.
            final long endTime = startTimes.get(i) + segment.getDuration() - 1;
            if (time >= startTimes.get(i) && time <= endTime) {
                final VideoEntity entity = segment.getEntity();
                return new SegmentInfo(segment, entity, i);
            }
        }
        // Reached for negative times, times at or beyond the total duration, or an empty list.
        return null;
    }

    public SegmentInfo getSegmentInfo(int index) {
        if (index < segmentCount) {
            final VideoSegment segment = segments.get(index);
            final VideoEntity entity = segment.getEntity();
            return new SegmentInfo(segment, entity, index);
        }
        return null;
    }

    public long toLocalTime(long globalTime) {
        for (int i = 0; i < segmentCount; i++) {
            final VideoSegment segment = segments.get(i);
            final long endTime = startTimes.get(i) + segment.getDuration() - 1;
            final long startTime = startTimes.get(i);
            if (globalTime >= startTime && globalTime <= endTime) {
                // Offset into the segment plus its source start: global time 3500 in a segment
                // starting at 3000 with source start 1000 gives 1500.
                return segment.getSourceStartTime() + globalTime - startTime;
            }
        }
        return 0;
    }

    public long getStartTime(int index) {
        return startTimes.get(index);
    }

    public String getSegmentPath(long time) {
        // Rejects an empty manager and times outside 0 up to totalDuration before the lookup.
        if (segmentCount <= 0 || time < 0 || time >= totalDuration) {
            return null;
        }
        final SegmentInfo segment = findSegmentAt(time);
        return segment.entity.path;
    }

    public List<VideoSegment> getSegments() {
        // A new list holding the same segment references, so callers can reorder it without
        // affecting this manager.
        final List<VideoSegment> newList = new ArrayList<>(segments.size());
        newList.addAll(segments);
        return newList;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public long getDuration() {
        return totalDuration;
    }

    public class SegmentInfo {
        public final VideoSegment segment;
        public final VideoEntity entity;
        public final int index;

        public SegmentInfo(VideoSegment segment, VideoEntity entity, int index) {
            this.segment = new VideoSegment(segment);
            this.entity = new VideoEntity(entity.path, entity.width, entity.height, entity.getDuration());
            this.index = index;
        }
    }
}
