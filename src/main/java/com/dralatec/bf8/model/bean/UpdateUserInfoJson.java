/*
 * User info update reply: status, message and an attachment that is already typed as
 * AttachmentJson rather than left as raw JSON.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer to a user info update.
 */
public class UpdateUserInfoJson {

    private int status;
    private String message;
    private AttachmentJson attachment;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public AttachmentJson getAttachment() {
        return attachment;
    }
}
