/*
 * Mirrors netlib's error codes one for one under the upload SDK's type.
 */
package com.sohu.uploadsdk.netlib;

import com.sohu.netlib.ErrorCode;

/**
 * The upload SDK's name for com.sohu.netlib.ErrorCode, constant for constant.
 */
public enum ErrorType {
    SUCCESS,
    ERROR_NO_NET,
    ERROR_SERVICE_EXCEPTION,
    ERROR_DEFAULT_NET_FAILED,
    ERROR_SOCKET_TIMEOUT,
    ERROR_CLIENT_PARAM_INVALID,
    ERROR_CACHE_ONLY_NO_DATA;

    /**
     * Matches by constant name, so every ErrorCode needs a constant spelled the same way here; an
     * unmatched name makes valueOf throw an IllegalArgumentException.
     */
    static ErrorType of(ErrorCode code) {
        return code == null ? null : valueOf(code.name());
    }
}
