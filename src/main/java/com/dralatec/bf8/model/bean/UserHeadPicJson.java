/*
 * Head picture upload reply: numeric status, status text and the smallPhoto string of the stored
 * picture.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer to a head picture upload.
 */
public class UserHeadPicJson {

    private int status;
    private String statusText;
    private String smallPhoto;

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getSmallPhoto() {
        return smallPhoto;
    }
}
