/*
 * Read-only reply to an update, exposing only the numeric status and its status text.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer to a column or video update.
 */
public class UpdateColumnJson {

    private int status;
    private String statusText;
    private String code;
    private String errmsg;

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }
}
