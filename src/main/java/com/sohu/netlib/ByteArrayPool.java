package com.sohu.netlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * ByteArrayPool is a helper class that provides reusable byte arrays, so that buffers
 * need not be allocated anew for every use.
 */
public class ByteArrayPool {

    /** The buffer pool, arranged both by last use and by buffer size. */
    private List<byte[]> insertionOrder = new LinkedList<byte[]>();
    /**
     * Both lists hold the same arrays: insertionOrder chooses what to evict, and sortedBySize
     * serves best-fit lookups. Every add or remove must touch both.
     */
    private List<byte[]> sortedBySize = new ArrayList<byte[]>(64);

    /**
     * Total length of pooled buffers, brought back to at most maxBytes by every returnBuffer.
     */
    private int currentBytes = 0;


    /** The buffer comparator, used to sort the buffers by byte size. */
    protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] objectLeft, byte[] objectRight) {
            return compareSize(objectLeft, objectRight);
        }

        public int compareSize(byte[] bufferLeft, byte[] bufferRight){
            // Lengths are non-negative, so the subtraction cannot overflow.
            return bufferLeft.length - bufferRight.length;
        }
    };

    /**
     * The max byte size of buffers that this pool will hold on to.
     */
    private final int maxBytes;

    /**
     * @param maxBytes The max byte size of buffers that this pool will hold on to.
     */
    public ByteArrayPool(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    /**
     * Retrieves a buffer from the pool that is at least len bytes.
     */
    public synchronized byte[] getBuffer(int len) {
        byte[] buf = null;
        // The list is in ascending size order, so the first match is the smallest buffer of at
        // least len. On a miss, a new array of exactly len is made and not counted.
        for (int i = 0; i < sortedBySize.size(); i++) {
            buf = sortedBySize.get(i);
            if (buf.length >= len) {
                currentBytes -= buf.length;
                sortedBySize.remove(i);
                insertionOrder.remove(buf);
                return buf;
            }
        }
        buf = new byte[len];
        return buf;
    }

    /** Returns a buffer to the pool. */
    public synchronized void returnBuffer(byte[] buf) {
        // Null and buffers longer than maxBytes are dropped, so a single oversize buffer never
        // empties the pool through eviction.
        if (buf == null || buf.length > maxBytes) {
            return;
        }
        insertionOrder.add(buf);

        // A negative result encodes the insertion point. Inserting there, or at any equal-size
        // match, keeps the list sorted.
        int pos = Collections.binarySearch(sortedBySize, buf, SIZE_COMPARATOR);
        if (pos < 0) {
            pos = -pos - 1;
        }
        sortedBySize.add(pos, buf);
        currentBytes += buf.length;
        evict();
    }

    /** Evicts buffers from the pool until we are under maxBytes. */
    private synchronized void evict() {
        while (currentBytes > maxBytes) {
            // Evicts the earliest returned buffers first. remove(Object) finds the same array,
            // since arrays compare by identity.
            byte[] buf = insertionOrder.remove(0);
            sortedBySize.remove(buf);
            currentBytes -= buf.length;
        }
    }


}
