/*
 * Read-only profit balance reply: numeric status, error text in result, the current balance and
 * the estimated pay after tax, both as doubles.
 */
package com.dralatec.bf8.model.bean;

/**
 * Balance answer: status 1 is success, 0 an error told by result.
 */
public class ProfitBalanceEntity {

    private int status;
    private String result;
    private double balance;
    private double estimatePayAfterTax;

    public int getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public double getBalance() {
        return balance;
    }

    public double getEstimatePayAfterTax() {
        return estimatePayAfterTax;
    }
}
