/*
 * Holds the create-video result returned to the caller as a mutable bean of plain setters and
 * getters with no validation. Its fields match CreatUploadData, apart from vto, which it does not
 * have, and resultCode, which it adds. resultCode shares its name with the ResultCode constants.
 * status, code and videostatus are kept as separate raw values alongside it.
 */
package com.sohu.uploadsdk.model;

/**
 *  创建视频时候返回给外部的数据
 */
public class SUCreateInfoOutput {

    /**
     * id is a long and reads 0 until setId is called.
     */
    private long id ;

    private String fwd ;

    private String token ;

    /**
     * status, code and videostatus are independent ints, and nothing here keeps them consistent
     * with resultCode or with each other.
     */
    private int status ;

    private int code ;

    /**
     * errmsg stays null unless set, even when resultCode holds a failure value.
     */
    private String errmsg;

    private String title ;

    private String tag ;

    private String introduction ;

    private int categoriesId;

    private int videostatus ;

    private boolean isold ;

    private int plevel ;

    private int videoType ;

    private int playLimit ;

    private int md5status ;

    /**
     * resultCode defaults to 0, which is not one of the ResultCode constants (they start at 1). A
     * 0 here shows that setResultCode was never given one of those values.
     */
    private int resultCode ;

    public void setId(long id) {
        this.id = id;
    }

    public void setFwd(String fwd) {
        this.fwd = fwd;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setCategoriesId(int categoriesId) {
        this.categoriesId = categoriesId;
    }

    public void setVideostatus(int videostatus) {
        this.videostatus = videostatus;
    }

    public void setIsold(boolean isold) {
        this.isold = isold;
    }

    public void setPlevel(int plevel) {
        this.plevel = plevel;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setPlayLimit(int playLimit) {
        this.playLimit = playLimit;
    }

    public void setMd5status(int md5status) {
        this.md5status = md5status;
    }


    public long getId() {
        return id;
    }

    public String getFwd() {
        return fwd;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getCategoriesId() {
        return categoriesId;
    }

    public int getVideostatus() {
        return videostatus;
    }

    /**
     * As in CreatUploadData, the boolean getter is named isold() with no get or is prefix. Code
     * that looks properties up by name has to use that exact name.
     */
    public boolean isold() {
        return isold;
    }

    public int getPlevel() {
        return plevel;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getPlayLimit() {
        return playLimit;
    }

    public int getMd5status() {
        return md5status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
