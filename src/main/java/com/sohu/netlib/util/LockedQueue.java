/*
 * Hands items from producers to consumers in first-in, first-out order. offer appends under the
 * lock and wakes one waiting taker, and pollWithTimeout waits on the same condition until an item
 * arrives or the time runs out. Because null items are refused, a null from pollWithTimeout always
 * means that nothing was taken.
 */
package com.sohu.netlib.util;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An unbounded FIFO queue guarded by one lock; takers wait on it with a timeout.
 */
public class LockedQueue<T> {

    private final LinkedList<T> items = new LinkedList<T>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    /** Returns false only for null. */
    public boolean offer(T item) {
        if (item == null) {
            return false;
        }
        lock.lock();
        try {
            items.addLast(item);
            // One signal per item is enough, since each item can satisfy only one taker.
            notEmpty.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    /** The head of the queue, or null when none came within the timeout or on interrupt. */
    public T pollWithTimeout(long timeout, TimeUnit unit) {
        long nanos = unit.toNanos(timeout);
        lock.lock();
        try {
            // The loop rechecks emptiness after every wake, so a spurious wake-up, or another
            // taker getting the item first, sends the thread back to wait for the remaining time.
            // On an empty queue, a timeout of zero or less returns null at once.
            while (items.isEmpty()) {
                if (nanos <= 0) {
                    return null;
                }
                nanos = notEmpty.awaitNanos(nanos);
            }
            return items.removeFirst();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that awaitNanos cleared, so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            lock.unlock();
        }
    }

    public boolean isEmpty() {
        lock.lock();
        try {
            return items.isEmpty();
        } finally {
            lock.unlock();
        }
    }
}
