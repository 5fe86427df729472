/*
 * Event object that carries either a text message or a video id paired with a progress value.
 * Fields not set by the chosen constructor keep their defaults of 0 or null.
 */
package com.dralatec.bf8.utils;

public class EventBusMessageFromService {
    private long videoId;
    private float progress;
    private String message;


    public EventBusMessageFromService(String message) {
        this.message = message;
    }

    public EventBusMessageFromService(long videoId,float progress) {
        this.videoId = videoId;
        this.progress = progress;
    }


    public String getMessage() {
        return message;
    }


    public long getVideoId() {
        return videoId;
    }
    public float getProgress() {
        return progress;
    }
}
