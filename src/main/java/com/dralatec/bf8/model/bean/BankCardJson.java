/*
 * name, phone and bankList stay raw JsonElements so any JSON shape can be read; type is an
 * Integer, so an absent value stays null instead of 0.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Bank card answer, sent with no envelope. Callers re-parse name, phone, type and bankList from
 * their text.
 */
public class BankCardJson {

    private int status;
    private String result;
    private JsonElement phone;
    private JsonElement name;
    private Integer type;
    private JsonElement bankList;

    public JsonElement getPhone() {
        return phone;
    }

    public JsonElement getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public JsonElement getBankList() {
        return bankList;
    }
}
