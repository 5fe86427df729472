/*
 * Serializable so the whole result can go into an Intent extra for the next step; status is the
 * only value that can change afterwards, through setStatus.
 */
package com.dralatec.bf8.model.bean;

import java.io.Serializable;

/**
 * Result of a password login; passed to the next login step as a Serializable extra.
 */
public class LoginPwdResult implements Serializable {

    private int status;
    private String passport;
    private String appSessionToken;
    /**
     * False is also the value when the key is absent.
     */
    private boolean needSetPwd;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPassport() {
        return passport;
    }

    public String getAppSessionToken() {
        return appSessionToken;
    }

    public boolean isNeedSetPwd() {
        return needSetPwd;
    }
}
