/*
 * Read-only reply to a bank card change, exposing the numeric status and the result text.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer to saving, updating or deleting a bank card: status 1 is success.
 */
public class SavUpdDelCardJson {

    private int status;
    private String result;
    private String phone;

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }
}
