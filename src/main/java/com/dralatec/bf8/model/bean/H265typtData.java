/*
 * Holds two integer values, value and value265, with plain accessors; both read 0 until set.
 */
package com.dralatec.bf8.model.bean;

public class H265typtData {

    private int value;
    private int value265;

    public int getValue() {
        return value;
    }

    public int getValue265() {
        return value265;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValue265(int value265) {
        this.value265 = value265;
    }
}
