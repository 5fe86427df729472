/*
 * Fetches captcha content from the passport service. Each request is a POST to
 * PassportApi.getCaptchaUrl() with the default headers, and its parameters are a fresh ctoken
 * signed by PassportApi.signParams. When the envelope status is 200, parse returns the content
 * string from the data. The static ctoken is replaced on every buildRequest, so other classes can
 * read the token of the most recently built captcha request.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.CaptachaResult;
import com.dralatec.bf8.model.bean.PassportBaseJson;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.HashMap;
import java.util.Map;

public class CaptchaNet {
    private static final String TAG = CaptchaNet.class.getSimpleName();
    /**
     * Public and static, so every CaptchaNet instance shares it and only the latest request's
     * value is kept.
     */
    public static String ctoken;
    public void getCaptcha(Callback<String> callback){
        GetGidTask task = new GetGidTask(BF8Application.getAppContext(),callback);
        task.execute();
        LogUtils2.info(TAG,"task.execute();");
    }

    private class GetGidTask extends BaseNetworkTask{

        public GetGidTask(Context context,Callback<String> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class getType() {
            return String.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG,"url \uff1f "+PassportApi.getCaptchaUrl());
            LogUtils2.info(TAG,"mHeaders \uff1f "+PassportApi.getDefaultHeaders());

            Map<String,String> tempMap = new HashMap<>();
            // The token is the current time in milliseconds as a decimal string; for example, a
            // count of 123456 becomes "123456".
            ctoken = String.valueOf(System.currentTimeMillis());
            tempMap.put("ctoken",ctoken);
            LogUtils2.info(TAG,"mParamMap \uff1f "+PassportApi.signParams(tempMap));
            // 1 = POST
            return getRequestBuilder()
                    .url(PassportApi.getCaptchaUrl())
                    .method(Request.Method.POST)
                    .headers(PassportApi.getDefaultHeaders())
                    .params(PassportApi.signParams(tempMap))
                    .build();
        }

        @Override
        public String parse(NetworkResponse response, String responseContent) throws ParseError {

            LogUtils2.info(TAG,"===parsed==="+responseContent);
            final Gson gson = new Gson();
            PassportBaseJson passportBaseJson = gson.fromJson(responseContent, PassportBaseJson.class);
            // A body that fails to parse, or any status other than 200, gives ParseError with the
            // raw text; otherwise the data is decoded as a CaptachaResult.
            if (passportBaseJson == null || passportBaseJson.getStatus() != 200) {
                throw new ParseError(responseContent);
            }
            final CaptachaResult result = gson.fromJson(passportBaseJson.getData(), CaptachaResult.class);
            String content = result.getContent();
            Log.i(TAG, "entity.content()===" + content);
            LogUtils2.info(TAG,"content==="+content);
            return content;
        }
    }
}
