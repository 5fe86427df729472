/*
 * Buffers codec output by copying each enqueued buffer into a CodecBuffer and keeping the list
 * sorted by presentation time. The first and last timestamps can then be read back without
 * scanning. enqueue re-sorts the whole list after every append and refreshes count, firstTimeUs
 * and lastTimeUs; clear3 resets all of them. Both timestamps are -1 while the queue is empty.
 */
package com.sohu.videoedit.data.entities;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * 编解码队列， 用于缓冲解码器buffer
 */
@TargetApi(16)
public class CodecBufferQueue {

    /**
     * -1 marks an empty queue; lastTimeUs follows the same rule.
     */
    private long firstTimeUs;
    private long lastTimeUs;
    private List<CodecBuffer> buffers;
    private PresentationTimeComparator comparator;
    private int count;

    public CodecBufferQueue() {
        firstTimeUs = -1;
        lastTimeUs = -1;
        count = 0;
        buffers = new ArrayList<>();
        comparator = new PresentationTimeComparator();
    }

    /**
     * 缓冲buffer
     *
     * @param info    buffer 信息
     * @param buffer  具体buffer数据
     */
    public void enqueue(MediaCodec.BufferInfo info, ByteBuffer buffer) {

        CodecBuffer data = new CodecBuffer(buffer, info);
        buffers.add(data);
        count = buffers.size();
        // Sorting after every add keeps the list ascending even when buffers arrive out of order,
        // e.g. enqueuing 3000, 1000, 2000 gives 1000, 2000, 3000. Buffers with equal timestamps
        // keep their arrival order because Collections.sort is stable.
        Collections.sort(buffers, comparator);

        if (count > 0) {
            firstTimeUs = buffers.get(0).info.presentationTimeUs;
            lastTimeUs = buffers.get(count - 1).info.presentationTimeUs;
        }
    }

    /**
     * 获取缓冲中的第一个时间戳
     * @return 缓冲中的第一个时间戳
     */
    public long getFirstTimeUs() {
        return firstTimeUs;
    }

    /**
     * 获取缓冲中的最后一个时间戳
     * @return 缓冲中的最后一个时间戳
     */
    public long getLastTimeUs() {
        return lastTimeUs;
    }

    /**
     * 获取缓冲区buffer数据条数
     * @return 缓冲区buffer数据条数
     */
    public int size() {
        return count;
    }

    /**
     * 获取缓冲数据
     * @return 缓冲数据
     */
    public List<CodecBuffer> getBuffers() {
        // Returns the live list, not a copy. size() is updated only by enqueue and clear3.
        return buffers;
    }

    /**
     * 清空buffer
     */
    public void clear3() {
        ListIterator<CodecBuffer> it = buffers.listIterator();
        while (it.hasNext()){
            ((Buffer) it.next().data).clear();
            it.remove();
        }
        buffers.clear();
        count = 0;
        firstTimeUs = -1;
        lastTimeUs = -1;
    }


    private class PresentationTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTimes((CodecBuffer) o1, (CodecBuffer) o2);
        }

        public int compareTimes(CodecBuffer arg0, CodecBuffer arg1) {
            //升序排列
            long a = arg0.info.presentationTimeUs;
            long b = arg1.info.presentationTimeUs;
            // Compares the values rather than subtracting them, so long timestamps that are far
            // apart cannot overflow the int result.
            return (a > b ? 1 : (a == b ? 0 : -1));
        }
    }
}
