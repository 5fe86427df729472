/*
 * Holds the transport settings that HttpUrlEngine reads when it is built and on each request;
 * every instance carries the default values.
 */
package com.sohu.netlib;

/**
 * Settings of the HTTP transport. The read timeout is not here: each request carries its own
 * through its retry policy.
 */
public class HttpConfig {

    /**
     * The connect timeout used for each request is the lower of this value and the request's own
     * timeout.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 10 * 1000;
    /** Bytes of read buffers kept for reuse across requests. */
    public static final int DEFAULT_POOL_SIZE = 4096;

    private int connectTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MS;
    private int poolSize = DEFAULT_POOL_SIZE;
    /**
     * Applied to each connection through setInstanceFollowRedirects.
     */
    private boolean followRedirects = true;

    public int getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }
}
