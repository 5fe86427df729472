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
    public final String text;
    /**
     * bounds is public and mutable, so any holder of the same RectF sees edits made through it.
     */
    public RectF bounds;

    private String fontPath;

    private String fontName;

    private int textColor;

    /**
     * bounds is stored as given, not copied, so the caller and this subtitle share one RectF.
     */
    public SubtitleData(long startTime, long endTime, String text, RectF bounds, String fontPath, String fontName, int textColor) {

        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
        this.bounds = bounds;
        this.fontPath = fontPath;
        this.fontName = fontName;
        this.textColor = textColor;
    }

    public SubtitleData(SubtitleData src) {

        startTime = src.startTime;
        endTime = src.endTime;
        text = src.text;
        // A new RectF here gives the copy its own bounds, so moving one subtitle leaves the source
        // in place.
        bounds = new RectF(src.bounds);
        fontPath = src.fontPath;
        fontName = src.fontName;
        textColor = src.textColor;
    }

    /**
     * A start at or after the current end is ignored; to move the range later, set the end first.
     */
    public void setStartTime(long startTime) {
        if (startTime < endTime) {
            this.startTime = startTime;
        }
    }

    /**
     * An end at or before the current start is ignored; to move the range earlier, set the start
     * first.
     */
    public void setEndTime(long endTime) {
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

    public String getFontPath() {

        return fontPath;
    }

    public void setFontPath(String fontPath) {

        this.fontPath = fontPath;
    }

    public String getFontName() {

        return fontName;
    }

    public void setFontName(String fontName) {

        this.fontName = fontName;
    }

    public int getTextColor() {

        return textColor;
    }

    public void setTextColor(int textColor) {

        this.textColor = textColor;
    }

    /**
     * Compares every field by value; text, bounds and both font fields must be non-null on this
     * side.
     */
    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if (obj instanceof SubtitleData) {

            SubtitleData data = (SubtitleData) obj;

            result = startTime == data.startTime
                    && endTime == data.endTime
                    && text.equals(data.text)
                    && bounds.equals(data.bounds)
                    && fontPath.equals(data.fontPath)
                    && fontName.equals(data.fontName)
                    && textColor == data.textColor;
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor below; bounds goes in as a Parcelable and
        // is read back with readParcelable at the same position.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.text);
        dest.writeParcelable(this.bounds, flags);
        dest.writeString(this.fontPath);
        dest.writeString(this.fontName);
        dest.writeInt(this.textColor);
    }

    protected SubtitleData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.text = in.readString();
        this.bounds = in.readParcelable(RectF.class.getClassLoader());
        this.fontPath = in.readString();
        this.fontName = in.readString();
        this.textColor = in.readInt();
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
