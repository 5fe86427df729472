/*
 * Mutable holder for one publisher's profile figures: nickname, avatar, level, fan, play and video
 * counts and a ranking, each read and written through its own getter and setter. No method checks
 * or derives anything, so the int counts read 0 and the strings null until a setter runs. toString
 * prints all seven fields in declaration order for logging.
 */
package com.dralatec.bf8.model.bean;

public class PublisherInfoEntity {

    private String nickname;//主播昵称
    private String smallPhoto;//主播头像
    private int level;//主播等级
    private int fansCount;//用户的粉丝数量
    private int playCount;//总播放次数
    private int videoCount;//视频总数量
    /**
     * Plain int like the other counts, so an unset ranking reads 0 and cannot be told apart from a
     * ranking the caller set to 0.
     */
    private int levelCount;//主播排名


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSmallPhoto() {
        return smallPhoto;
    }

    public void setSmallPhoto(String smallPhoto) {
        this.smallPhoto = smallPhoto;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    @Override
    public String toString() {
        // Strings are quoted in the output and null prints as 'null' inside the quotes, e.g.
        // nickname='null' when no nickname was set.
        return "PublisherInfoEntity{" +
                "nickname='" + nickname + '\'' +
                ", smallPhoto='" + smallPhoto + '\'' +
                ", level=" + level +
                ", fansCount=" + fansCount +
                ", playCount=" + playCount +
                ", videoCount=" + videoCount +
                ", levelCount=" + levelCount +
                '}';
    }
}
