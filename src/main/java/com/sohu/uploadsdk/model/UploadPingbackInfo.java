/*
 * Carries the fields of one upload pingback as a plain bean, with a getter and a setter for each
 * field. Every field is a primitive or a String, so default Java serialization writes the whole
 * object with no other types involved.
 */
package com.sohu.uploadsdk.model;

import java.io.Serializable;

/**
 * 上传结果的pingback信息. Serializable, so an unsent pingback can be saved to a file and sent later.
 */
public class UploadPingbackInfo implements Serializable {

    /**
     * Fixed, so files saved earlier still read back after compatible changes to the class;
     * changing it makes readObject reject those files with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Unset strings stay null and unset numbers stay 0, and they are saved that way; a field
     * renamed after files were saved reads back from those files as null or 0.
     */
    private String type;
    private String title;
    /**
     * A long, so file sizes beyond the int limit of about 2 GB still fit.
     */
    private long filesize;
    private String step;
    private String passport;
    private long vid;
    private String uploadmsg;
    private int code;
    private int httpStatus;
    private long uploadOnlyPeriod;
    private String logtime;
    private String version;
    private int percent;
    private int partno;
    private String vto;
    private String curUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public String getUploadmsg() {
        return uploadmsg;
    }

    public void setUploadmsg(String uploadmsg) {
        this.uploadmsg = uploadmsg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public long getUploadOnlyPeriod() {
        return uploadOnlyPeriod;
    }

    public void setUploadOnlyPeriod(long uploadOnlyPeriod) {
        this.uploadOnlyPeriod = uploadOnlyPeriod;
    }

    public String getLogtime() {
        return logtime;
    }

    public void setLogtime(String logtime) {
        this.logtime = logtime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPartno() {
        return partno;
    }

    public void setPartno(int partno) {
        this.partno = partno;
    }

    public String getVto() {
        return vto;
    }

    public void setVto(String vto) {
        this.vto = vto;
    }

    public String getCurUrl() {
        return curUrl;
    }

    public void setCurUrl(String curUrl) {
        this.curUrl = curUrl;
    }
}
