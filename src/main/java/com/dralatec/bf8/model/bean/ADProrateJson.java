/*
 * fencheng stays a raw JsonElement rather than a typed list, so the caller converts it to day
 * entries itself, and it may be null.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Ad share answer: status 1 is success, result is the message, fencheng the list of days.
 */
public class ADProrateJson {

    private int status;
    private String result;
    private JsonElement fencheng;

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public JsonElement getFencheng() {
        return fencheng;
    }
}
