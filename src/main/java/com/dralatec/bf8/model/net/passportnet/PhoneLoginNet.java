/*
 * Logs a user in with an account and a password, optionally adding captcha and mobile-code fields,
 * against the passport password-login URL. phoneLogin stores all seven inputs in a PhoneLoginTask
 * through setParams and executes it. buildRequest places PP-JV in the extra headers and places the
 * credentials in a map, which PassportApi.signParams turns into the POST parameters. parse reads a
 * PassportBaseJson envelope and yields a LoginPwdResult that carries the envelope status.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.PassportBaseJson;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginNet {
    private String TAG = PhoneLoginNet.class.getSimpleName();

    /**
     * md5pwd is sent unchanged under "pwd"; no hashing happens in this file.
     */
    public void phoneLogin(String ppJv, String acc, String md5pwd, String captcha, String ctoken, String mobile, String mcode, Callback<LoginPwdResult> callback) {
        PhoneLoginTask task = new PhoneLoginTask(BF8Application.getAppContext(), callback);
        task.setParams(ppJv, acc, md5pwd, captcha, ctoken, mobile, mcode);
        task.execute();
    }


    private class PhoneLoginTask extends BaseNetworkTask<LoginPwdResult> {
        private String mPpJv;
        private String mAcc;
        private String mMd5pwd;
        private String mCaptcha;
        private String ctoken;
        private String mobile;
        private String mcode;

        public PhoneLoginTask(Context context, Callback<LoginPwdResult> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String ppJv, String acc, String md5pwd, String captcha, String ctoken, String mobile, String mcode) {
            mPpJv = ppJv;
            mAcc = acc;
            mMd5pwd = md5pwd;
            mCaptcha = captcha;
            this.ctoken = ctoken;
            this.mobile = mobile;
            this.mcode = mcode;
        }

        @Override
        public Class<LoginPwdResult> getType() {
            return LoginPwdResult.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG, "url ？ " + PassportApi.getPwdLoginUrl());
            // PP-JV is the only extra header. The map is passed to PassportApi.buildHeaders, and
            // the request sends what that call returns.
            Map<String, String> mHeaders = new HashMap();
            mHeaders.put("PP-JV", mPpJv);
            LogUtils2.info(TAG, "mHeaders ？ " + PassportApi.buildHeaders(mHeaders));

            // acc and pwd are always sent, even when null; each remaining field is added only when
            // it is non-empty.
            Map<String, String> mParamMap = new HashMap();
            mParamMap.put("acc", mAcc);
            mParamMap.put("pwd", mMd5pwd);
            // ctoken is sent only together with a non-empty captcha, even if ctoken itself is
            // empty, and an empty captcha drops both. Example: captcha "ab12" with ctoken "t"
            // sends both fields, while captcha "" sends neither.
            if (StringUtils2.isNotEmpty(mCaptcha)) {
                mParamMap.put("captcha", mCaptcha);
                mParamMap.put("ctoken", ctoken);
            }

            // mobile and mcode are checked independently of each other and of the captcha, so any
            // combination of them can be sent.
            if (StringUtils2.isNotEmpty(mobile)) {
                mParamMap.put("mobile", mobile);
            }

            if (StringUtils2.isNotEmpty(mcode)) {
                mParamMap.put("mcode", mcode);
            }

            LogUtils2.info(TAG, "mParamMap ？ " + mParamMap.keySet());
            return getRequestBuilder()
                    .setUrl(PassportApi.getPwdLoginUrl())
                    .setMethod(Request.Method.POST)
                    .setHeaders(PassportApi.buildHeaders(mHeaders))
                    .setParams(PassportApi.signParams(mParamMap))
                    .build();
        }

        @Override
        public LoginPwdResult parse(NetworkResponse response, String parsed) throws ParseError {
            LogUtils2.info(TAG + "===parsed===" + parsed);
            Gson gson = new Gson();
            PassportBaseJson json = gson.fromJson(parsed, PassportBaseJson.class);
            LoginPwdResult entity = null;
            // An empty body yields a null envelope and becomes a ParseError with the raw text;
            // entity is still null when it is logged.
            if (json == null) {
                Log.i(TAG, "else===" + entity);
                throw new ParseError(parsed);
            }

            // A non-200 envelope gives a blank LoginPwdResult instead of an error. Example: status
            // 403 yields an empty result whose status is 403, so callers tell failure apart by the
            // status.
            if (json.getStatus() != 200) {
                entity = new LoginPwdResult();
            } else {
                entity = gson.fromJson(json.getData(), LoginPwdResult.class);
                Log.i(TAG, "entity.getPassport()===" + entity.getPassport());
            }

            // The status is set on both paths, so every returned result carries the server's
            // status.
            entity.setStatus(json.getStatus());

            return entity;
        }
    }


}
