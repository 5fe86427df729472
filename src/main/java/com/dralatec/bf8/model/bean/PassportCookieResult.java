/*
 * Each cookie value is a separate read-only string; only status can change, through setStatus.
 */
package com.dralatec.bf8.model.bean;

/**
 * Passport cookies for the web pages.
 */
public class PassportCookieResult {

    private int status;
    private String passport;
    private String ppinf;
    private String pprdig;
    private String ppsmu;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPassport() {
        return passport;
    }

    public String getPpinf() {
        return ppinf;
    }

    public String getPprdig() {
        return pprdig;
    }

    public String getPpsmu() {
        return ppsmu;
    }
}
