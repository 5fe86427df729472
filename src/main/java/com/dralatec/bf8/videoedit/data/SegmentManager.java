/*
 * Keeps one shared, ordered list of VideoSegment objects, reached through getInstance, which
 * creates the manager on its first call and returns the same one after that. Callers insert,
 * append, delete and swap segments by index. Each index-based call checks its range and does
 * nothing, rather than throw, when the index is out of range. getSegmentList hands out a fresh
 * copy of the list, so reordering that copy leaves the stored order alone, though the VideoSegment
 * objects themselves are shared. release empties the list but keeps the instance.
 */
package com.dralatec.bf8.videoedit.data;

import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频分段管理
 */
public class SegmentManager {

    private static final String TAG = SegmentManager.class.getSimpleName();

    /**
     * Set to a new list in the constructor and never reassigned, so the null checks below always
     * pass.
     */
    private List<VideoSegment> segments = null;

    private static SegmentManager instance = null;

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
     * 插入一个附加视频
     */
    public void insertSegment(VideoSegment segment, int index) {

        // index may equal size, which appends: with 3 segments, indexes 0 to 3 are accepted and 4
        // is ignored.
        if (segments != null && index >= 0 && index <= segments.size()) {

            Log.i(TAG, "insertSegment: index " + index);
            segments.add(index, segment);
        }
        Log.i(TAG, "insertSegment: " + segments.size() + " " + this);
    }

    public void addSegment(VideoSegment segment) {

        Log.i(TAG, "addSegment: ");
        if (segments != null) {
            segments.add(segment);
        }
    }

    /**
     * 移除附加视频
     */
    public void deleteSegment(int index) {

        Log.i(TAG, "deleteSegment: ");
        if (segments != null && index >= 0 && index < segments.size()) {
            segments.remove(index);
        }
    }

    /**
     * 交换片段
     */
    public boolean swapSegment(int pos1, int pos2) {

        Log.i(TAG, "swapSegment: ");
        boolean result = false;
        if (segments != null) {
            // Equal positions count as a failed swap, so the method returns false for pos1 == pos2
            // even when both are valid.
            if (pos1 != pos2 && pos1 >= 0 && pos1 < getSegmentCount() && pos2 >= 0 && pos2 < getSegmentCount()) {
                Collections.swap(segments, pos1, pos2);
                result = true;
            }
        }
        return result;
    }

    public int getSegmentCount() {

        Log.i(TAG, "getSegmentCount: ");
        return segments == null ? 0 : segments.size();
    }

    public List<VideoSegment> getSegmentList() {

        Log.i(TAG, "getSegmentList: ");
        List<VideoSegment> list = null;
        if (segments != null) {
            list = new ArrayList<>(segments.size());
            list.addAll(segments);
            Log.i(TAG, "getSegmentList: " + list.size() + " " + this);
        }
        return list;
    }

    public void release() {

        Log.i(TAG, "release: ");
        if (segments != null) {
            segments.clear();
        }
    }
}
