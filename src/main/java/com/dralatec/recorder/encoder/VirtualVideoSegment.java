/*
 * A VideoSegment with a string key that is used to match segments to completed encodes. One
 * constructor builds it from times, another copies a VideoSegment and takes its entity path as the
 * key, and a third copies another VirtualVideoSegment and keeps its key.
 */
package com.dralatec.recorder.encoder;

import com.sohu.videoedit.data.entities.VideoSegment;

public class VirtualVideoSegment extends VideoSegment {
    private String segmentKey;

    public VirtualVideoSegment(long startTime, long endTime, String segmentKey, boolean isMirror, float speed) {
        super(null, startTime, endTime, isMirror, speed);
        this.segmentKey = segmentKey;
    }

    public VirtualVideoSegment(VideoSegment videoSegment) {
        super(videoSegment);
        this.segmentKey = videoSegment.getEntity().path;
    }


    public VirtualVideoSegment(VirtualVideoSegment segment) {
        // The copy passes a null entity and mirror false, so only the times, speed and key carry
        // over.
        super(null, segment.startTime, segment.endTime, false, segment.getSpeed());
        this.segmentKey = segment.getSegmentKey();
    }

    public String getSegmentKey() {
        return segmentKey;
    }
}
