package com.sohu.videoedit.common.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.sohu.videoedit.data.entities.EditParams;

/**
 * A source video file and what was learned about it when it was probed.
 */
public class VideoEntity implements Parcelable {

    public final String path;
    private final EditParams editParams;

    public VideoEntity(String path, EditParams editParams) {
        this.path = path;
        this.editParams = editParams;
    }

    /** The copy shares the same EditParams object. */
    public VideoEntity(VideoEntity that) {
        this.path = that.path;
        this.editParams = that.editParams;
    }

    public EditParams getEditParams() {
        return editParams;
    }

    /** Entities are equal when their paths are; the params are not compared. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoEntity)) {
            return false;
        }
        String other = ((VideoEntity) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeSerializable(editParams);
    }

    protected VideoEntity(Parcel in) {
        this.path = in.readString();
        this.editParams = (EditParams) in.readSerializable();
    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel source) {
            return new VideoEntity(source);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };
}
