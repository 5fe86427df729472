/*
 * Lays a list of VideoSegment clips end to end on one timeline and maps timeline times back to
 * clips and source times. The constructors copy the given list, and computeOffsets records where
 * each clip starts. Lookups then scan the clips in order and match the first whose inclusive range
 * holds the time. A time that no clip covers fails softly: findSegment and getVideoPath return
 * null and toSourceTime returns 0.
 */
package com.dralatec.bf8.videoedit.data.entities;

import java.util.ArrayList;
import java.util.List;

public class SegmentTimeline {

    private final List<VideoSegment> segments;
    private final List<Long> startOffsets;
    private long totalDuration = 0;
    private int count = 0;

    public SegmentTimeline(VideoSegment segment) {

        if (segment != null) {
            this.segments = new ArrayList<>(1);
            this.startOffsets = new ArrayList<>(1);
            this.segments.add(segment);
        } else {
            this.segments = new ArrayList<>();
            this.startOffsets = new ArrayList<>();
        }

        computeOffsets();
    }

    public SegmentTimeline(List<VideoSegment> segments) {

        if (segments != null) {
            this.segments = new ArrayList<>(segments.size());
            this.startOffsets = new ArrayList<>(segments.size());
            this.segments.addAll(segments);
        } else {
            this.segments = new ArrayList<>();
            this.startOffsets = new ArrayList<>();
        }

        computeOffsets();
    }

    /**
     * Offsets are running sums of clip durations: durations 1000, 500 and 2000 give offsets 0,
     * 1000 and 1500 and a total of 3500. It adds to totalDuration and startOffsets, so it runs
     * only once, from a constructor.
     */
    private void computeOffsets() {

        count = segments.size();

        int count = this.count;
        for (int i = 0; i < count; i++) {

            VideoSegment segment = segments.get(i);

            startOffsets.add(totalDuration);

            totalDuration += segment.getDuration();
        }
    }

    public SegmentRef findSegment(long timeInUs) {

        SegmentRef segRef = null;

        int count = this.count;
        for (int i = 0; i < count; i++) {

            VideoSegment segment = segments.get(i);

            long startTime = startOffsets.get(i);
            // Ranges are inclusive: the clip at offset 1000 with duration 500 covers 1000 to 1499,
            // so 1500 falls in the next clip.
            long endTime = startTime + segment.getDuration() - 1;

            if (timeInUs >= startOffsets.get(i) && timeInUs <= endTime) {
                segRef = new SegmentRef(segment, i);
                break;
            }
        }

        return segRef;
    }

    public long toSourceTime(long timelineTimeUs) {

        long sourceTimeUs = 0;

        int count = this.count;
        for (int i = 0; i < count; i++) {

            VideoSegment segment = segments.get(i);

            long startTime = startOffsets.get(i);
            long endTime = startTime + segment.getDuration() - 1;

            if (timelineTimeUs >= startTime && timelineTimeUs <= endTime) {
                // Shifts into the clip's own source time: if that clip starts at source time 4000,
                // timeline time 1200 maps to 4200.
                sourceTimeUs = segment.getStartTime() + timelineTimeUs - startTime;
                break;
            }
        }

        return sourceTimeUs;
    }

    public SegmentRef getSegment(int index) {

        // Returns null for an index at or past count; the returned ref holds a copy of the
        // segment.
        return index < count ? new SegmentRef(segments.get(index), index) : null;
    }

    public long getStartOffset(int index) {

        // index must be below count, or List.get throws IndexOutOfBoundsException.
        return startOffsets.get(index);
    }

    public String getVideoPath(long timeInUs) {

        if (count > 0) {
            int count = this.count;
            for (int i = 0; i < count; i++) {

                VideoSegment segment = segments.get(i);

                long startTime = startOffsets.get(i);
                long endTime = startTime + segment.getDuration() - 1;

                if (timeInUs >= startTime && timeInUs <= endTime) {
                    return segment.getVideo().path;
                }
            }
        }

        return null;
    }

    public List<VideoSegment> getSegments() {

        List<VideoSegment> list = new ArrayList<>(segments.size());
        list.addAll(segments);
        return list;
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

            // Copies the segment, so changes made through a ref do not reach the timeline's clips.
            this.segment = new VideoSegment(segment);
            this.index = index;
        }

        @Override
        public boolean equals(Object obj) {

            boolean result = false;

            if (obj instanceof SegmentRef) {
                SegmentRef src = (SegmentRef) obj;
                if (index == src.index) {
                    result = segment.equals(src.segment);
                }
            }

            return result;
        }
    }
}
