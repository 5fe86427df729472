/*
 * VolleyError raised when a response body cannot be parsed or decoded.
 */
package com.prirotor.app.engine.net;

import com.android.volley.VolleyError;

/**
 * json 转化异常
 */
public class ParseError extends VolleyError {
    public ParseError(String reason) {
        super(reason);
    }
}
