/*
 * Read-only: values come only from the parsed server list.
 */
package com.dralatec.bf8.model.bean;

/**
 * An activity a video can be published to.
 */
public class ActivityListJson {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
