package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's video, which can't be had here. */
public class UMVideo {
    private final String url;

    public UMVideo(String url) {
        this.url = url;
    }

    public String toString() {
        return url;
    }
}
