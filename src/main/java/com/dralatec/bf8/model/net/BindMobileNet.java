/*
 * Sends a request that binds a mobile number to the current account using a verification code, and
 * reports an integer status to the caller. bindMobile creates a private BindTask on the
 * application context, stores the number and code on it and executes it. The task builds a
 * URL-encoded query, and parse reads the status out of the response's attachment object.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.BindJson;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BindMobileNet {

    private static final String TAG = "BindMobileNet";
    private Context context;

    public BindMobileNet(Context context) {
        this.context = context;
    }


    /***
     * 请求绑定手机号
     * @param mobile    手机号码
     * @param auth_code 获取到的验证码
     * @param callBack  回调
     */
    public void bindMobile(String mobile, String auth_code, TaskCallback<Integer> callBack) {

        // The task is built on the application context rather than the context given to the
        // constructor.
        BindTask bindTask = new BindTask(BF8Application.getAppContext(),callBack);
        // Parameters must be set before execute, because buildRequest reads them.
        bindTask.setParams(mobile, auth_code);
        bindTask.execute();
    }


    private class BindTask extends BaseNetworkTask<Integer> {
        private String  mMobile;
        private String mAuth_code;

        public BindTask(Context context,TaskCallback<Integer> callback) {
            super(context);
            setCallback(callback);
        }

        /**
         * Returns null; parse builds the Integer result itself from the raw string.
         */
        @Override
        public Class getType() {
            return null;
        }

        public void setParams(String mobile,String auth_code) {

            mMobile = mobile;
            mAuth_code = auth_code;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";
            try {
                // Both values are URL-encoded in UTF-8 and appended directly to the user-scoped
                // URL. A null mobile or code makes URLEncoder.encode throw NullPointerException,
                // and the encoding-exception branch leaves params empty.
                params = "mobile=" + URLEncoder.encode(mMobile, "UTF-8")
                        + "&auth_code=" + URLEncoder.encode(mAuth_code, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder()
                    .setUrl(BF8Api.BIND_MOBILE.getCompleteUrlWithUser() + params)
                    .setMethod(BF8Api.BIND_MOBILE.getMethod()).build();
        }

        @Override
        public Integer parse(NetworkResponse networkResponse, String s) throws ParseException {
            // Stays -1 when the response has no attachment or the attachment is JSON null, so
            // callers get -1 instead of an error in that case.
            int resultStatus = -1;
            Log.i(TAG, "parse: ===" + s);
            Gson gson = new Gson();
            BindJson bindJson = gson.fromJson(s, BindJson.class);
            // An empty body makes Gson return null, which is reported as a ParseException with the
            // message Unknown.
            if (bindJson == null) {
                throw new ParseException(bindJson != null ? bindJson.getMessage() : "Unknown");
            }
            JsonElement attachment = bindJson.getAttachment();
            Log.i(TAG, "parse: bind json====" + bindJson.toString());
            if (attachment != null && !attachment.isJsonNull()) {
                // The attachment is serialised again and parsed as AttachmentJson; its status, for
                // example 200, becomes the task result.
                AttachmentJson callbackJson = gson.fromJson(attachment.toString(), AttachmentJson.class);
                Log.i(TAG, "parse: ======" + callbackJson);
                Log.i(TAG, "parse:  result======" + callbackJson.getStatus());
                resultStatus = callbackJson.getStatus();
            }

            return resultStatus;
        }
    }
}
