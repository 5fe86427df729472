/*
 * Only code is exposed, so callers judge the answer from it alone.
 */
package com.dralatec.bf8.model.bean;

/**
 * Answer of the upload server to a video part.
 */
public class ExamineVideoPartJson {

    private int code;
    private String errmsg;
    private int status;
    private String statusText;

    public int getCode() {
        return code;
    }
}
