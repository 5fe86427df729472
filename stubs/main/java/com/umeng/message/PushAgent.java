package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's PushAgent, which can't be had here. No push server is
 * reached: the display settings are dropped, the notification click handler is kept for whoever
 * delivers a click (as the SDK does when a notification is tapped), and register() reports a
 * fresh device token.
 */
public class PushAgent {
    private static PushAgent instance;
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    /** Reports the device token on the main thread, as the SDK does once registration ends. */
    public void register(final IUmengRegisterCallback callback) {
        // The callback's onFailure is never called here, while the SDK reports a failed
        // registration through it.
        final String deviceToken = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }
}
