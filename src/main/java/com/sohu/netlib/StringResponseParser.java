/*
 * Parser that returns the decoded response string unchanged as its result.
 */
package com.sohu.netlib;

public class StringResponseParser implements ResponseParser {

    public StringResponseParser() {
    }

    @Override
    public Object parse(NetResponse response, String data) throws Exception {
        return data;
    }

}
