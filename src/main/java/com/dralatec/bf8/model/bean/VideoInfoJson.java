/*
 * Upload server reply to a video's info, exposing the numeric status, a data string and the errmsg
 * text.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer of the upload server to a video's info.
 */
public class VideoInfoJson {

    private int status;
    private String data;
    private String errmsg;
    private String code;
    private String statusText;

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
