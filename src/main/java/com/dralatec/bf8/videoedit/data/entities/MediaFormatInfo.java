package com.dralatec.bf8.videoedit.data.entities;

import java.io.Serializable;

/**
 * Holder of one track's format values; no setter checks its input. With no declared
 * serialVersionUID, the serialized id is derived from the class shape and changes when fields
 * change.
 */
public class MediaFormatInfo implements Serializable {

    /**
     * A new instance is disabled, with track 0, codec type 0 and every other number 0 until set.
     */
    private boolean enabled = false;
    private int trackIndex = 0; // 轨道序号
    private int codecType = 0;  // 轨道类型
    private long bitRate;       // 码率
    private long durationUs;    // 时长
    private int width;          // 视频宽
    private int channels;       // 音频通道数
    private int frameRate;      // 帧率
    private int height;         // 视频高
    private int rotation;       // 旋转角度
    private int colorFormat;    // 视频颜色格式
    private int sampleRate;     // 音频采样率
    private int profile;        // 编码 profile

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCodecType() {
        return codecType;
    }

    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public long getBitRate() {
        return bitRate;
    }

    public void setBitRate(long bitRate) {
        this.bitRate = bitRate;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }
}
