/*
 * Callbacks through which the dispatcher delivers success, error or cancellation.
 */
package com.sohu.netlib;

//回调接口
public interface ResponseListener {
    public void onSuccess(Object data, boolean formCached, NetResponse response);

    public void onError(ErrorCode code, NetResponse response);

    public void onCancel();
}
