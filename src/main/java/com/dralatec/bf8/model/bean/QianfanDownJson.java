/*
 * Keeps the status and status text of the download-app reply, leaving data as an unparsed
 * JsonElement so it can be converted to its own type separately.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Envelope of the download-app answer; data is a QianfanDownData.
 */
public class QianfanDownJson {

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
