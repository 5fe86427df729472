/*
 * Collects copied codec buffers in presentation-time order and tracks the earliest and latest
 * timestamps. Each add wraps the data in a CodecBuffer, appends it and re-sorts the whole list, so
 * arrival order does not matter: adding timestamps 300, 100, 200 gives the order 100, 200, 300,
 * with first 100 and last 300. clear drops every buffer and resets the count and both times.
 */
package com.dralatec.bf8.videoedit.data.entities;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

@TargetApi(16)
public class CodecBufferQueue {

    /**
     * -1 means the queue is empty; add and clear keep both times in step with the list.
     */
    private long firstTimeUs = -1;
    private long lastTimeUs = -1;
    private int count = 0;
    private List<CodecBuffer> buffers = null;
    private PtsComparator comparator = null;

    public CodecBufferQueue() {

        firstTimeUs = -1;
        lastTimeUs = -1;
        buffers = new ArrayList<>();
        comparator = new PtsComparator();
    }

    public void add(MediaCodec.BufferInfo info, ByteBuffer data) {

        CodecBuffer codecBuffer = new CodecBuffer(data, info);
        buffers.add(codecBuffer);
        count = buffers.size();
        // Collections.sort is stable, so buffers with equal timestamps keep their arrival order.
        Collections.sort(buffers, comparator);

        if (count > 0) {
            firstTimeUs = buffers.get(0).info.presentationTimeUs;
            lastTimeUs = buffers.get(count - 1).info.presentationTimeUs;
        }
    }

    public long getFirstTimeUs() {
        return firstTimeUs;
    }

    public long getLastTimeUs() {
        return lastTimeUs;
    }

    public int size() {
        return count;
    }

    /**
     * Returns the live list, not a copy; adding or removing through it outside add and clear
     * leaves count and the cached times out of step.
     */
    public List<CodecBuffer> getBuffers() {
        return buffers;
    }

    /**
     * 清空缓存的帧
     */
    public void clear() {
        ListIterator<CodecBuffer> iterator = buffers.listIterator();
        while (iterator.hasNext()) {
            CodecBuffer item = iterator.next();
            ((Buffer) item.data).clear();
            iterator.remove();
        }
        buffers.clear();
        count = 0;
        firstTimeUs = -1;
        lastTimeUs = -1;
    }

    private class PtsComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return comparePts((CodecBuffer) o1, ((CodecBuffer) o2));
        }

        public int comparePts(CodecBuffer b1, CodecBuffer b2) {

            long pts1 = b1.info.presentationTimeUs;
            long pts2 = b2.info.presentationTimeUs;

            return pts1 > pts2 ? 1 : (pts1 == pts2 ? 0 : -1);
        }
    }

}
