/*
 * Re-wraps a netlib response as the SDK type by copying the status, body, headers, cache flag,
 * timestamp, ttl and payload into a new object.
 */
package com.sohu.uploadsdk.netlib;

import com.sohu.netlib.NetResponse;

/**
 * The upload SDK's name for com.sohu.netlib.NetResponse.
 */
public class NetworkResponse extends NetResponse {

    /**
     * The response must not be null; use of for input that may be null.
     */
    public NetworkResponse(NetResponse response) {
        super(response.statusCode, response.data, response.headers, response.fromCache);
        setTimestamp(response.getTimestamp());
        setTtl(response.getTtl());
        setPayload(response.getPayload());
    }

    /** Null stays null. */
    static NetworkResponse of(NetResponse response) {
        return response == null ? null : new NetworkResponse(response);
    }
}
