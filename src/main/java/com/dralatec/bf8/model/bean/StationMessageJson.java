/*
 * Carries the station message reply's numeric status and status text, with the message list left
 * as an unparsed JsonElement to convert after the status is checked.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Station message answer: status 1 is success, data the message list.
 */
public class StationMessageJson {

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
