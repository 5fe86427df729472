/*
 * Cover upload reply with two getters: the numeric status and the url of the returned picture.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer to a cover upload: status and the picture url.
 */
public class VideoImageJson {

    private int status;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
