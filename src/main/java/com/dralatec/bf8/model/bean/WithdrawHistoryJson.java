/*
 * Withdraw history reply: numeric status, result text and the order list, kept as an unparsed
 * JsonElement to convert once the status is checked.
 */
package com.dralatec.bf8.model.bean;

import com.google.gson.JsonElement;

/**
 * Withdraw history answer: status 1 is success, list the orders.
 */
public class WithdrawHistoryJson {

    private int status;
    private String result;
    private JsonElement list;

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public JsonElement getList() {
        return list;
    }
}
