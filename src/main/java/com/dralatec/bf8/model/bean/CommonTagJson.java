/*
 * Holds an integer status plus two Gson JsonArray fields, statusText and msg, with plain
 * accessors. The getters return the stored arrays themselves, so changes made through them alter
 * this object.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonArray;

public class CommonTagJson {

    private int status;
    private JsonArray statusText;
    private JsonArray msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JsonArray getStatusText() {
        return statusText;
    }

    public void setStatusText(JsonArray statusText) {
        this.statusText = statusText;
    }

    public JsonArray getMsg() {
        return msg;
    }

    public void setMsg(JsonArray msg) {
        this.msg = msg;
    }
}
