/*
 * No setters: values come only from deserializing the answer, and price is a double.
 */
package com.dralatec.bf8.model.bean;

/**
 * One day of the ad share (fencheng) list: the date and its amount.
 */
public class ADProrateFenChengEntity {

    private String date;
    private double price;

    public String getDate() {
        return date;
    }

    public double getPrice() {
        return price;
    }
}
