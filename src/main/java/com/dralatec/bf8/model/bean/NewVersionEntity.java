/*
 * needupdate is an int flag rather than a boolean, so callers compare it with 1.
 */
package com.dralatec.bf8.model.bean;

/**
 * Version check answer: needupdate 1 means a newer version at url.
 */
public class NewVersionEntity {

    private int needupdate;
    private String version;
    private String url;

    public int getNeedupdate() {
        return needupdate;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
