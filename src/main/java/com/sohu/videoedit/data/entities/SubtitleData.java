/*
 * Parcelable subtitle: the text, a RectF bounds box, the time range startTime..endTime, a font
 * family, a font path and a color. The setters keep startTime below endTime, and the copy
 * constructor gives the copy its own RectF. writeToParcel and the Parcel constructor move all
 * seven fields in the same order.
 */
package com.sohu.videoedit.data.entities;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕数据
 */
public class SubtitleData implements Parcelable {

    /**
     * Public and mutable. Instances built with the main constructor share whatever RectF they are
     * given; for example, the clipped copies that VideoSegment makes share the source's bounds.
     */
    public RectF bounds;
    public final String text;
    private long startTime;
    private long endTime;
    private String fontFamily;
    private String fontPath;
    private int color;

    /**
     * Stores bounds by reference and does not check that startTime is below endTime.
     */
    public SubtitleData(long startTime, long endTime, String text, RectF bounds,
                        String fontFamily, String fontPath, int color) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
        this.bounds = bounds;
        this.fontFamily = fontFamily;
        this.fontPath = fontPath;
        this.color = color;
    }

    public SubtitleData(SubtitleData subtitle) {
        this.startTime = subtitle.startTime;
        this.endTime = subtitle.endTime;
        this.text = subtitle.text;
        // A new RectF, so moving the copy's box leaves the original in place; the other fields are
        // immutable strings or primitives.
        this.bounds = new RectF(subtitle.bounds);
        this.fontFamily = subtitle.fontFamily;
        this.fontPath = subtitle.fontPath;
        this.color = subtitle.color;
    }

    public void setStartTime(long startTimeUs) {
        // Ignored unless strictly below endTime. To move a subtitle later, past its current end,
        // call setEndTime first.
        if (startTimeUs < endTime) {
            startTime = startTimeUs;
        }
    }

    public void setEndTime(long endTimeUs) {
        // Ignored unless strictly above startTime.
        if (endTimeUs > startTime) {
            endTime = endTimeUs;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.text);
        // bounds is written as a Parcelable and read back with RectF's class loader, so the
        // reading side gets its own RectF.
        dest.writeParcelable(this.bounds, flags);
        dest.writeString(this.fontFamily);
        dest.writeString(this.fontPath);
        dest.writeInt(this.color);
    }

    protected SubtitleData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.text = in.readString();
        this.bounds = in.readParcelable(RectF.class.getClassLoader());
        this.fontFamily = in.readString();
        this.fontPath = in.readString();
        this.color = in.readInt();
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

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof SubtitleData) {
            SubtitleData other = (SubtitleData) obj;
            // All seven fields take part, including the bounds box and both font fields.
            ret = startTime == other.startTime &&
                    endTime == other.endTime &&
                    text.equals(other.text) &&
                    bounds.equals(other.bounds) &&
                    fontFamily.equals(other.fontFamily) &&
                    fontPath.equals(other.fontPath) &&
                    color == other.color;
        }
        return ret;
    }
}
