/*
 * id is text, so callers test it against empty and "0" rather than as a number.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer to adding or editing a column; an empty or "0" id means failure.
 */
public class AddColumnJson {

    private String id;
    private int status;
    private String statusText;

    public String getId() {
        return id;
    }

    public String getStatusText() {
        return statusText;
    }
}
