/*
 * Plain holder for properties read from a media file: video size, durations, bit rate, both
 * rotations, track count and indexes, and audio channel count and sample rate. Each field has a
 * getter and a setter that stores the value as given, with no range or consistency check. The
 * class implements Serializable, so a filled instance can travel as a single object.
 */
package com.dralatec.bf8.videoedit.data.entities;

import java.io.Serializable;

public class MediaFormatInfo implements Serializable {

    /**
     * A new instance has no audio, and every number is 0 until set.
     */
    private boolean hasAudio = false;
    private int trackRotation = 0;      // 视频轨道的旋转角度
    private int containerRotation = 0;  // 文件的旋转角度
    private long videoDurationUs;       // 视频时长
    private long audioDurationUs;       // 音频时长
    private int trackCount;             // 轨道数
    private int videoTrackIndex;        // 视频轨道序号
    /**
     * Stays 0 when no audio is set, and 0 is also a valid track index, so check hasAudio before
     * using it.
     */
    private int audioTrackIndex;        // 音频轨道序号
    private int videoWidth;             // 视频宽
    private int videoHeight;            // 视频高
    private int averageBitRate;         // 码率
    private int audioChannelCount;      // 音频通道数
    private int audioSampleRate;        // 音频采样率

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    /**
     * Track and container rotation are kept apart; nothing here adds them or chooses between them.
     */
    public int getContainerRotation() {
        return containerRotation;
    }

    public void setContainerRotation(int containerRotation) {
        this.containerRotation = containerRotation;
    }

    public int getTrackRotation() {
        return trackRotation;
    }

    /**
     * Any int is kept as is, e.g. 90, 270 or -90; no normalising to a 0 to 359 range happens here.
     */
    public void setTrackRotation(int trackRotation) {
        this.trackRotation = trackRotation;
    }

    public long getVideoDurationUs() {
        return videoDurationUs;
    }

    public void setVideoDurationUs(long videoDurationUs) {
        this.videoDurationUs = videoDurationUs;
    }

    public long getAudioDurationUs() {
        return audioDurationUs;
    }

    public void setAudioDurationUs(long audioDurationUs) {
        this.audioDurationUs = audioDurationUs;
    }

    public int getTrackCount() {
        return trackCount;
    }

    /**
     * Not checked against the two track indexes, so an index can be set at or above this count.
     */
    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public int getVideoTrackIndex() {
        return videoTrackIndex;
    }

    public void setVideoTrackIndex(int videoTrackIndex) {
        this.videoTrackIndex = videoTrackIndex;
    }

    public int getAudioTrackIndex() {
        return audioTrackIndex;
    }

    public void setAudioTrackIndex(int audioTrackIndex) {
        this.audioTrackIndex = audioTrackIndex;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getAverageBitRate() {
        return averageBitRate;
    }

    public void setAverageBitRate(int averageBitRate) {
        this.averageBitRate = averageBitRate;
    }

    public int getAudioChannelCount() {
        return audioChannelCount;
    }

    public void setAudioChannelCount(int audioChannelCount) {
        this.audioChannelCount = audioChannelCount;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }
}
