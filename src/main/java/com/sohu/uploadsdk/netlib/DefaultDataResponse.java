/*
 * Adapts netlib's callbacks to the upload SDK's. The final overrides receive netlib's types,
 * convert the error code and the response, and then call the abstract methods that subclasses
 * write.
 */
package com.sohu.uploadsdk.netlib;

import com.sohu.netlib.AbstractResponseListener;
import com.sohu.netlib.ErrorCode;
import com.sohu.netlib.NetResponse;

/**
 * The upload SDK's form of com.sohu.netlib's listener: onSuccess and onFailure under the SDK's
 * names and types.
 */
public abstract class DefaultDataResponse extends AbstractResponseListener {

    public abstract void onSuccess(Object data, boolean isUseCache, NetworkResponse response);

    public abstract void onFailure(ErrorType errorType, NetworkResponse response);

    /**
     * Final, so subclasses implement only the SDK forms and cannot bypass the conversion.
     */
    @Override
    public final void onSuccess(Object data, boolean formCached, NetResponse response) {
        onSuccess(data, formCached, NetworkResponse.of(response));
    }

    @Override
    public final void onError(ErrorCode code, NetResponse response) {
        onFailure(ErrorType.of(code), NetworkResponse.of(response));
    }
}
