/*
 * Turns a raw NetResponse into a result object using the given charset name; it may throw any
 * exception.
 */
package com.sohu.netlib;

public interface ResponseParser {
    public Object parse(NetResponse response, String charset) throws Exception;
}
