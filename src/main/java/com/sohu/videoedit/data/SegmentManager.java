/*
 * Holds one shared, ordered list of video segments that is being edited. getInstance creates the
 * single instance the first time it is called. Insert, add, remove and swap change the list in
 * place and quietly ignore positions that are out of range. copySegments hands out a new list that
 * holds the same segment objects. release empties the list and drops the instance, so the next
 * getInstance builds a fresh, empty manager.
 */
package com.sohu.videoedit.data;

import com.sohu.videoedit.data.entities.VideoSegment;
import com.sohu.videoedit.utils.VideoEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SegmentManager {
    private static SegmentManager instance = null;

    private List<VideoSegment> segments = null;
    private VideoEditor editor;

    private SegmentManager() {
        segments = new ArrayList<>(6);
    }

    public static SegmentManager getInstance() {
        if (instance == null) {
            instance = new SegmentManager();
        }
        return instance;
    }

    /**
     * Position may equal size(), which appends; any position outside 0..size() is ignored without
     * error.
     */
    public void insertSegment(VideoSegment segment, int position) {
        if (segments == null || position < 0 || position > segments.size()) {
            return;
        }
        segments.add(position, segment);
    }

    public void addSegment(VideoSegment segment) {
        if (segments == null) {
            return;
        }
        segments.add(segment);
    }

    public void removeSegment(int location) {
        if (segments == null || location < 0 || location >= segments.size()) {
            return;
        }
        segments.remove(location);
    }

    /**
     * Returns false and leaves the order unchanged when either index is out of range or both
     * indexes are the same, e.g. swapSegments(1, 1).
     */
    public boolean swapSegments(int a, int b) {
        if (segments == null) {
            return false;
        }
        if (a == b || a < 0 || a >= size() || b < 0 || b >= size()) {
            return false;
        }
        Collections.swap(segments, a, b);
        return true;
    }

    public int size() {
        return segments == null ? 0 : segments.size();
    }

    /**
     * Shallow copy: reordering the result leaves the manager alone, but its elements are the
     * manager's own segment objects. Returns null after release.
     */
    public List<VideoSegment> copySegments() {
        List<VideoSegment> copyList = null;
        if (segments != null) {
            final int size = segments.size();
            copyList = new ArrayList<>(size);
            copyList.addAll(segments);
        }
        return copyList;
    }

    /**
     * A reference kept from before release still works but has no list: size() is 0, copySegments
     * returns null and edits do nothing.
     */
    public void release() {
        if (editor != null) {
            editor.release();
            editor = null;
        }
        if (segments != null) {
            segments.clear();
            segments = null;
        }
        instance = null;
    }

}
