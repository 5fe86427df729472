/*
 * Only the envelope is typed, so one class serves every endpoint, and data waits as a raw
 * JsonElement until the asking task knows its type.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Envelope of most server answers: status 200 means success, statusText tells why otherwise, and
 * data holds the payload, converted later to the type each task asks for.
 */
public class BaseJson {

    private int status;

    private String statusText;

    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public JsonElement getData() {
        return data;
    }
}
