/*
 * Plain bean holding five values that setters store and getters return unchanged, with no checks
 * and no defaults beyond Java's own.
 */
package com.sohu.uploadsdk.model;

public class reuploadContentData {

    private int videoStatus ;
    private String token ;
    /**
     * isExist is an int rather than a boolean, so it holds whatever the setter was given, and 0 is
     * also what an unset field reads.
     */
    private int isExist ;
    private String srcip ;
    private String vto ;

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsExist(int isExist) {
        this.isExist = isExist;
    }

    public void setSrcip(String srcip) {
        this.srcip = srcip;
    }

    public void setVto(String vto) {
        this.vto = vto;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public String getToken() {
        return token;
    }

    public int getIsExist() {
        return isExist;
    }

    public String getSrcip() {
        return srcip;
    }

    public String getVto() {
        return vto;
    }
}
