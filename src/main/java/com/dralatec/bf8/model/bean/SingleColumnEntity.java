/*
 * Read-only column data: title, description, the numeric fcStatus and the second category code
 * name, the type that a single-column reply's playlist converts to.
 */
package com.dralatec.bf8.model.bean;

/**
 * One column as the column page shows it.
 */
public class SingleColumnEntity {

    private String title;
    private String description;
    private int fcStatus;
    private String secondCateCodeName;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getFcStatus() {
        return fcStatus;
    }

    public String getSecondCateCodeName() {
        return secondCateCodeName;
    }
}
