/*
 * Only statusText is exposed, to show why the login failed.
 */
package com.dralatec.bf8.model.bean;

/**
 * Attachment of a failed login answer.
 */
public class LoginAttachJson {

    private int status;
    private String statusText;

    public String getStatusText() {
        return statusText;
    }
}
