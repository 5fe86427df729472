/*
 * Network error meaning credentials must be supplied. It can carry a response, a message with a
 * cause, or an Intent that callers read through getIntent.
 */
package com.sohu.netlib;

import android.content.Intent;

public class AuthRequiredException extends NetworkException {

    private Intent intent;

    public AuthRequiredException() {
        super();
    }

    public AuthRequiredException(NetResponse data) {
        super(data);
    }

    public AuthRequiredException(Intent intent) {
        super();
        this.intent = intent;
    }

    public AuthRequiredException(String detailMessage) {
        super(detailMessage);
    }

    public AuthRequiredException(String detailMessage, Exception exception) {
        super(detailMessage, exception);
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // When an Intent is attached, getMessage replaces any message given to the superclass with
        // a fixed credential prompt. Otherwise it returns the normal message, which may be null.
        if (intent != null) {
            message = "User needs to (re)enter credentials.";
        }
        return message;
    }

}
