/*
 * Holds the reupload answer as a bean with a status code, a message and the nested data, and
 * renders all three as one short text for the pingback.
 */
package com.sohu.uploadsdk.model;

/**
 * reupload接口返回的数据: status 1 means the answer holds data; data tells whether the video
 * exists, its state and the vto to upload the parts to.
 */
public class SUUploadInfoOutput {

    /**
     * Stays 0 until it is set.
     */
    private int status;

    private String msg;

    private reuploadContentData data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public reuploadContentData getData() {
        return data;
    }

    public void setData(reuploadContentData data) {
        this.data = data;
    }

    /**
     * The answer in short, sent as the pingback's uploadmsg, for example
     * "status=1,isExist=1,videoStatus=9,msg=null".
     */
    public String getPingbackString() {
        StringBuilder sb = new StringBuilder("status=").append(status);
        // Without data, only status and msg appear, for example "status=0,msg=timeout"; a null msg
        // prints as "null".
        if (data != null) {
            sb.append(",isExist=").append(data.getIsExist()).append(",videoStatus=").append(data.getVideoStatus());
        }
        return sb.append(",msg=").append(msg).toString();
    }
}
