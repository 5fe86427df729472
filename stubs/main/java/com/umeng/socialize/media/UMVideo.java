package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's video, which can't be had here. */
public class UMVideo {

    /**
     * The URL is dropped here, while the SDK's UMVideo keeps it as the video to share.
     */
    public UMVideo(String url) {
    }
}
