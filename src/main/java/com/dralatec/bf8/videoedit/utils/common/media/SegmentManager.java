/*
 * Maps a logical timeline back to individual video segments and to positions inside their sources,
 * where the timeline is formed by laying the given segments end to end. The constructors copy the
 * input into a private list. initialize then records each segment's start offset as the running
 * sum of the earlier durations, along with the total. Every lookup scans those offsets linearly
 * and returns a Segment wrapper built from the found VideoSegment and its VideoEntity. getSegments
 * returns a new list holding the same elements.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.ArrayList;
import java.util.List;

public class SegmentManager {
    private static final String LOG_TAG = "SegmentManager";
    /**
     * 需要管理的片段列表
     */
    private final List<VideoSegment> segments;
    /**
     * 片段的逻辑时间偏移量
     */
    private final List<Long> startOffsets;
    /**
     * 片段数量
     */
    private int count = 0;
    /**
     * 总逻辑时间长度
     */
    private long totalDuration = 0;

    /**
     * A null segment gives an empty manager with zero count and zero duration.
     */
    public SegmentManager(VideoSegment segment) {
        if (segment != null) {
            segments = new ArrayList<VideoSegment>(1);
            this.startOffsets = new ArrayList<Long>(1);
            segments.add(segment);
        } else {
            segments = new ArrayList<VideoSegment>();
            this.startOffsets = new ArrayList<Long>();
        }
        initialize();
    }

    /**
     * The list is copied, so later additions or removals in the caller's list do not shift the
     * offsets; a null list yields an empty manager.
     */
    public SegmentManager(List<VideoSegment> segments) {
        if (segments != null) {
            this.segments = new ArrayList<VideoSegment>(segments.size());
            this.startOffsets = new ArrayList<Long>(segments.size());
            this.segments.addAll(segments);
        } else {
            this.segments = new ArrayList<VideoSegment>();
            this.startOffsets = new ArrayList<Long>();
        }
        initialize();
    }

    /**
     * Offsets are prefix sums: durations 4000, 2500 and 1000 give offsets 0, 4000 and 6500 and a
     * total of 7500. Each constructor calls this once; since totalDuration and startOffsets only
     * accumulate, a second call would double them.
     */
    private void initialize() {
        this.count = segments.size();
        for (int i = 0, len = count; i < len; i++) {
            VideoSegment segment = segments.get(i);
            long offset = totalDuration;
            startOffsets.add(offset);
            totalDuration += segment.getDuration();
        }
        Log.i(LOG_TAG, "init: duration " + totalDuration);
    }

    /**
     * 查找包含指定逻辑时间的片段
     */
    public Segment findSegmentAt(long time) {
        Segment result = null;

        for (int i = 0, len = count; i < len; i++) {
            VideoSegment segment = segments.get(i);
            // Each segment covers the inclusive range from its offset to offset + duration - 1.
            // With offsets 0 and 4000, time 3999 falls in segment 0 and 4000 in segment 1. A
            // zero-length segment never matches, and a time that matches nothing returns null.
            long endScene = startOffsets.get(i) + segment.getDuration() - 1;
            if (time >= startOffsets.get(i) && time <= endScene) {
                VideoEntity entity = segment.getVideo();
                result = new Segment(segment, entity, i);
                break;
            }
        }
        return result;
    }

    public Segment getSegmentAt(int index) {
        Segment result = null;
        // An index at or past count yields null instead of throwing.
        if (index < count) {
            VideoSegment segment = segments.get(index);
            VideoEntity entity = segment.getVideo();
            result = new Segment(segment, entity, index);
        }
        return result;
    }

    public long getSourceTime(long time) {
        long result = 0;
        for (int i = 0, len = count; i < len; i++) {
            VideoSegment segment = segments.get(i);
            long endScene = startOffsets.get(i) + segment.getDuration() - 1;
            long startScene = startOffsets.get(i);
            if (time >= startScene && time <= endScene) {
                // Timeline time maps to source time: with offset 4000 and a segment source start
                // of 1200, time 4500 maps to 500 + 1200 = 1700. A time outside every segment
                // returns 0.
                result = time - startScene + segment.getStartTime();
                break;
            }
        }
        return result;
    }

    public long getSegmentStart(int index) {
        return startOffsets.get(index);
    }

    public String getSourcePath(long time) {
        // Times outside 0 to totalDuration - 1, or an empty manager, return null before
        // findSegmentAt is consulted.
        return count > 0 && time >= 0 && time < totalDuration ? findSegmentAt(time).entity.path : null;
    }

    public List<VideoSegment> getSegments() {
        final List<VideoSegment> segs = new ArrayList<>(segments.size());
        segs.addAll(segments);
        return segs;
    }

    public int getSegmentCount() {
        return count;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * segment的包装类
     */
    public class Segment {
        public final int index;
        public final VideoSegment segment;
        public final VideoEntity entity;

        public Segment(VideoSegment segment, VideoEntity entity, int index) {
            // Builds new VideoSegment and VideoEntity objects from the found ones rather than
            // holding the manager's own instances.
            this.segment = new VideoSegment(segment);
            this.entity = new VideoEntity(entity.path, entity.startTime, entity.endTime, entity.getInfo());
            this.index = index;
        }
    }
}
