/*
 * Holds two playback URLs, playUrl_h265 and playUrl_h264, plus integer definition and binary
 * values, with plain accessors. Either URL may be null when only one was set, so callers choose
 * between them by checking both.
 */
package com.dralatec.bf8.model.bean;

public class PlayVideoInfoNew {
    private String playUrl_h265;
    private String playUrl_h264;
    private int definition;
    /**
     * Read as a plain int; it reads 0 until set.
     */
    private int binary;

    public String getPlayUrl_h265() {
        return playUrl_h265;
    }

    public void setPlayUrl_h265(String playUrl_h265) {
        this.playUrl_h265 = playUrl_h265;
    }

    public String getPlayUrl_h264() {
        return playUrl_h264;
    }

    public void setPlayUrl_h264(String playUrl_h264) {
        this.playUrl_h264 = playUrl_h264;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public int getBinary() {
        return binary;
    }

    public void setBinary(int binary) {
        this.binary = binary;
    }
}
