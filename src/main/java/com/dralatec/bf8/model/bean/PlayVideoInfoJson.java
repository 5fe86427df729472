/*
 * Wraps one untyped Gson JsonElement, playinfo, that callers must inspect and convert themselves.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

public class PlayVideoInfoJson {
    private JsonElement playinfo;

    public JsonElement getPlayinfo() {
        return playinfo;
    }

    public void setPlayinfo(JsonElement playinfo) {
        this.playinfo = playinfo;
    }
}
