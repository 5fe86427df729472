/*
 * Performs one Request and returns its raw NetResponse, or throws a NetworkException.
 */
package com.sohu.netlib;

public interface Transport {
    
    NetResponse perform(Request r) throws NetworkException;
    
}
