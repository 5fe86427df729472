/*
 * Reads only the status field, which is kept as a string rather than a number.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer whose status is text.
 */
public class SpecialJson {

    private String status;

    public String getStatus() {
        return status;
    }
}
