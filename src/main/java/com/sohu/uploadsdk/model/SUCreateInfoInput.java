/*
 * Carries the parameters a caller supplies when creating a video, as a mutable bean whose setters
 * store values unchanged and whose getters return them, with no checks. Unset strings stay null
 * and unset numbers stay 0, and nothing here reports a field that was never set. Many fields also
 * appear in SUUploadInfoInput: token, sysver, passport, partner, gid, appver, appid, ua, title,
 * localPath, fast, uploadFrom and isToken. The two objects hold separate values, so setting one
 * does not change the other.
 */
package com.sohu.uploadsdk.model;

/**
 * Sdk初始化传递的创建参数
 */
public class SUCreateInfoInput {
    /**
     * desp is stored as given, with no length or null check here.
     */
    private String desp ;

    /**
     * pid is a long while the other numeric fields are int, so it is the only field that can hold
     * values beyond the int range.
     */
    private long pid ;

    private String passport ;

    private String appver;

    private String appid ;

    private String partner ;

    /**
     * cateCode is a plain int with no range check. 0 is also its value when it was never set.
     */
    private int cateCode ; //视频分类

    /**
     * title is kept as given; nothing here trims it or checks that it is empty or too long.
     */
    private String title ;

    private String token ;

    private String sysver ;

    private String imei;

    private String gid ;

    private int plevel ;

    private String cover ;

    private String blocation ;

    /**
     * localPath is stored only as a string; nothing in this class checks that the file exists or
     * can be read.
     */
    private String localPath ; //本地存储路径

    /**
     * fast, uploadFrom and isToken are ints rather than booleans, so any value can be stored. The
     * meaning of each value is decided by the code that reads them.
     */
    private int fast ; //是否需要fast上传

    private int uploadFrom ; //从哪里上传

    private int isToken ;

    private int actLabel ;
    private String ua ;



    public String getBlocation() {
        return blocation;
    }

    public int getActLabel() {
        return actLabel;
    }

    public String getCover() {
        return cover;
    }

    public long getPid() {
        return pid;
    }

    public void setBlocation(String blocation) {
        this.blocation = blocation;
    }

    public void setActLabel(int actLabel) {
        this.actLabel = actLabel;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getIsToken() {
        return isToken;
    }

    public void setIsToken(int isToken) {
        this.isToken = isToken;
    }

    public int getFast() {
        return fast;
    }

    public void setFast(int fast) {
        this.fast = fast;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getUploadFrom() {
        return uploadFrom;
    }

    public void setUploadFrom(int uploadFrom) {
        this.uploadFrom = uploadFrom;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getPlevel() {
        return plevel;
    }

    public void setPlevel(int plevel) {
        this.plevel = plevel;
    }

    public int getCateCode() {
        return cateCode;
    }

    public void setCateCode(int cateCode) {
        this.cateCode = cateCode;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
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
