/*
 * Holds three boolean flags, video, version and message, each with an is-getter and a setter.
 */
package com.dralatec.bf8.model.bean;

public class HasUpdateEntity {


    /**
     * version : true
     * message : true
     */

    private boolean video;
    /**
     * Primitive booleans default to false, so a flag that is never set reads the same as one set
     * to false.
     */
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
