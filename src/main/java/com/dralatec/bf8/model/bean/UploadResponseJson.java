/*
 * Reads only the integer code of the upload server's reply.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer of the upload server.
 */
public class UploadResponseJson {

    private int code;

    public int getCode() {
        return code;
    }
}
