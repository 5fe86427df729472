/*
 * Event pairing an int type, whose meaning is set by sender and receiver, with a video id. After
 * construction, only the type can change.
 */
package com.dralatec.bf8.utils;

public class EventVBusMessagePauseAllUpload {

    private int type;
    private long videoId;


    public EventVBusMessagePauseAllUpload(int uploadOrPause, long Id) {
        this.type = uploadOrPause;
        this.videoId = Id;

    }

    public int getType() {
        return type;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setType(int type) {
        this.type = type;
    }


}
