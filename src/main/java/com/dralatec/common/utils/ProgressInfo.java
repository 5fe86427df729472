/*
 * Holds a timestamp and a progress value, both fixed by the constructor. label has a getter but
 * nothing ever sets it, so it stays null.
 */
package com.dralatec.common.utils;

/**
 * 进度信息保持器
 */
public class ProgressInfo {
    private String label;
    private long timestamp;
    private float progress;


    public ProgressInfo(long timestamp, float progress) {
        this.timestamp = timestamp;
        this.progress = progress;
    }


    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getProgress() {
        return progress;
    }
}
