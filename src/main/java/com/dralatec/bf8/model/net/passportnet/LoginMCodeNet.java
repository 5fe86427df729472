/*
 * Logs in with a phone number and SMS code against the passport service. Each request is a POST to
 * the mobile-code login URL, with headers built from the PP-JV value and with mobile and mcode
 * signed as parameters. Unless the body fails to parse, parse returns a LoginPwdResult that
 * carries the server's status. On 200 the result is decoded from data; otherwise it is an empty
 * object, so the caller tells success from failure by getStatus rather than by a ParseError.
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
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginMCodeNet {
    private String TAG = LoginMCodeNet.class.getSimpleName();

    public void phoneLogin(String ppJv, String phone, String mcode, Callback<LoginPwdResult> callback) {
        PhoneLoginTask task = new PhoneLoginTask(BF8Application.getAppContext(), callback);
        task.setParams(ppJv, phone, mcode);
        task.execute();
    }

    private class PhoneLoginTask extends BaseNetworkTask<LoginPwdResult> {


        private String mPpJv;
        private String mobile;
        private String mcode;

        public PhoneLoginTask(Context context, Callback<LoginPwdResult> callback) {
            super(context);
            setCallback(callback);
        }

        /**
         * Must be called before execute, because buildRequest reads these fields when it builds
         * the headers and parameters.
         */
        public void setParams(String ppJv, String phone, String mcode) {
            this.mPpJv = ppJv;
            this.mobile = phone;
            this.mcode = mcode;
        }

        @Override
        public Class<LoginPwdResult> getType() {
            return LoginPwdResult.class;
        }

        @Override
        public ParsedRequest buildRequest() {


            LogUtils2.info(TAG, "url \uff1f " + PassportApi.getMobileCodeLoginUrl());
            // The PP-JV value is the only entry given to PassportApi.buildHeaders. buildHeaders
            // and signParams are each called twice, once for the log and once for the request.
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("PP-JV", mPpJv);
            LogUtils2.info(TAG, "mHeaders \uff1f " + PassportApi.buildHeaders(headerMap));

            Map<String, String> tmpMap = new HashMap<>();
            tmpMap.put("mobile", mobile);
            tmpMap.put("mcode", mcode);
            LogUtils2.info(TAG, "mParamMap \uff1f " + PassportApi.signParams(tmpMap));
            // 1 = POST
            return getRequestBuilder()
                    .url(PassportApi.getMobileCodeLoginUrl())
                    .method(Request.Method.POST)
                    .headers(PassportApi.buildHeaders(headerMap))
                    .params(PassportApi.signParams(tmpMap))
                    .build();
        }

        @Override
        public LoginPwdResult parse(NetworkResponse response, String responseContent) throws ParseError {
            LoginPwdResult loginPwdResult = null;
            LogUtils2.info(TAG + "===parsed===" + responseContent);
            final Gson gson = new Gson();
            PassportBaseJson baseJson = gson.fromJson(responseContent, PassportBaseJson.class);
            // Only a body that fails to parse raises ParseError here.
            if (baseJson == null) {
                Log.i(TAG, "else===" + loginPwdResult);
                throw new ParseError(responseContent);
            }
            // For example, status 403 leads to a new, empty LoginPwdResult whose only field set by
            // this code is the status 403.
            if (baseJson.getStatus() == 200) {
                loginPwdResult = gson.fromJson(baseJson.getData(), LoginPwdResult.class);
                Log.i(TAG, "entity.getPassport()===" + loginPwdResult.getPassport());
            } else {
                loginPwdResult = new LoginPwdResult();
            }
            // The envelope status overwrites any status decoded from data, so getStatus always
            // reflects the outer response.
            loginPwdResult.setStatus(baseJson.getStatus());
            return loginPwdResult;
        }
    }
}
