/*
 * Result of a synchronous send: a success flag and the response body as text. They default to
 * false and null, which is what an invalid URL leaves in place.
 */
package com.sohu.netlib;

public class SyncResult {

    private boolean success;
    private String body;
    
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }
    
}
