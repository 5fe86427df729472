/*
 * Holds the data returned by the create-video call as a plain mutable bean. Each private field has
 * one setter that stores the value as given and one getter that returns it, with no validation,
 * conversion or defaults beyond Java's own (0, false, null). The fields match SUCreateInfoOutput,
 * except that this class also carries vto and lacks resultCode. Code moving values between the two
 * classes therefore has to handle vto on its own.
 */
package com.sohu.uploadsdk.model;

/**
 * 创建视频接口返回的数据
 */
public class CreatUploadData {

    /**
     * id is a long and reads 0 until setId is called, so an unset id looks the same as a literal
     * 0.
     */
    private long id ;

    private String fwd ;

    private String vto ;

    private String token ;

    /**
     * status, code and videostatus are three independent int fields, and nothing here relates them
     * to each other. An unset one reads as 0, so 0 cannot be told apart from a missing value.
     */
    private int status ;

    private int code ;

    /**
     * errmsg stays null unless setErrmsg is called, so readers should not assume a non-null
     * message even on failure.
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

    public void setId(long id) {
        this.id = id;
    }

    public void setFwd(String fwd) {
        this.fwd = fwd;
    }

    public void setVto(String vto) {
        this.vto = vto;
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

    public String getVto() {
        return vto;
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
     * Unlike the other getters, this boolean getter has no get or is prefix. Code that finds
     * properties by name has to match isold() exactly.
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
}
