package com.umeng.message;

/** Stand-in for the Umeng push SDK's register callback, which can't be had here. */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
