/*
 * Logs a user in through a third-party identity by sending provider, openid, unionid, token and
 * expiry to the SSO_LOGIN endpoint, then turns the reply into a UserInfoEntity. ssoLogin creates a
 * task with the application context, stores the five values and executes it; buildRequest reads
 * those values, so they must be set first. parse accepts a reply only when its top-level status is
 * 200 and its attachment has a non-zero expire_in. Otherwise the attachment is read again so that
 * its status text can be thrown as a ParseException.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.LoginAttachJson;
import com.dralatec.bf8.model.bean.PhoneLoginJson;
import com.dralatec.bf8.model.bean.SsoUserInfoEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.utils.L;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SsoLoginNet {
    private String TAG = SsoLoginNet.class.getSimpleName();

    /**
     * expire_time is sent as its decimal text; for example 7200 becomes expire_time=7200.
     */
    public void ssoLogin(String provider, String openid, String unionid, String token, long expire_time,
                                                       TaskCallback<UserInfoEntity> callback) {
        SsoLoginTask task = new SsoLoginTask(BF8Application.getAppContext(), callback);
        task.setParams(provider, openid, unionid, token, expire_time);
        task.execute();
    }


    private class SsoLoginTask extends BaseNetworkTask {
        private String mProvider;
        private String mOpenid;
        private String mUnionid;
        private String mToken;
        private long mExpire_time;

        public SsoLoginTask(Context context, TaskCallback<UserInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String mProvider, String mOpenid, String mUnionid, String mToken, long mExpire_time) {
            this.mProvider = mProvider;
            this.mOpenid = mOpenid;
            this.mUnionid = mUnionid;
            this.mToken = mToken;
            this.mExpire_time = mExpire_time;
        }

        @Override
        public Class getType() {
            return SsoUserInfoEntity.class;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";

            try {
                // All values are UTF-8 URL-encoded and joined with &, and the list always ends
                // with an empty nick= parameter.
                params = "provider=" + URLEncoder.encode(mProvider, "UTF-8") + "&openid=" +
                        URLEncoder.encode(mOpenid, "UTF-8") + "&unionid=" + URLEncoder.encode(mUnionid, "UTF-8")
                        + "&token=" + URLEncoder.encode(mToken, "UTF-8") + "&expire_time=" +
                        URLEncoder.encode(mExpire_time + "", "UTF-8") + "&nick=";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // params is appended directly to getCompleteUrlWithHeader() with no ? added, so the
            // login data travels in the URL.
            return getRequestBuilder()
                    .setUrl(BF8Api.SSO_LOGIN.getCompleteUrlWithHeader() + params)
                    .setMethod(BF8Api.SSO_LOGIN.getMethod())
                    .build();
        }

        @Override
        public UserInfoEntity parse(NetworkResponse response, String parsed) throws ParseException {
            Log.i(TAG, "===parse---1" + parsed);
            Gson gson = new Gson();
            // entity stays null when the status is 200 but the reply has no attachment, and that
            // null is what gets returned.
            UserInfoEntity entity = null;

            PhoneLoginJson ssoJson = gson.fromJson(parsed, PhoneLoginJson.class);
            if (ssoJson == null || ssoJson.getStatus() != 200) {
                throw new ParseException(ssoJson == null ? "Unknown" : ssoJson.getMessage());
            }

            JsonElement jsonElement = ssoJson.getAttachment();

            if (jsonElement != null) {
                UserInfoEntity userInfoEntity = gson.fromJson(jsonElement.toString(),
                        UserInfoEntity.class);
                L.i(TAG + "===user info entity===" + userInfoEntity);
                // A non-zero expire_in is what marks the attachment as a usable login. An
                // expire_in of 0, or a null parse, sends the reply to the error branch.
                if (userInfoEntity != null && userInfoEntity.getExpire_in() != 0) {
                    entity = userInfoEntity;
                } else {
                    // The same attachment text is parsed again as LoginAttachJson only to take its
                    // status text for the exception message, or "Unknown" if that parse gives
                    // null.
                    LoginAttachJson attachJson = gson.fromJson(jsonElement.toString(), LoginAttachJson.class);
                    L.i(TAG + "===attachment===" + attachJson);

                    throw new ParseException(attachJson == null ? "Unknown" : attachJson.getStatusText());
                }
            }
            L.i(TAG + "===return entity===" + entity);
            return entity;
        }
    }
}
