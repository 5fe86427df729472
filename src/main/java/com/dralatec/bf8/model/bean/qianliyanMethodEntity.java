/*
 * Holds a value string and a str string; QianliyanMethodData uses this type for each of its four
 * sections.
 */
package com.dralatec.bf8.model.bean;

public class qianliyanMethodEntity {

    private String value;
    private String str;

    public String getValue() {
        return value;
    }

    public String getStr() {
        return str;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
