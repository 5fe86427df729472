/*
 * Parcelable description of an audio clip: the played range startTime..endTime, the source path,
 * sampleRate, channelCount and a sourceLength value. The setters keep startTime below endTime, and
 * getDuration and containsTime both treat the two ends as inclusive. The copy constructor and the
 * Parcel round trip carry all six fields over unchanged.
 */
package com.sohu.videoedit.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音频截取数据
 */
public class SoundData implements Parcelable {
    /**
     * 音频开始时间
     */
    private long startTime;
    /**
     * 音频结束时间
     */
    private long endTime;
    /**
     * 原始音频uri
     */
    public final String path;
    /**
     * 音频原始长度
     */
    private final long sourceLength;
    /**
     * 采样
     */
    public final int sampleRate;
    /**
     * 声道
     */
    public final int channelCount;

    /**
     * @param startTime     音频开始播放时间
     * @param endTime       音频结束播放时间
     * @param sourceLength  音频原始长度
     * @param sampleRate    音频采样率
     * @param channelCount  音频通道数
     * @param path          音频源文件地址
     */
    public SoundData(long startTime, long endTime, long sourceLength,
                     int sampleRate, int channelCount, String path) {
        this.startTime = startTime;
        this.endTime = endTime;
        // Rounds an odd value down to even, e.g. 1001 becomes 1000. The copy and Parcel
        // constructors skip this step and take the stored value as it is.
        this.sourceLength = sourceLength % 2 == 0 ? sourceLength : sourceLength - 1;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.path = path;
    }

    /**
     * 复制构造函数
     * @param sound         被复制的音频对象
     */
    public SoundData(SoundData sound) {
        this.startTime = sound.startTime;
        this.endTime = sound.endTime;
        this.sourceLength = sound.sourceLength;
        this.sampleRate = sound.sampleRate;
        this.channelCount = sound.channelCount;
        this.path = sound.path;
    }

    public long getDuration() {
        // Counts both ends, e.g. 0..999 gives 1000; VideoSegment.getDuration has no + 1.
        return endTime - getStartTime() + 1;
    }


    /**
     * 设置音频开始时间
     * @param startTimeUs   开始时间
     */
    public void setStartTime(long startTimeUs) {
        // Ignored unless strictly below endTime, so the setters keep startTime < endTime; the main
        // constructor does not check this.
        if (startTimeUs < endTime) {
            startTime = startTimeUs;
        }
    }

    /**
     * 设置音频结束时间
     * @param endTimeUs     结束时间
     */
    public void setEndTime(long endTimeUs) {
        // Ignored unless strictly above startTime. To move 100..200 to 300..400, call
        // setEndTime(400) first and then setStartTime(300); in the other order, setStartTime(300)
        // is rejected because 300 is not below 200.
        if (endTimeUs > startTime) {
            endTime = endTimeUs;
        }
    }

    /**
     * 获取原始音频时长
     * @return              原始音频时长
     */
    public long getSourceLength() {
        return sourceLength;
    }

    /**
     * 获取音频开始时间
     * @return              音频开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取音频结束时间
     * @return              音频结束时间
     */
    public long getEndTime() {
        return endTime;
    }


    /**
     * 时间戳是否包含于音频存在时间范围内
     * @param timestamp     给定的时间戳
     * @return              时间戳是否包含于音频存在时间范围内
     */
    public boolean containsTime(long timestamp) {
        // Both ends are inclusive, matching getDuration: for 0..999, timestamps 0 and 999 are
        // inside and 1000 is not.
        return timestamp >= startTime && timestamp <= endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in SoundData(Parcel); changing one without the
        // other corrupts every field after the change.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.sourceLength);
        dest.writeInt(this.sampleRate);
        dest.writeInt(this.channelCount);
        dest.writeString(this.path);
    }

    protected SoundData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.sourceLength = in.readLong();
        this.sampleRate = in.readInt();
        this.channelCount = in.readInt();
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

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof SoundData) {
            SoundData other = (SoundData) obj;
            // Compares all six fields, both the timing and the source.
            ret = startTime == other.startTime &&
                    endTime == other.endTime &&
                    sourceLength == other.sourceLength &&
                    sampleRate == other.sampleRate &&
                    channelCount == other.channelCount &&
                    path.equals(other.path);
        }
        return ret;
    }
}
