/*
 * A plain bean holding the vto answer's code and the part list as raw, unparsed text.
 */
package com.sohu.uploadsdk.model;

/**
 * vto接口返回的数据: code 100 is success; partNo lists the parts the server holds, comma
 * separated with a trailing comma (for example "1,2,").
 */
public class UploadContentData {

    private int code;

    /**
     * Stays null until it is set.
     */
    private String partNo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }
}
