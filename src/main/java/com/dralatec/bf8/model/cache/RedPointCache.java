package com.dralatec.bf8.model.cache;

/**
 * Which red points to show: new video, new version, new message. All false until set.
 */
public class RedPointCache {

    private boolean video;
    private boolean version;
    private boolean message;

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }
}
