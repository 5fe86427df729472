/*
 * Values come only from parsing; id is a long, and no field can change afterwards.
 */
package com.dralatec.bf8.model.bean;

/**
 * A column (play list) of the user.
 */
public class ColumnEntity {

    private long id;
    private String title;
    private String description;
    private int cateCode;
    private int fcStatus;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getCateCode() {
        return cateCode;
    }

    public int getFcStatus() {
        return fcStatus;
    }
}
