/*
 * Read-only video bank entry: the text id, status, title, two cover fields, the level as text with
 * its name, the sub-level, the upload time and the video length.
 */
package com.dralatec.bf8.model.bean;

/**
 * A video of the user's video bank. id and uploadTime (epoch ms) are text holding a number.
 */
public class VideoBankListEntity {

    /**
     * The id is a String here, while VideoDetailsInfoEntity holds its id as a long, so it must be
     * parsed before the two are compared.
     */
    private String id;
    private String vid;
    private int status;
    private String title;
    private String coverNew;
    private String coverUrl;
    /**
     * The level is text here but an int in VideoDetailsInfoEntity, so the two must not be compared
     * directly.
     */
    private String level;
    private String levelName;
    private int subLevel;
    /**
     * Text, not a number: it must be parsed, for example with Long.parseLong, before it is used as
     * a time, and an empty or non-numeric value makes that parse throw NumberFormatException.
     */
    private String uploadTime;
    private long videoLength;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverNew() {
        return coverNew;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getSubLevel() {
        return subLevel;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public long getVideoLength() {
        return videoLength;
    }
}
