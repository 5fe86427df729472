/*
 * Adds only a type name; the reason goes straight to ParseError.
 */
package com.prirotor.app.engine.net;

/**
 * The name older parsers throw {@link ParseError} under.
 */
public class ParseException extends ParseError {
    public ParseException(String reason) {
        super(reason);
    }
}
