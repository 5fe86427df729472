/*
 * As with BaseJson, the payload stays a raw JsonElement for the caller to convert once status
 * shows success.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Passport answer: status 200 is success, data holds the result.
 */
public class PassportBaseJson {

    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public JsonElement getData() {
        return data;
    }
}
