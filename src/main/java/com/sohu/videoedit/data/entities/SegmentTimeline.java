/*
 * Lays a list of segments end to end on one output timeline and maps times on that timeline back
 * to segments and source times. The constructors copy the given segments into a private list.
 * computeStarts records each segment's start as the sum of the durations before it, and adds up
 * the total. Each lookup scans the list in order and treats segment i as covering starts[i]
 * through starts[i] + duration - 1.
 */
package com.sohu.videoedit.data.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频片段时间戳线性对照
 *
 */
public class SegmentTimeline {
    private final List<VideoSegment> segments;
    private final List<Long> starts;
    private long totalDuration = 0;  //总时长
    private int count = 0;

    public SegmentTimeline(VideoSegment segment) {
        if (segment != null) {
            segments = new ArrayList<>(1);
            starts = new ArrayList<>(1);
            segments.add(segment);
        } else {
            segments = new ArrayList<>();
            starts = new ArrayList<>();
        }
        // computeStarts appends to starts and adds to totalDuration, so it must run only once; it
        // is called once from each constructor.
        computeStarts();
    }

    public SegmentTimeline(List<VideoSegment> segments) {
        if (segments != null) {
            this.segments = new ArrayList<>(segments.size());
            starts = new ArrayList<>(segments.size());
            this.segments.addAll(segments);
        } else {
            this.segments = new ArrayList<>();
            starts = new ArrayList<>();
        }
        computeStarts();
    }

    private void computeStarts() {
        count = segments.size();
        for (int i = 0; i < count; i++) {
            VideoSegment segment = segments.get(i);
            starts.add(totalDuration);
            // Durations 3000 and 2000 give starts 0 and 3000 and a total of 5000.
            totalDuration += segment.getDuration();
        }
    }

    public SegmentRef getSegment(int location) {
        // Returns null when location is count or more.
        return location < count ? new SegmentRef(segments.get(location), location) : null;
    }

    public SegmentRef findSegmentAt(long time) {
        SegmentRef segmentRef = null;
        for (int i = 0; i < count; i++) {
            VideoSegment segment = segments.get(i);
            // A segment with duration 0 ends before it starts, so no time ever matches it. With
            // starts 0 and 3000, time 2999 finds segment 0 and time 3000 finds segment 1.
            long segmentEnd = starts.get(i) + segment.getDuration() - 1;
            if (time >= starts.get(i) && time <= segmentEnd) {
                segmentRef = new SegmentRef(segment, i);
                break;
            }
        }
        return segmentRef;
    }

    public long toSourceTime(long time) {
        long sourceTime = 0;
        for (int i = 0; i < count; i++) {
            VideoSegment segment = segments.get(i);
            long segmentEnd = starts.get(i) + segment.getDuration() - 1;
            long segmentStart = starts.get(i);
            if (time >= segmentStart && time <= segmentEnd) {
                // Shifts a time from the output timeline into the segment's source: time 3500, in
                // a segment that starts at 3000 with startTime 10000, gives 10500. Times outside
                // every segment return 0.
                sourceTime = time - segmentStart + segment.getStartTime();
                break;
            }
        }
        return sourceTime;
    }

    public long getStart(int location) {
        return starts.get(location);
    }

    public String getPathAt(long timeUs) {
        String path = null;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                VideoSegment segment = segments.get(i);
                long segmentEnd = starts.get(i) + segment.getDuration() - 1;
                if (timeUs >= starts.get(i) && timeUs <= segmentEnd) {
                    path = segment.getEntity().path;
                    break;
                }
            }
        }
        return path;
    }

    public List<VideoSegment> getSegments() {
        List<VideoSegment> copy = new ArrayList<>(segments.size());
        copy.addAll(segments);
        return copy;
    }

    public int getCount() {
        return count;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public class SegmentRef {
        public final VideoSegment segment;
        public final int index;

        public SegmentRef(VideoSegment segment, int index) {
            // Holds a copy made by the VideoSegment copy constructor, so changes to ref.segment do
            // not reach the timeline's own segment.
            this.segment = new VideoSegment(segment);
            this.index = index;
        }
    }
}
