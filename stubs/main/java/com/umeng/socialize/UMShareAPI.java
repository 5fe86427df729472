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
 * Stand-in for the Umeng share SDK's UMShareAPI, which can't be had here. No platform app or
 * server is reached. A share or an OAuth on a platform that PlatformConfig gave an app key to
 * succeeds; on any other it fails, as the real SDK does. Listeners hear onStart at once and the
 * outcome on the main thread afterwards, the way the SDK reports after the platform app returns.
 * release() drops outcomes not yet delivered.
 */
public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_DELETE = 1;
    private static UMShareAPI instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final String appKey = PlatformConfig.getAppKey(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null) {
                    listener.onError(platform, ACTION_AUTHORIZE, new IllegalStateException(platform + " has no app key"));
                } else {
                    listener.onComplete(platform, ACTION_AUTHORIZE, authData(platform, appKey));
                }
            }
        });
    }

    /** Removes the platform's authorisation; the listener, if any, hears the outcome like an OAuth's. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    /** The account is the same on every login of this app on this platform; the tokens are new. */
    private Map<String, String> authData(SHARE_MEDIA platform, String appKey) {
        String account = UUID.nameUUIDFromBytes((appKey + context.getPackageName() + platform).getBytes())
                .toString().replace("-", "");
        Map<String, String> data = new HashMap<>();
        data.put("openid", account);
        data.put("uid", account);
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("unionid", account);
        }
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("expires_in", "7200");
        return data;
    }

    void share(final SHARE_MEDIA platform, final Object media, final UMShareListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        final String appKey = platform == null ? null : PlatformConfig.getAppKey(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (appKey == null) {
                    listener.onError(platform, new IllegalStateException(platform + " has no app key"));
                } else if (media == null) {
                    listener.onError(platform, new IllegalArgumentException("nothing to share"));
                } else {
                    listener.onResult(platform);
                }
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
