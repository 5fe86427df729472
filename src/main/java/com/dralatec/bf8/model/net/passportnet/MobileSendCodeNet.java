/*
 * Asks the passport server to send a verification code to a mobile number, optionally by voice,
 * and returns the response status. getMobileSendCode builds a MobileSendCode task, stores the
 * mobile number, biz, captcha and voice flag, then executes it. buildRequest POSTs signed
 * parameters with passport headers. It adds the captcha and the static ctoken from CaptchaNet only
 * when a captcha is given. parse reads the status from an AttachmentJson envelope.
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
import com.dralatec.common.utils.StringUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 发送手机验证码
 */

public class MobileSendCodeNet {

    private String TAG = MobileSendCodeNet.class.getSimpleName();
    /**
     * 登录
     */
    public static final String BIZ_SIGNIN = "signin";
    /**
     * 注册
     */
    public static final String BIZ_SIGNUP = "signup";
    /**
     * 绑定手机
     */
    public static final String BIZ_BIND = "bind";

    /**
     * Declared with the raw BaseNetworkTask type, so its Integer result is fixed only by getType
     * and parse, not by a type argument.
     */
    private class MobileSendCode extends BaseNetworkTask {
        private String mobile;
        private String biz;
        private String captcha;
        /**
         * Sent as the string true or false; it is never left out.
         */
        private boolean voice;

        public MobileSendCode(Context context, Callback<Integer> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String mobile, String biz, String captcha, boolean voice) {
            this.mobile = mobile;
            this.biz = biz;
            this.captcha = captcha;
            this.voice = voice;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Class getType() {
            return Integer.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG, "url ？ " + PassportApi.getSendCodeUrl());
            LogUtils2.info(TAG, "HeaderParamsMap ？ " + PassportApi.getDefaultHeaders());

            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("mobile", mobile);
            paramMap.put("biz", biz);
            if (voice) {
                paramMap.put("voice", "true");
            } else {
                paramMap.put("voice", "false");
            }
            // captcha and ctoken travel together or not at all. CaptchaNet.ctoken is a static
            // field read here, so it carries whatever value it holds when the request is built.
            if (StringUtils2.isNotEmpty(captcha)) {
                paramMap.put("captcha", captcha);
                paramMap.put("ctoken", CaptchaNet.ctoken);
            }

            // signParams is applied to the same map here for the log and again for the request.
            LogUtils2.info(TAG, "mParamMap ？ " + PassportApi.signParams(paramMap));
            // method 1 is POST
            return getRequestBuilder()
                    .url(PassportApi.getSendCodeUrl())
                    .method(Request.Method.POST)
                    .headers(PassportApi.buildHeaders(null))
                    .params(PassportApi.signParams(paramMap)).build();
        }

        @Override
        public Integer parse(final NetworkResponse response, final String parsed) throws ParseError {

            LogUtils2.info(TAG, "===parsed===" + parsed);
            Gson gson = new Gson();
            AttachmentJson ret = gson.fromJson(parsed, AttachmentJson.class);

            // Gson returns null for an empty body, which is thrown as a ParseError.
            if (ret == null) {
                throw new ParseError(parsed);
            }
            // The status is boxed into an Integer to match the Callback<Integer> given to the
            // constructor.
            Integer result = new Integer(ret.getStatus());
            Log.i(TAG, "entity.getGid()===" + result);
            LogUtils2.info(TAG, "entity===" + result);
            return result;
        }
    }

    /**
     * biz is sent unchanged, and BIZ_SIGNIN, BIZ_SIGNUP and BIZ_BIND are the values this class
     * defines for it. A null or empty captcha means no captcha fields are sent.
     */
    public void getMobileSendCode(String mobile, String biz, String captcha, boolean voice, Callback<Integer> callback) {

        MobileSendCode task = new MobileSendCode(BF8Application.getAppContext(), callback);
        task.setParams(mobile, biz, captcha, voice);
        task.execute();
        LogUtils2.info(TAG, "task.execute();");
    }

}
