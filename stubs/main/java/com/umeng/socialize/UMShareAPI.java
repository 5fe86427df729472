package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI, which can't be had here. The platform apps are
 * taken as installed for sign-in: an OAuth reports onStart at once and, on the main thread
 * afterwards, that platform's user for this run (made on its first sign-in, the same after), in
 * the keys the platform's SDK gives. No share platform is here, so a share fails as the SDK
 * reports it. release() drops answers not yet delivered.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> users = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, user(platform));
            }
        });
    }

    private static synchronized Map<String, String> user(SHARE_MEDIA platform) {
        Map<String, String> user = users.get(platform);
        if (user == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            String token = UUID.randomUUID().toString().replace("-", "");
            String expiry = String.valueOf(7200);
            user = new HashMap<>();
            if (platform == SHARE_MEDIA.SINA) {
                user.put("uid", id);
                user.put("accessToken", token);
                user.put("refreshToken", "r" + token);
                user.put("expiration", expiry);
            } else if (platform == SHARE_MEDIA.QQ) {
                user.put("openid", id);
                user.put("accessToken", token);
                user.put("expiration", expiry);
            } else {
                user.put("openid", id);
                user.put("unionid", "u" + id);
                user.put("access_token", token);
                user.put("refresh_token", "r" + token);
                user.put("expires_in", expiry);
            }
            users.put(platform, user);
        }
        return new HashMap<>(user);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }

    void share(final SHARE_MEDIA platform, final UMShareListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, new IllegalStateException(platform + " is not installed"));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
