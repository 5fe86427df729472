/*
 * attachment is kept raw so the caller can convert it after looking at status.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Passport answer whose attachment is read separately.
 */
public class BindJson {

    private int status;
    private String message;
    private JsonElement attachment;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getAttachment() {
        return attachment;
    }
}
