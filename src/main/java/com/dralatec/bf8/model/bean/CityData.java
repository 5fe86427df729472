/*
 * Serializable, so it can be put in an Intent extra or in a serialized list; both values are plain
 * strings.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

/**
 * A city of a province in the bank card province list.
 */
public class CityData implements Serializable {

    private String cityName;
    private String cityCode;

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }
}
