package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Umeng share SDK's UMShareAPI, which can't be had here. The platform apps are
 * taken as installed: an OAuth reports onStart at once and, on the main thread afterwards, that
 * platform's user for this run (made on its first sign-in, the same after), in the keys the
 * platform's SDK gives; a share hands the page to the platform (sharedTo tells what it last got)
 * and reports it done. release() drops answers not yet delivered.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Map<String, String>> users = new HashMap<>();
    private static final Map<SHARE_MEDIA, UMWeb> shared = new HashMap<>();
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

    /**
     * The authorization is kept and the listener is never called here, unlike the SDK, which
     * removes the platform's authorization and reports the result to the listener.
     */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
    }

    void share(final SHARE_MEDIA platform, final UMWeb web, final UMShareListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (shared) {
                    shared.put(platform, web);
                }
                listener.onResult(platform);
            }
        });
    }

    /** The page the platform got last in this run, or null. */
    public static UMWeb sharedTo(SHARE_MEDIA platform) {
        synchronized (shared) {
            return shared.get(platform);
        }
    }

    /**
     * Does nothing here, whereas the SDK passes the platform app's returned result on so that a
     * pending auth or share listener gets its answer.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
