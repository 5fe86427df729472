/*
 * Logs in with an API key, mobile number, password and one-time code, and returns the user record
 * from the response. dynamicLogin creates a DynamicLoginTask, copies the four values into it and
 * executes it. buildRequest sends them as a URL-encoded query with the endpoint's headers. parse
 * accepts only a status of 200 and then reads the user from the data field.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.utils.L;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *   动态验证码登录请求
 */
public class DynamicLoginNet {
    private String TAG = DynamicLoginNet.class.getSimpleName();
    /**
     * Request parameters live on the outer object, not on the task. Each setParams overwrites
     * them, so a task sends the values most recently set on this instance when its request is
     * built.
     */
    private String mApiKey;
    private String mMobile;
    private String mPwd;
    private String mCode;

    public void dynamicLogin(String apiKey,String mobile,String pwd,String code, TaskCallback<UserInfoEntity> callback){
        // The task is created on the application context, and parameters are stored before execute
        // so buildRequest can read them.
        DynamicLoginTask dynamicLoginTask = new DynamicLoginTask(BF8Application.getAppContext(),callback);
        dynamicLoginTask.setParams(apiKey,mobile,pwd,code);
        dynamicLoginTask.execute();
    }


    private class DynamicLoginTask extends BaseNetworkTask<UserInfoEntity> {

        public DynamicLoginTask(Context context,TaskCallback<UserInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String apiKey,String mobile, String pwd,String code){
            mApiKey =apiKey;
            mMobile = mobile;
            mPwd =pwd;
            mCode = code;
        }
        @Override
        public Class<UserInfoEntity> getType() {
            // The declared result type is UserInfoEntity, which matches what parse returns.
            return UserInfoEntity.class;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";
            try {
                // Each value is URL-encoded in UTF-8. A null argument makes encode throw
                // NullPointerException, and the encoding-exception branch leaves params empty so
                // the URL ends with a bare question mark.
                params = "api_key=" + URLEncoder.encode(mApiKey, "UTF-8")
                        + "&mobile=" + URLEncoder.encode(mMobile, "UTF-8")
                        + "&pwd=" + URLEncoder.encode(mPwd, "UTF-8")
                        + "&code=" + URLEncoder.encode(mCode,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder()
                    .setHeader(BF8Api.DYNAMIC_LOGIN.getHeaderInfoMap())
                    .setUrl(BF8Api.DYNAMIC_LOGIN.getCompleteUrl() + "?" + params)
                    .setMethod(BF8Api.DYNAMIC_LOGIN.getMethod())
                    .build();
        }

        @Override
        public UserInfoEntity parse(NetworkResponse networkResponse, String s) throws ParseException {
            L.i(TAG+"===parsed==="+s);
            Gson gson = new Gson();

            AttachmentJson attachmentJson = gson.fromJson(s, AttachmentJson.class);
            // A null parse result or any status other than 200 is reported with the raw response
            // body as the message.
            if (attachmentJson == null || attachmentJson.getStatus() !=200) {
                throw new ParseException(s);
            }
            // The body is parsed a second time as BaseJson so that its data element can be mapped
            // to UserInfoEntity.
            BaseJson baseJson = gson.fromJson(s,BaseJson.class);
            UserInfoEntity userInfoEntity = gson.fromJson(baseJson.getData(),UserInfoEntity.class);
            // Only whether an auth token is present is logged, not its value.
            Log.i(TAG,"entity.getAuth_token present==="+(userInfoEntity.getAuth_token() != null));
            L.i(TAG +"entity==="+userInfoEntity);
            return userInfoEntity;
        }
    }


}
