/*
 * Mutable event carrying an id and an uploading flag. The constructor always sets the flag to
 * false, so a sender wanting true must call setUploading afterwards.
 */
package com.dralatec.bf8.utils;

public class EventBusMessageToService {


    private long id;
    private boolean isUploading;


    public EventBusMessageToService(long id) {
        this.id = id;
        this.isUploading = false;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
