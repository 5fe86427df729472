/*
 * Network error type with only a no-argument constructor, so it carries no message or response.
 */
package com.sohu.netlib;

public class NoConnectionException extends NetworkException {
    
    public NoConnectionException(){
        super();
    }
}
