/*
 * Network error for an HTTP-level failure. It is built empty, from a causing Throwable, or from a
 * response.
 */
package com.sohu.netlib;

public class HttpException extends NetworkException {

    public HttpException() {}

    public HttpException(Throwable cause) {
        super(cause);
    }
    
    public HttpException(NetResponse response) {
        super(response);
    }

}
