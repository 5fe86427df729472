/*
 * Serializable description of a media item: name, storage path, duration, type, label, sort order
 * and a selected flag, all as public fields with some accessors. Equality and hashing depend only
 * on duration, name and path.
 */
package com.sohu.videoedit.data.entities;

import java.io.Serializable;

/**
 * 资源信息
 */
public class ResourceInfo implements Serializable {
    /**
     * Declared explicitly so the serialization id does not change when the class is recompiled.
     */
    private static final long serialVersionUID = -1307249622002520298L;
    /**视频、音频、图片名称*/
    public String name;
    /**视频、音频、图片存储地址*/
    public String path;
    /**视频、音频、图片时长*/
    public long duration;
    /**视频、音频、文件类型*/
    public int type;
    /**视频、音频、文件标签*/
    public String label;
    /**排序*/
    public int sortOrder = 0;
    /** 是否被选中*/
    public boolean selected;

    public ResourceInfo() {
    }

    /**
     * Leaves type and label at their defaults, sortOrder at 0 and selected at false.
     */
    public ResourceInfo(String name, String path, long duration) {
        this.name = name;
        this.duration = duration;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (this == obj) {
            ret = true;
        } else if (obj instanceof ResourceInfo) {
            ResourceInfo other = (ResourceInfo) obj;
            // type, label, sortOrder and selected are ignored, so two items that differ only in
            // selection compare equal.
            ret = this.duration == other.duration &&
                    this.name.equals(other.name) &&
                    this.path.equals(other.path);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit duration into an int, then mixes in name and path, counting null as 0;
        // e.g. duration 5 with null name and path gives 5, then 155, then 4805.
        int result = (int) (duration ^ (duration >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }
}
