/*
 * Logs in with an api key, mobile number, password and code through the DYNAMIC_LOGIN endpoint.
 * The request sends that endpoint's header map and puts the URL-encoded values in the query
 * string. The response is read twice: first to check for status 200, then to decode its data as a
 * UserInfoEntity. The four inputs are stored on the outer DynamicLoginNet, not on the task, so
 * tasks started from one instance all read the values set last.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DynamicLoginNet {

    private String TAG = DynamicLoginNet.class.getSimpleName();
    /**
     * These fields are written by DynamicLoginTask.setParams and read by its buildRequest.
     */
    private String mApiKey;
    private String mMobile;
    private String mPwd;
    private String mCode;

    public void dynamicLogin(String apiKey, String mobile, String pwd, String code, Callback<UserInfoEntity> callback) {
        DynamicLoginTask dynamicLoginTask = new DynamicLoginTask(BF8Application.getAppContext(), callback);
        dynamicLoginTask.setParams(apiKey, mobile, pwd, code);
        dynamicLoginTask.execute();
    }

    private class DynamicLoginTask extends BaseNetworkTask {

        public DynamicLoginTask(Context context, Callback<UserInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        /**
         * This writes to the outer instance's fields, so a second dynamicLogin call on the same
         * object replaces the values for any task that has not yet built its request.
         */
        public void setParams(String apiKey, String mobile, String pwd, String code) {
            DynamicLoginNet.this.mApiKey = apiKey;
            DynamicLoginNet.this.mMobile = mobile;
            DynamicLoginNet.this.mPwd = pwd;
            DynamicLoginNet.this.mCode = code;
        }


        @Override
        public Class getType() {
            return UserInfoEntity.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                // All four values must be non-null for URLEncoder. If encoding failed, query would
                // stay empty and the URL would end at "?".
                query = "api_key=" + URLEncoder.encode(mApiKey, "UTF-8")
                        + "&mobile=" + URLEncoder.encode(mMobile, "UTF-8")
                        + "&pwd=" + URLEncoder.encode(mPwd, "UTF-8")
                        + "&code=" + URLEncoder.encode(mCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return getRequestBuilder()
                    .headers(BF8Api.DYNAMIC_LOGIN.getHeaderInfoMap())
                    .url(BF8Api.DYNAMIC_LOGIN.getCompleteUrl() + "?" + query)
                    .method(BF8Api.DYNAMIC_LOGIN.getMethod())
                    .build();
        }

        @Override
        public UserInfoEntity parse(NetworkResponse response, String responseContent) throws ParseError {
            LogUtils2.info(TAG+"===parsed==="+responseContent);
            final Gson gson = new Gson();
            // This first pass only reads the status: any status other than 200, or a body that
            // fails to parse, gives ParseError with the raw text.
            AttachmentJson attachmentJson=gson.fromJson(responseContent,AttachmentJson.class);

            if(attachmentJson==null||attachmentJson.getStatus()!=200){
                throw new ParseError(responseContent);
            }
            // The same text is parsed again as a BaseJson to reach data, which Gson then decodes
            // as a UserInfoEntity.
            BaseJson baseJson = gson.fromJson(responseContent, BaseJson.class);
            UserInfoEntity userInfoEntity = gson.fromJson(baseJson.getData(), UserInfoEntity.class);
            // Only whether the auth token is present is logged, not its value.
            Log.i(TAG, "entity.getAuth_token present===" + (userInfoEntity.getAuth_token() != null));
            LogUtils2.info(TAG+ "entity===" + userInfoEntity);
            return userInfoEntity;
        }
    }
}
