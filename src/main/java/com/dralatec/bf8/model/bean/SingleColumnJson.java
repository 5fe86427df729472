/*
 * Exposes the status text and the raw playlist element of a single-column reply; the playlist
 * stays unparsed JSON until it is converted separately.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Answer to fetching one column; playlist is a SingleColumnEntity.
 */
public class SingleColumnJson {

    private int status;
    private String statusText;
    private JsonElement playlist;

    public String getStatusText() {
        return statusText;
    }

    public JsonElement getPlaylist() {
        return playlist;
    }
}
