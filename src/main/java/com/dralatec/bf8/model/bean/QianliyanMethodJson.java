/*
 * Keeps the status and status text of the app config reply, leaving data as an unparsed
 * JsonElement so it can be converted to its own type separately.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Envelope of the app config answer; data is a QianliyanMethodData.
 */
public class QianliyanMethodJson {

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
