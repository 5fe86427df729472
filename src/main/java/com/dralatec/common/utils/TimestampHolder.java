/*
 * Holds one timestamp set at construction and exposes it through a getter.
 */
package com.dralatec.common.utils;

/**
 * wrapper for timestamp
 */

public class TimestampHolder {
    private long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
