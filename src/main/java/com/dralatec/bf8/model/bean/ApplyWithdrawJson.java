/*
 * The success status here is 1, not the 200 that BaseJson uses.
 */
package com.dralatec.bf8.model.bean;

/**
 * Withdraw check/order answer: status 1 is success, message tells why not.
 */
public class ApplyWithdrawJson {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
