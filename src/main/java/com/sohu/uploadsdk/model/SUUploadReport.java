/*
 * A plain bean for one video's report: its vid, a result code and a message, each read and written
 * through its own getter and setter.
 */
package com.sohu.uploadsdk.model;

/**
 * One entry of the upload report list, sent as JSON in report()'s "info" field.
 */
public class SUUploadReport {

    private long vid;

    private int code;

    private String msg;

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
