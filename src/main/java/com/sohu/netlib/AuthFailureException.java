/*
 * Network error meaning authentication was rejected; it can carry the server response.
 */
package com.sohu.netlib;

public class AuthFailureException extends NetworkException {

    public AuthFailureException(NetResponse response) {
        super(response);
    }

    public AuthFailureException() {}
}
