/*
 * Holds two video records side by side in one object, a left set and a right set of eleven
 * matching fields each, with plain getters and setters. Any half that is never set keeps Java
 * defaults, 0 for numbers and null for strings, so a caller cannot tell an unset vid from a vid of
 * 0 or a missing title from a null one.
 */
package com.dralatec.bf8.model.bean;

public class MyVideoEntity {

    /**
     * Left record: level, level name, sub-level, id, title, picture, play count, length, cover,
     * user name and upload time; each has a mirror in the right record below.
     */
    private int level_left;
    private String levelName_left;
    private int subLevel_left;
    /**
     * Kept as long, unlike the int level and play-count fields.
     */
    private long vid_left;
    private String title_left;
    private String pic_left;
    private int playCount_left;
    private long videoLength_left;
    private String coverNew_left;
    private String username_left;
    /**
     * Stored as a raw long; the unit is not fixed here.
     */
    private long upload_time_left;

    /**
     * Right record, field for field the same as the left one; a change to one side usually needs
     * the same change on the other.
     */
    private int level_right;
    private String levelName_right;
    private int subLevel_right;
    private long vid_right;
    private String title_right;
    private String pic_right;
    private int playCount_right;
    private long videoLength_right;
    private String coverNew_right;
    private String username_right;
    private long upload_time_right;

    /**
     * Accessors are not grouped by side or field, so search by the _left or _right suffix when
     * editing.
     */
    public String getLevelName_left() {
        return levelName_left;
    }

    public String getLevelName_right() {
        return levelName_right;
    }

    public void setLevelName_left(String levelName_left) {
        this.levelName_left = levelName_left;
    }

    public void setLevelName_right(String levelName_right) {
        this.levelName_right = levelName_right;
    }

    public void setSubLevel_left(int subLevel_left) {
        this.subLevel_left = subLevel_left;
    }

    public void setSubLevel_right(int subLevel_right) {
        this.subLevel_right = subLevel_right;
    }

    public int getSubLevel_left() {
        return subLevel_left;
    }

    public int getSubLevel_right() {
        return subLevel_right;
    }

    public long getVid_left() {
        return vid_left;
    }

    public String getTitle_left() {
        return title_left;
    }

    public String getPic_left() {
        return pic_left;
    }

    public int getLevel_left() {
        return level_left;
    }

    public int getPlayCount_left() {
        return playCount_left;
    }

    public long getUpload_time_left() {
        return upload_time_left;
    }

    public long getVideoLength_left() {
        return videoLength_left;
    }

    public String getCoverNew_left() {
        return coverNew_left;
    }

    public String getUsername_left() {
        return username_left;
    }

    public long getVid_right() {
        return vid_right;
    }

    public String getTitle_right() {
        return title_right;
    }

    public String getPic_right() {
        return pic_right;
    }

    public int getLevel_right() {
        return level_right;
    }

    public int getPlayCount_right() {
        return playCount_right;
    }

    public long getUpload_time_right() {
        return upload_time_right;
    }

    public long getVideoLength_right() {
        return videoLength_right;
    }

    public String getCoverNew_right() {
        return coverNew_right;
    }

    public String getUsername_right() {
        return username_right;
    }

    public void setVid_left(long vid_left) {
        this.vid_left = vid_left;
    }

    public void setTitle_left(String title_left) {
        this.title_left = title_left;
    }

    public void setPic_left(String pic_left) {
        this.pic_left = pic_left;
    }

    public void setLevel_left(int level_left) {
        this.level_left = level_left;
    }

    public void setPlayCount_left(int playCount_left) {
        this.playCount_left = playCount_left;
    }

    public void setUpload_time_left(long upload_time_left) {
        this.upload_time_left = upload_time_left;
    }

    public void setVideoLength_left(long videoLength_left) {
        this.videoLength_left = videoLength_left;
    }

    public void setCoverNew_left(String coverNew_left) {
        this.coverNew_left = coverNew_left;
    }

    public void setUsername_left(String username_left) {
        this.username_left = username_left;
    }

    public void setVid_right(long vid_right) {
        this.vid_right = vid_right;
    }

    public void setTitle_right(String title_right) {
        this.title_right = title_right;
    }

    public void setPic_right(String pic_right) {
        this.pic_right = pic_right;
    }

    public void setLevel_right(int level_right) {
        this.level_right = level_right;
    }

    public void setPlayCount_right(int playCount_right) {
        this.playCount_right = playCount_right;
    }

    public void setUpload_time_right(long upload_time_right) {
        this.upload_time_right = upload_time_right;
    }

    public void setVideoLength_right(long videoLength_right) {
        this.videoLength_right = videoLength_right;
    }

    public void setCoverNew_right(String coverNew_right) {
        this.coverNew_right = coverNew_right;
    }

    public void setUsername_right(String username_right) {
        this.username_right = username_right;
    }

}
