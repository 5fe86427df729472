/*
 * Serializable holder for editing and encoding settings: an enabled flag, scale mode and quality,
 * a read offset and current timestamp in microseconds, and the output width, height, profile,
 * rotation, frame rate, bitrate, key-frame interval and color format. Every field has a plain
 * getter and setter. Nothing here checks the values or relates them to each other.
 */
package com.sohu.videoedit.data.entities;

import java.io.Serializable;

/**
 * 剪辑参数
 */

public class EditParams implements Serializable {
    private boolean enabled = false;   //是否开启编辑模式
    private int mode = 0;              //缩放模式
    private int quality = 0;           //编码质量
    private long offsetUs;             //偏差读取位置
    private long timestampUs;          //当前读取时间戳
    /**
     * Width, height and the fields below stay 0 until set; the setters accept any int, including 0
     * or negative values.
     */
    private int width;
    private int height;
    private int profile;
    private int rotation;
    private int frameRate;
    private int bitrate;
    private int keyFrameInterval;
    private int colorFormat;

    /**
     * Leaves every field at its default (enabled false, all numbers 0), so callers must set each
     * value they rely on.
     */
    public EditParams() {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public long getOffsetUs() {
        return offsetUs;
    }

    /**
     * Stored as given; nothing here compares it with timestampUs.
     */
    public void setOffsetUs(long offsetUs) {
        this.offsetUs = offsetUs;
    }

    public long getTimestampUs() {
        return timestampUs;
    }

    public void setTimestampUs(long timestampUs) {
        this.timestampUs = timestampUs;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }
}
