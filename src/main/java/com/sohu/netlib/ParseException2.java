/*
 * HttpException subtype built empty or around a cause; it never has a response attached.
 */
package com.sohu.netlib;

public class ParseException2 extends HttpException {

    public ParseException2() {}

    public ParseException2(Throwable cause) {
        super(cause);
    }
}
