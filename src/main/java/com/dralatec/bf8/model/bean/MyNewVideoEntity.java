/*
 * Read-only video record from the home list, Serializable so it can travel as an Intent extra.
 * vid, videoLength and upload_time are longs; their units are not fixed here, so callers must
 * agree on them. level and subLevel are ints, and levelName is their text.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

/**
 * A video of the home page list; passed to the video screens as a Serializable extra.
 */
public class MyNewVideoEntity implements Serializable {

    private long vid;
    private String title;
    private String pic;
    private String coverNew;
    private String username;
    private int playCount;
    private long videoLength;
    private long upload_time;
    private int level;
    private String levelName;
    private int subLevel;

    public long getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getCoverNew() {
        return coverNew;
    }

    public String getUsername() {
        return username;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getVideoLength() {
        return videoLength;
    }

    /**
     * The getter keeps the underscore of the field name.
     */
    public long getUpload_time() {
        return upload_time;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getSubLevel() {
        return subLevel;
    }
}
