package com.sohu.netlib;

// 错误码
public enum ErrorCode {
    SUCCESS,// net request success
    ERROR_NO_NET, // no network
    ERROR_SERVICE_EXCEPTION, // service error
    /**
     * Used by the dispatcher for every async failure, including parse errors.
     */
    ERROR_DEFAULT_NET_FAILED, // default network error
    ERROR_SOCKET_TIMEOUT, // network timeout
    ERROR_CLIENT_PARAM_INVALID, // client param may be invalid
    ERROR_CACHE_ONLY_NO_DATA, // request flags specified only cache and no data
                              // in cache
}
