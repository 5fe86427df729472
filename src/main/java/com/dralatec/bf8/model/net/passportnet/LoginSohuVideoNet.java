/*
 * Turns a passport login result into an app login. It POSTs account, device and verification-code
 * fields to BF8Api.LOGIN_COMMON and returns the server's LoginCommonResult. phoneLogin creates a
 * PhoneLoginTask on the application context, stores the LoginPwdResult and both codes, then
 * executes it. buildRequest derives an enCode value from the app id, passport, session token,
 * device ids and app version, and sends it next to the same values in plain form. Unlike the
 * PassportApi requests, the parameters go unsigned and without extra headers. parse maps the body
 * straight onto LoginCommonResult.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.passport.DeviceInfo;
import com.dralatec.bf8.model.bean.LoginCommonResult;
import com.dralatec.bf8.model.bean.LoginPwdResult;
import com.dralatec.bf8.model.bean.PhoneAppInfoMap;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.common.utils.DeviceUtils;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;
import com.sohu.uploadsdk.commontool.MD5Utils;

import java.util.Map;

/**
 * Description:  用通行证登陆
 */
public class LoginSohuVideoNet {

    private String TAG = LoginSohuVideoNet.class.getSimpleName();

    private class PhoneLoginTask extends BaseNetworkTask<LoginCommonResult> {
        /**
         * Filled by setParams before execute. Its passport and app session token feed both the
         * enCode string and the plain token parameter.
         */
        private LoginPwdResult mLoginPwdResult;
        private String pic_code;
        private String mobile_code;

        public PhoneLoginTask(Context context, Callback<LoginCommonResult> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(LoginPwdResult mLoginPwdResult, String pic_code, String mobile_code) {
            this.mLoginPwdResult = mLoginPwdResult;
            this.pic_code = pic_code;
            this.mobile_code = mobile_code;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Class<LoginCommonResult> getType() {
            return LoginCommonResult.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            DeviceUtils deviceInfo = new DeviceUtils();
            // enCode is MD5Utils.crypt over a plain concatenation in fixed order: app id,
            // passport, app session token, gid2, uid, app version, then a fixed suffix. There are
            // no separators, so reordering, dropping or adding a piece changes the result.
            String saltToken = MD5Utils.crypt(DeviceInfo.getInstance().getAppId()+mLoginPwdResult.getPassport()+mLoginPwdResult.getAppSessionToken() + DeviceInfo.getInstance().getGid2() + deviceInfo.getUid() + DeviceInfo.getInstance().getAppVersion() + "APP_SALT_PLACEHOLDER");

            LogUtils2.info(TAG, "url ？ " + BF8Api.LOGIN_COMMON.getCompleteUrl());
            // Starts from the shared base info map and puts the login fields on top. A key the
            // base map already holds under the same name is replaced by the value put here.
            Map<String, String> paramMap = new PhoneAppInfoMap().getBaseInfoMap();
            paramMap.put("uid", deviceInfo.getUid());
            paramMap.put("passport", mLoginPwdResult.getPassport());
            paramMap.put("token", mLoginPwdResult.getAppSessionToken());
            paramMap.put("gid", DeviceInfo.getInstance().getGid2());
            paramMap.put("appid", DeviceInfo.getInstance().getAppId());
            paramMap.put("ua", DeviceInfo.getInstance().getUserAgent());
            paramMap.put("enCode", saltToken);
            // activeId is always the fixed string -1.
            paramMap.put("activeId", "-1");
            // Both codes are sent exactly as passed in, with no emptiness check, unlike the
            // optional fields of the passport requests.
            paramMap.put("pic_code", pic_code);
            paramMap.put("mobile_code", mobile_code);
            paramMap.put("deviceName", DeviceInfo.getInstance().getModel());
            // only the keys are logged, the values hold the session token
            LogUtils2.info(TAG, "mParamMap ？ " + paramMap.keySet());
            // method 1 is POST
            return getRequestBuilder().url(BF8Api.LOGIN_COMMON.getCompleteUrl()).method(Request.Method.POST)
                    .params(paramMap).build();
        }

        @Override
        public LoginCommonResult parse(final NetworkResponse response, final String parsed) throws ParseError {
            LogUtils2.info(TAG, "===parsed===" + parsed);
            Gson gson = new Gson();
            // Whatever Gson yields goes to the callback unchanged, including null for an empty
            // body, without any status check.
            LoginCommonResult loginCommonResult = gson.fromJson(parsed, LoginCommonResult.class);
            LogUtils2.info(TAG, "parsed loginCommonResult ? " + loginCommonResult);
            return loginCommonResult;
        }
    }

    /**
     * mLoginPwdResult supplies the passport and app session token, and pic_code and mobile_code
     * are forwarded as the picture and phone codes.
     */
    public void phoneLogin(LoginPwdResult mLoginPwdResult, String pic_code, String mobile_code, Callback<LoginCommonResult> callback) {

        PhoneLoginTask task = new PhoneLoginTask(BF8Application.getAppContext(), callback);
        task.setParams(mLoginPwdResult, pic_code, mobile_code);
        task.execute();
    }

}
