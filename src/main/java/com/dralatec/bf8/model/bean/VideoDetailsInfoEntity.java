/*
 * Read-only details of one video: ids, title, status, cover and play URLs, introduction, level
 * with its name and sub-level, play count, upload time, length, and the titles of the activity,
 * playlist, category and location it belongs to.
 */
package com.dralatec.bf8.model.bean;

/**
 * Details of one video.
 */
public class VideoDetailsInfoEntity {

    /**
     * A long here, while VideoBankListEntity keeps its id as text, so matching a bank entry to its
     * details needs a parse.
     */
    private long id;
    private long uid;
    private String title;
    private int status;
    private String coverNew;
    private String coverUrl;
    private String playUrl;
    private String introduction;
    /**
     * An int here, while VideoBankListEntity holds the level as a String, so code that handles
     * both types has to convert one side.
     */
    private int level;
    private String levelName;
    private int subLevel;
    private int playCount;
    /**
     * A long here, unlike the text uploadTime of VideoBankListEntity, so it can be used as a time
     * without parsing.
     */
    private long uploadTime;
    private long videoLength;
    private String activityTitle;
    private String playListTitle;
    private String categoryName;
    private String location;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getCoverNew() {
        return coverNew;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getIntroduction() {
        return introduction;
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

    public int getPlayCount() {
        return playCount;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getPlayListTitle() {
        return playListTitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getLocation() {
        return location;
    }
}
