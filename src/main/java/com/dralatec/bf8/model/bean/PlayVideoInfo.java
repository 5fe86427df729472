/*
 * Holds one playback address with two integer codes, all with plain accessors; the codes read 0
 * until set, so 0 cannot be told apart from unset.
 */
package com.dralatec.bf8.model.bean;

public class PlayVideoInfo {
    private String playUrl;   //当前视频播放地址
    private int definition;   //视频清晰度
    private int playVideoType; //视频类型

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPlayVideoType() {
        return playVideoType;
    }

    public void setPlayVideoType(int playVideoType) {
        this.playVideoType = playVideoType;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }
}
