/*
 * Network error for a bad response. It is built empty, around a response, or around a causing
 * Throwable.
 */
package com.sohu.netlib;

public class ResponseException extends NetworkException {
    public ResponseException() {}

    public ResponseException(NetResponse response) {
        super(response);
    }

    public ResponseException(Throwable cause) {
        super(cause);
    }
}
