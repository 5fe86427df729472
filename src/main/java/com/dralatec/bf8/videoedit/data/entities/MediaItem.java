/*
 * Serializable record of one media file: name, path, duration, type, cover, sort order and a
 * selected flag, all held as public fields, with getters and setters for some of them. Equality
 * ignores selection and display fields and compares only what identifies the file.
 */
package com.dralatec.bf8.videoedit.data.entities;

import java.io.Serializable;

/**
 * 媒体实体类
 *
 */
public class MediaItem implements Serializable {
    /**
     * Fixed so that serialised instances still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = -1307249622002520298L;

    /**
     * 媒体名字
     */
    public String name;
    /**
     * 时长
     */
    public long duration;
    /**
     * 媒体类型
     */
    public int type = 0;
    /**
     * 媒体路径
     */
    public String path;
    /**
     * 是否选择
     */
    public boolean selected;
    /**
     * 封面地址
     */
    public String cover;
    /**
     * 排序
     */
    public int sortOrder;
    public MediaItem() {
    }

    /**
     * Leaves type at 0, selected false, and cover and sortOrder at their defaults.
     */
    public MediaItem(String name, String path, long duration) {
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

    /**
     * Two items match when duration, name and path are equal; type, cover, selected and sortOrder
     * are ignored. name and path must be non-null on this side, since their equals is called
     * directly.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj instanceof MediaItem) {
            MediaItem src = (MediaItem) obj;
            if (duration == src.duration
                    && name.equals(src.name)) {
                // 路径也相同
                result = path.equals(src.path);

            }
        }
        return result;
    }

}
