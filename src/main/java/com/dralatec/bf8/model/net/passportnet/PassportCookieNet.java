/*
 * Exchanges a passport and an app session token for a PassportCookieResult from the passport
 * service. getCookie builds a GetCookieTask on the application context, fills it through setParams
 * and executes it. The task's buildRequest POSTs both values to the exchange URL, and parse turns
 * the JSON reply into the result handed to the callback. setParams has to run before the request
 * is built, because buildRequest reads only the fields that setParams fills.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.PassportBaseJson;
import com.dralatec.bf8.model.bean.PassportCookieResult;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.HashMap;
import java.util.Map;

public class PassportCookieNet {
    private String TAG = PassportCookieNet.class.getSimpleName();

    /**
     * Nothing is returned here; the outcome, including a non-200 status, reaches the caller only
     * through callback.
     */
    public void getCookie(String passport, String appSessionToken,Callback<PassportCookieResult> callback) {
        GetCookieTask task = new GetCookieTask(BF8Application.getAppContext(), callback);
        task.setParams(passport,appSessionToken);
        task.execute();
    }

    private class GetCookieTask extends BaseNetworkTask<PassportCookieResult> {


        private String passport;
        private String appSessionToken;

        public GetCookieTask(Context context, Callback<PassportCookieResult> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String passport, String appSessionToken) {
            this.passport = passport;
            this.appSessionToken = appSessionToken;
        }

        @Override
        public Class<PassportCookieResult> getType() {
            return PassportCookieResult.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG, "url ？ " + PassportApi.getExchangeUrl());
            // Both keys are always put, even when a value is null, because HashMap accepts null
            // values.
            Map<String, String> mParamMap = new HashMap();
            mParamMap.put("passport", passport);
            mParamMap.put("appSessionToken", appSessionToken);
            LogUtils2.info(TAG, "mParamMap ？ " + PassportApi.buildHeaders(null));
            LogUtils2.info(TAG, "mParamMap ？ " + mParamMap.keySet());
            // The map is given to PassportApi.signParams, and the request parameters are its
            // return value, not the map itself.
            return getRequestBuilder()
                    .setUrl(PassportApi.getExchangeUrl())
                    .setMethod(Request.Method.POST)
                    .setHeaders(PassportApi.buildHeaders(null))
                    .setParams(PassportApi.signParams(mParamMap))
                    .build();
        }

        @Override
        public PassportCookieResult parse(NetworkResponse response, String parsed) throws ParseError {
            LogUtils2.info(TAG + "===parsed===" + parsed);
            Gson gson = new Gson();
            // The reply is first read as a PassportBaseJson envelope. Gson returns null for an
            // empty body, and that case becomes a ParseError carrying the raw text.
            PassportBaseJson json = gson.fromJson(parsed, PassportBaseJson.class);
            if (json == null) {
                throw new ParseError(parsed);
            }
            PassportCookieResult entity;

            // A non-200 status produces an empty PassportCookieResult rather than an error, so
            // callers must check getStatus. Only a 200 envelope has its data field parsed.
            // Example: status 401 gives a blank result whose status is 401.
            if (json.getStatus() != 200) {
                entity = new PassportCookieResult();
            } else {
                entity = gson.fromJson(json.getData(), PassportCookieResult.class);
                Log.i(TAG, "entity.getPassport()===" + entity.getPassport());
            }
            // The envelope status is copied onto both kinds of result, so the callback always sees
            // the server's status.
            entity.setStatus(json.getStatus());
            return entity;
        }
    }
}
