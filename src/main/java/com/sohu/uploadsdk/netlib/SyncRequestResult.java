/*
 * Copies a netlib sync result's success flag and body into the SDK type, with getResponse
 * returning that body.
 */
package com.sohu.uploadsdk.netlib;

import com.sohu.netlib.SyncResult;

/**
 * The upload SDK's name for com.sohu.netlib.SyncResult; getResponse is the body.
 */
public class SyncRequestResult extends SyncResult {

    public SyncRequestResult(SyncResult result) {
        setSuccess(result.isSuccess());
        setBody(result.getBody());
    }

    public String getResponse() {
        return getBody();
    }
}
