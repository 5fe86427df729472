/*
 * Carries no payload, unlike BaseJson; what a status value means is up to the caller.
 */
package com.dralatec.bf8.model.bean;

/**
 * Status and status text of a passport answer or of its attachment.
 */
public class AttachmentJson {

    private int status;
    private String statusText;

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }
}
