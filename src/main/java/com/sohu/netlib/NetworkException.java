/*
 * Root of the library's checked network errors, with an optional response attached.
 */
package com.sohu.netlib;

public class NetworkException extends Exception {
    /**
     * Only the NetResponse constructor sets this field; every other constructor leaves it null, so
     * handlers must check it before reading it.
     */
    public final NetResponse response;

    public NetworkException() {
        response = null;
    }

    public NetworkException(NetResponse response) {
        this.response = response;
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
        response = null;
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        response = null;
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
        response = null;
    }
}
