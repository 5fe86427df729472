/*
 * Holds one subtitle with a start and end time, a bitmap file path, screen bounds, two text lines
 * and an int type, and can be passed through a Parcel. The time setters keep start before end,
 * while the other setters store values as given.
 */
package com.dralatec.bf8.videoedit.data.entities;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕数据
 *
 */

public class SubtitleData implements Parcelable {

    private long startTime;
    private long endTime;
    public final String bitmapPath;
    /**
     * Public and mutable. The main constructor stores the RectF it is given, so the caller and
     * this object share it, while the copy constructor makes its own RectF.
     */
    public RectF bounds;

    private String textLineOne;

    private String textLineTwo;

    private int type;

    public SubtitleData(long startTime, long endTime, String bitmapPath, RectF bounds, String textLineOne, String textLineTwo, int type) {

        this.startTime = startTime;
        this.endTime = endTime;
        this.bitmapPath = bitmapPath;
        this.bounds = bounds;
        this.textLineOne = textLineOne;
        this.textLineTwo = textLineTwo;
        this.type = type;
    }

    public SubtitleData(SubtitleData src) {

        startTime = src.startTime;
        endTime = src.endTime;
        bitmapPath = src.bitmapPath;
        // new RectF gives the copy its own bounds, so moving one subtitle's box does not move the
        // source's.
        bounds = new RectF(src.bounds);
        textLineOne = src.textLineOne;
        textLineTwo = src.textLineTwo;
        type = src.type;
    }

    public void setStartTime(long startTime) {
        // Only applied if the new start is before endTime: with end 3000, setStartTime(2999) works
        // and setStartTime(3000) is ignored.
        if (startTime < endTime) {
            this.startTime = startTime;
        }
    }

    public void setEndTime(long endTime) {
        // Same rule from the other side: the new end must be after startTime, or the call is
        // ignored silently.
        if (endTime > startTime) {
            this.endTime = endTime;
        }
    }

    public long getStartTime() {

        return startTime;
    }
    
    public long getEndTime() {

        return endTime;
    }

    public String getTextLineOne() {

        return textLineOne;
    }

    /**
     * Stored as given, with no null check, though equals needs a non-null value on this side.
     */
    public void setTextLineOne(String textLineOne) {

        this.textLineOne = textLineOne;
    }

    public String getTextLineTwo() {

        return textLineTwo;
    }

    public void setTextLineTwo(String textLineTwo) {

        this.textLineTwo = textLineTwo;
    }

    public int getType() {

        return type;
    }

    /**
     * Stored as given; nothing here limits its values.
     */
    public void setType(int type) {

        this.type = type;
    }

    /**
     * Compares every field by value; bitmapPath, bounds and both text lines must be non-null on this
     * side.
     */
    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if (obj instanceof SubtitleData) {

            SubtitleData data = (SubtitleData) obj;

            result = startTime == data.startTime
                    && endTime == data.endTime
                    && bitmapPath.equals(data.bitmapPath)
                    && bounds.equals(data.bounds)
                    && textLineOne.equals(data.textLineOne)
                    && textLineTwo.equals(data.textLineTwo)
                    && type == data.type;
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor. bounds goes through writeParcelable and is read
        // back with RectF's class loader.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.bitmapPath);
        dest.writeParcelable(this.bounds, flags);
        dest.writeString(this.textLineOne);
        dest.writeString(this.textLineTwo);
        dest.writeInt(this.type);
    }

    protected SubtitleData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.bitmapPath = in.readString();
        this.bounds = in.readParcelable(RectF.class.getClassLoader());
        this.textLineOne = in.readString();
        this.textLineTwo = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<SubtitleData> CREATOR = new Creator<SubtitleData>() {
        @Override
        public SubtitleData createFromParcel(Parcel source) {
            return new SubtitleData(source);
        }

        @Override
        public SubtitleData[] newArray(int size) {
            return new SubtitleData[size];
        }
    };
}
