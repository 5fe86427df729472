/*
 * Generic envelope that pairs a numeric status and its text with data of type T.
 */
package com.dralatec.bf8.model.bean;

/**
 * Envelope of an API answer whose data has the type T.
 */
public class SohuAPIResponse<T> {

    private int status;
    private String statusText;
    private T data;
}
