/*
 * code stays text, which keeps any leading zeros of a place code.
 */
package com.dralatec.bf8.model.bean;

/**
 * A place of the location list: its code, level and name.
 */
public class CityCodeJson {

    private String code;
    private int level;
    private String name;

    public String getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
