/*
 * Logs in with a passport and password, sends the device IMEI and IMSI codes along, and returns
 * the user record. phoneLogin creates a PhoneLoginTask, stores the four values on it and executes
 * it. buildRequest posts them as a URL-encoded form body. parse turns the response's attachment
 * into a UserInfoEntity after checking both the overall status and the token expiry.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.LoginAttachJson;
import com.dralatec.bf8.model.bean.PhoneLoginJson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.utils.L;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***
 * 用手机号和密码登录的网络请求
 */
public class PhoneLoginNet {
    private String TAG = PhoneLoginNet.class.getSimpleName();

    /**
     * All four arguments must be non-null, since each one is passed to URLEncoder.encode when the
     * request is built.
     */
    public void phoneLogin(String passport,String password ,String imei_code,String imsi_code,TaskCallback<UserInfoEntity> callback){
        // The task uses the application context, and its parameters are set before execute because
        // buildRequest reads them.
        PhoneLoginTask phoneLoginTask = new PhoneLoginTask(BF8Application.getAppContext(),callback);
        phoneLoginTask.setParams(passport,password,imei_code,imsi_code);
        phoneLoginTask.execute();
    }

    private class PhoneLoginTask extends BaseNetworkTask<UserInfoEntity>{
        private String mPassport;
        private String mPassword;
        private String mImei_code;
        private String mImsi_code;

        public PhoneLoginTask(Context context,TaskCallback<UserInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String passport,String password ,String imei_code,String imsi_code){
            mPassport =passport;
            mPassword = password;
            mImei_code = imei_code;
            mImsi_code = imsi_code;
        }

        @Override
        public Class<UserInfoEntity> getType() {
            return UserInfoEntity.class;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";
            try {
                // These pairs go into the post body rather than the URL. The
                // UnsupportedEncodingException branch leaves the body empty.
                params = "passport=" + URLEncoder.encode(mPassport, "UTF-8")
                        + "&pwd=" + URLEncoder.encode(mPassword, "UTF-8")
                        + "&imei_code=" + URLEncoder.encode(mImei_code, "UTF-8")
                        + "&imsi_code=" +URLEncoder.encode(mImsi_code,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder()
                    .setUrl(BF8Api.PHONE_LOGIN.getCompleteUrlWithHeader())
                    .setMethod(BF8Api.PHONE_LOGIN.getMethod())
                    .setPostBody(params)
                    .build();
        }

        @Override
        public UserInfoEntity parse(NetworkResponse networkResponse, String s) throws ParseException {
            L.i(TAG+"===parsed==="+s);
            Gson gson = new Gson();
            PhoneLoginJson callbackJson = gson.fromJson(s,PhoneLoginJson.class);
            UserInfoEntity userInfoEntity = null;
            // A body that Gson cannot map yields null and the message Unknown, while a non-200
            // status carries the server's own message.
            if(callbackJson == null || callbackJson.getStatus()!= 200){
                throw  new ParseException(callbackJson!=null ? callbackJson.getMessage():"Unknown");
            }else{
                JsonElement attachment = callbackJson.getAttachment();
                // A missing attachment skips the conversion, so the callback receives a null
                // entity even though the status was 200.
                if (attachment != null) {
                    userInfoEntity = gson.fromJson(attachment.toString(), UserInfoEntity.class);

                    L.i(TAG + "===user info entity===" + userInfoEntity);
                    // A null entity or an expiry of 0 counts as a failed login. The same
                    // attachment is read again as LoginAttachJson, and its status text becomes the
                    // error message.
                    if (userInfoEntity == null || userInfoEntity.getExpire_in() == 0) {
                        LoginAttachJson loginAttachJson = gson.fromJson(attachment.toString(), LoginAttachJson.class);
                        L.i(TAG + "===attachment===" + loginAttachJson.toString());
                        throw new ParseException(loginAttachJson.getStatusText());
                    }
                }
            }
            L.i(TAG+"===return entity===" + userInfoEntity);
            return userInfoEntity;
        }
    }
}
