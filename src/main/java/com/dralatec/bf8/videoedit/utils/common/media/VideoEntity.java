/*
 * Describes one clip of a media file as a path plus a start and end time, and carries it between
 * Android components as a Parcelable along with its format info. The Parcel constructor must read
 * fields in the same order writeToParcel writes them: path, start, end, then the serialized info.
 * Equality uses the path and the time range but not the info.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;

public class VideoEntity implements Parcelable {

	public final String path;
	public final long startTime;
	public final long endTime;
	private final MediaFormatInfo info;

	public VideoEntity(String path, long startTime, long endTime, MediaFormatInfo info) {
		super();
		this.path = path;
		this.startTime = startTime;
		this.endTime = endTime;
		this.info = info;
	}

	public VideoEntity(String path, MediaFormatInfo info) {
		this.path = path;
		this.info = info;
		startTime = 0;
		// The range ends one unit before the duration, so a duration of 10,000,000 gives 0 to
		// 9,999,999; a null info throws here.
		endTime = info.getVideoDurationUs() - 1;
	}

	public VideoEntity(VideoEntity that) {
		this.path = that.path;
		this.startTime = that.startTime;
		this.endTime = that.endTime;
		this.info = that.getInfo();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof VideoEntity) {
			VideoEntity that = (VideoEntity) o;
			// The path must be non-null on this side, and two entities that differ only in info
			// count as equal.
			return this.path.equals(that.path) && this.startTime == that.startTime && this.endTime == that.endTime;
		} else {
			return false;
		}
	}

	public MediaFormatInfo getInfo() {
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.path);
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
		dest.writeSerializable(this.info);
	}

	public static final Parcelable.Creator<VideoEntity> CREATOR = new Parcelable.Creator<VideoEntity>() {
		public VideoEntity createFromParcel(Parcel source) {
			return new VideoEntity(source);
		}

		public VideoEntity[] newArray(int size) {
			return new VideoEntity[size];
		}
	};

	/**
	 * Reads in the same order as writeToParcel; changing one order without the other mixes up the
	 * fields.
	 */
	protected VideoEntity(Parcel in) {
		this.path = in.readString();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.info = (MediaFormatInfo) in.readSerializable();
	}
}
