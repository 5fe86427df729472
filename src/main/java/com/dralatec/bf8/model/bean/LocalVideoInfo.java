/*
 * Mutable record of one device video, filled through setters and passed between screens as a
 * Serializable extra, so every field must stay serializable; all are strings apart from one
 * boolean.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

/**
 * A video file found on the device; data is its date text, lenrth its duration text.
 */
public class LocalVideoInfo implements Serializable {

    private String path;
    private String thumbPath;
    private String mimeType;
    private String data;
    private String lenrth;
    /**
     * False until setIs4k is called; is4k() is its getter.
     */
    private boolean is4k;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLenrth() {
        return lenrth;
    }

    public void setLenrth(String lenrth) {
        this.lenrth = lenrth;
    }

    public boolean is4k() {
        return is4k;
    }

    public void setIs4k(boolean is4k) {
        this.is4k = is4k;
    }
}
