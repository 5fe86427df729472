/*
 * Holds a login reply's status and message, and keeps the attachment as a raw Gson JsonElement so
 * it can be converted to whichever type fits.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Login answer whose attachment is read separately.
 */
public class PhoneLoginJson {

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
