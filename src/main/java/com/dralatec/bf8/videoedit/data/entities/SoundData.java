/*
 * Describes one audio clip placed on a time range, with its byte length, sample rate, channel
 * count and file path, and can be passed through a Parcel. Start and end are inclusive, and the
 * setters only move an edge when the range stays non-empty.
 */
package com.dralatec.bf8.videoedit.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音频片段数据
 *
 */

public class SoundData implements Parcelable {

    private long startTime;
    private long endTime;

    // 长度，单位：字节
    private final long length;
    public final int sampleRate;
    public final int channels;

    public final String path;

    public SoundData(long startTime, long endTime, long length, int sampleRate, int channels, String path) {

        this.startTime = startTime;
        this.endTime = endTime;
        // An odd length is rounded down to even, e.g. 1001 becomes 1000; the copy and Parcel
        // constructors take the stored length as is.
        this.length = length % 2 != 0 ? length - 1 : length;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.path = path;
    }

    public SoundData(SoundData src) {

        startTime = src.startTime;
        endTime = src.endTime;
        length = src.length;
        sampleRate = src.sampleRate;
        channels = src.channels;
        path = src.path;
    }

    public long getDuration() {

        // Inclusive count: start 0 and end 999 give 1000.
        return endTime - getStartTime() + 1;
    }

    public void setStartTime(long startTime) {
        // Ignored unless the new start stays before endTime: with end 5000, any start of 5000 or
        // more is rejected.
        if (startTime < endTime) {
            this.startTime = startTime;
        }
    }

    public void setEndTime(long endTime) {
        if (endTime > startTime) {
            this.endTime = endTime;
        }
    }

    public long getLength() {
        return length;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean containsTime(long time) {

        return time >= startTime && time <= endTime;
    }

    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if (obj instanceof SoundData) {

            SoundData data = (SoundData) obj;

            // path must be non-null on this side, since its equals is called directly.
            result = startTime == data.startTime
                    && endTime == data.endTime
                    && length == data.length
                    && sampleRate == data.sampleRate
                    && channels == data.channels
                    && path.equals(data.path);
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below, which reads the fields back in
        // the same order.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.length);
        dest.writeInt(this.sampleRate);
        dest.writeInt(this.channels);
        dest.writeString(this.path);
    }

    protected SoundData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.length = in.readLong();
        this.sampleRate = in.readInt();
        this.channels = in.readInt();
        this.path = in.readString();
    }

    public static final Creator<SoundData> CREATOR = new Creator<SoundData>() {
        @Override
        public SoundData createFromParcel(Parcel source) {
            return new SoundData(source);
        }

        @Override
        public SoundData[] newArray(int size) {
            return new SoundData[size];
        }
    };

}
