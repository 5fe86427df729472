/*
 * Sets a new password for a passport, authorised by an app session token. setPwd fills a
 * SetPwdTask with the three values through setParams and executes it. buildRequest POSTs them to
 * the set-password URL as a map passed through PassportApi.signParams, with headers from
 * PassportApi.buildHeaders(null). parse returns the status field of the JSON reply to the callback
 * as an Integer.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.HashMap;
import java.util.Map;

public class SetPwdNet {

    private String TAG = SetPwdNet.class.getSimpleName();


    /**
     * The result arrives only through callback as the reply's status code; nothing is returned
     * here.
     */
    public void setPwd(String passport, String appSessionToken,String newPwd,Callback<Integer> callback) {
        SetPwdTask task = new SetPwdTask(BF8Application.getAppContext(), callback);
        task.setParams(passport,appSessionToken,newPwd);
        task.execute();
        LogUtils2.info(TAG, "task.execute();");
    }

    private class SetPwdTask extends BaseNetworkTask {

        private String passport;
        private String appSessionToken;
        private String newpwd;

        public SetPwdTask(Context context, Callback<Integer> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String passport, String appSessionToken,String newpwd) {
            this.passport = passport;
            this.appSessionToken = appSessionToken;
            this.newpwd = newpwd;
        }

        @Override
        public Class getType() {
            return Integer.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG, "url ？ " + PassportApi.getSetPasswordUrl());
            LogUtils2.info(TAG, "HeaderParamsMap ？ " + PassportApi.getDefaultHeaders());
            // All three keys are always present, null values included, and newpwd is sent
            // unchanged without any hashing in this file.
            Map<String, String> mParamMap = new HashMap();
            mParamMap.put("passport", passport);
            mParamMap.put("appSessionToken", appSessionToken);
            mParamMap.put("newpwd", newpwd);
            LogUtils2.info(TAG, "mParamMap ？ " + mParamMap.keySet());
            return getRequestBuilder()
                    .setUrl(PassportApi.getSetPasswordUrl())
                    .setMethod(Request.Method.POST)
                    .setHeaders(PassportApi.buildHeaders(null))
                    .setParams(PassportApi.signParams(mParamMap))
                    .build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseError {
            LogUtils2.info(TAG, "===parsed===" + parsed);
            Gson gson = new Gson();
            AttachmentJson json = gson.fromJson(parsed, AttachmentJson.class);

            // An empty body fails with the raw text. Any parsed reply succeeds whatever its
            // status, so the callback receives non-200 codes as well and must compare the value
            // itself. Example: a reply with status 400 reaches the callback as 400.
            if (json == null) {
                throw new ParseError(parsed);
            }
            Integer entity = new Integer(json.getStatus());
            Log.i(TAG, "entity.getGid()===" + entity.intValue());

            LogUtils2.info(TAG, "entity===" + entity);
            return entity;
        }
    }

}
