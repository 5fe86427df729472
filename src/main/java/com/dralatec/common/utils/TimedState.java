/*
 * Mutable timestamp with an active flag. The constructor takes only the timestamp and starts the
 * state inactive; setters can change either field later.
 */
package com.dralatec.common.utils;

public class TimedState {
    private long timestamp;
    private boolean active;

    public TimedState(long timestamp) {
        this.timestamp = timestamp;
        this.active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
