/*
 * Carries the parameters for uploading a video file, with vid naming the video and localPath the
 * file. It is a mutable bean with no validation, so unset strings are null and unset numbers 0. It
 * shares token, sysver, passport, partner, gid, appver, appid, ua, title, localPath, fast,
 * uploadFrom and isToken with SUCreateInfoInput. It adds vid and userId and omits fields such as
 * desp, cateCode, plevel and cover.
 */
package com.sohu.uploadsdk.model;

/**
 * sdk上传视频的入参
 */
public class SUUploadInfoInput {

    /**
     * vid is 0 until setVid is called, so a missing id cannot be told apart from a literal 0.
     */
    private long vid ; //要上传的视频id


    private String title ; //视频标题


    /**
     * The path is kept only as a string; nothing here checks that the file exists.
     */
    private String localPath ; //本地视频文件的路径


    private String token ;
    private String sysver ;
    private String passport ;
    private String partner ;
    private String gid ;
    private String appver ;
    /**
     * userId is a long kept apart from the string fields, and reads 0 when unset.
     */
    private long userId ; // 用户id
    private String appid ;
    private String ua ;

    private int uploadFrom ; //从哪里上传

    /**
     * isToken, uploadFrom and fast are ints, not booleans, so any value can be stored. The meaning
     * of each value is left to the code that reads them.
     */
    private int isToken ;

    public int getIsToken() {
        return isToken;
    }

    public int getUploadFrom() {
        return uploadFrom;
    }

    public void setIsToken(int isToken) {
        this.isToken = isToken;
    }

    public void setUploadFrom(int uploadFrom) {
        this.uploadFrom = uploadFrom;
    }

    /**
     * 是否需要fast上传
     */
    private int fast ;


    public long getVid() {
        return vid;
    }

    public int getFast() {
        return fast;
    }

    public void setFast(int fast) {
        this.fast = fast;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSysver() {
        return sysver;
    }

    public void setSysver(String sysver) {
        this.sysver = sysver;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
