/*
 * Turns a response and its decoded body text into a result type.
 */
package com.prirotor.app.engine.net;

import com.android.volley.NetworkResponse;

/**
 *
 * 用来解析服务器返回的json
 */
interface Parser<T> {
    T parse(NetworkResponse response, String json) throws ParseError;
}
