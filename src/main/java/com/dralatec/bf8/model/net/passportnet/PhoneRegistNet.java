/*
 * Groups four phone-account calls against BF8Api endpoints: fetching an image captcha as a Bitmap,
 * requesting an SMS code in two request styles, and registering with mobile, SMS code and
 * password. Each public method builds its private task on the application context, fills it
 * through setParams and executes it, and the task's parse converts the reply into the callback's
 * value. The code string a caller passes is sent as "code" in the image request and as "auth_code"
 * in both SMS-code requests. Success is judged by a status of 200 inside the JSON body.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.BindJson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.NetworkTask;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class PhoneRegistNet {
    private String TAG = PhoneRegistNet.class.getSimpleName();

    public void getImgCode(String code, Callback<Bitmap> callback) {
        ImgCodeTask task = new ImgCodeTask(BF8Application.getAppContext(), callback);
        task.setParams(code);
        task.execute();
    }

    /**
     * The callback is raw because PhoneVerifyCodeTask.parse returns an Integer, which is 200
     * whenever it does not throw.
     */
    public void getPhoneVerifyCode(String code, String mobilePhoneNum, int type, Callback callback) {
        PhoneVerifyCodeTask task = new PhoneVerifyCodeTask(BF8Application.getAppContext(), callback);
        task.setParams(code, mobilePhoneNum, type);
        task.execute();
    }

    /**
     * The callback receives the status found inside the reply's attachment, or -1 when the reply
     * has no attachment.
     */
    public void getBindVerifyCode(String mobilePhoneNum, int type, String imgCodeStr, Callback<Integer> callback) {
        BindVerifyCodeTask task = new BindVerifyCodeTask(BF8Application.getAppContext(), callback);
        task.setParams(mobilePhoneNum, type, imgCodeStr);
        task.execute();
    }

    /**
     * mobile, phoneVerifyCode and pwd must be non-null, because buildRequest URL-encodes each of
     * them.
     */
    public void phoneRegist(String mobile, String phoneVerifyCode, String pwd, Callback<UserInfoEntity> callback) {
        PhoneRegistTask task = new PhoneRegistTask(BF8Application.getAppContext(), callback);
        task.setParams(mobile, phoneVerifyCode, pwd);
        task.execute();
    }


    /**
     * Registration goes to DYNAMIC_LOGIN. Every parameter travels form-encoded in the body, not in
     * the URL.
     */
    private class PhoneRegistTask extends BaseNetworkTask {
        private String mMobile;
        private String mPhoneVerifyCode;
        private String mPwd;

        public PhoneRegistTask(Context context, Callback<UserInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String mobile, String phoneVerifyCode,String pwd) {
            mMobile = mobile;
            mPhoneVerifyCode = phoneVerifyCode;
            mPwd = pwd;
        }

        @Override
        public Class getType() {
            return UserInfoEntity.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            // Values are URL-encoded so that characters like & or = cannot split the form body;
            // for example the password a&b=c is sent as a%26b%3Dc. URLEncoder.encode throws
            // NullPointerException for a null value, and that exception is not caught here.
            String params = "";
            try {
                params = "mobile=" + URLEncoder.encode(mMobile, "UTF-8")
                        + "&pwd=" + URLEncoder.encode(mPwd, "UTF-8")
                        + "&api_key=YOUR_API_KEY"
                        + "&code=" + URLEncoder.encode(mPhoneVerifyCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always available in Java, so this branch does not run; if it did,
                // params would remain "".
                e.printStackTrace();
            }
            return getRequestBuilder()
                    .setHeaders(BF8Api.DYNAMIC_LOGIN.getHeaderInfoMap())
                    .setUrl(BF8Api.DYNAMIC_LOGIN.getCompleteUrl())
                    .setMethod(BF8Api.DYNAMIC_LOGIN.getMethod())
                    .setBody(params)
                    .build();
        }

        @Override
        public UserInfoEntity parse(NetworkResponse response, String parsed) throws ParseError {
            LogUtils2.info(TAG + "===parsed===" + parsed);
            Gson gson = new Gson();
            AttachmentJson attachmentJson = gson.fromJson(parsed, AttachmentJson.class);
            // The reply is parsed twice. The first pass reads it as AttachmentJson only to check
            // the status, so an empty body or any status other than 200 fails with the raw text.
            // The second pass reads it as BaseJson so that its data can become the UserInfoEntity.
            if (attachmentJson == null || attachmentJson.getStatus() != 200) {
                throw new ParseError(parsed);
            }
            BaseJson base = gson.fromJson(parsed, BaseJson.class);
            UserInfoEntity entity = gson.fromJson(base.getData(), UserInfoEntity.class);
            // Only whether an auth token came back is logged, not the token itself.
            Log.i(TAG, "entity.getAuth_token===" + (entity.getAuth_token() != null));
            LogUtils2.info(TAG + "entity===" + entity);

            return entity;
        }
    }

    private class BindVerifyCodeTask extends BaseNetworkTask {
        private String mPhoneNum;
        /**
         * Field initializers run top to bottom, so mTypeStr below reads 3 from here; moving it
         * above mType would make it "0".
         */
        private int mType = 3;
        // starts from the default type; setParams updates it
        private String mTypeStr = "" + mType;
        private String mImgCodeStr;

        public BindVerifyCodeTask(Context context, Callback<Integer> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String phoneNum, int type, String imgCodeStr) {
            mPhoneNum = phoneNum;
            mType = type;
            mTypeStr = "" + type;
            mImgCodeStr = imgCodeStr;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            String params = "";
            try {
                // No ? or & is inserted here. Whatever getCompleteUrlWithUser() ends with directly
                // precedes "mobile=". Example: mobile 5550100, type 3 and code ab append
                // mobile=5550100&type=3&auth_code=ab.
                params = "mobile=" + URLEncoder.encode(mPhoneNum, "UTF-8")
                        + "&type=" + URLEncoder.encode(mTypeStr, "UTF-8")
                        + "&auth_code=" + URLEncoder.encode(mImgCodeStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkTask.Builder builder = getRequestBuilder();
            builder
                    .setUrl(BF8Api.SEND_AUTH_CODE.getCompleteUrlWithUser() + params)
                    .setMethod(BF8Api.SEND_AUTH_CODE.getMethod());
            return builder.build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseError {
            Log.i(TAG, "parse: parsed========" + parsed);
            Gson gson = new Gson();
            BindJson bindJson = gson.fromJson(parsed, BindJson.class);
            // An empty body, or an outer status other than 200, fails with the server message, or
            // with "Unknown" when nothing could be parsed.
            if (bindJson == null || bindJson.getStatus() != 200) {
                throw new ParseError(bindJson == null ? "Unknown" : bindJson.getMessage());
            }
            // -1 means the outer call succeeded but carried no attachment; otherwise the
            // attachment's own status is returned, and it may differ from 200.
            int status = -1;

            JsonElement element = bindJson.getAttachment();
            if (element != null) {
                // The attachment element is serialized back to text with toString and parsed again
                // as AttachmentJson, only to read its status.
                AttachmentJson attachmentJson = gson.fromJson(element.toString(), AttachmentJson.class);
                status = attachmentJson.getStatus();
                Log.i(TAG, "parse: status======" + status);
            }
            return status;
        }
    }

    private class PhoneVerifyCodeTask extends BaseNetworkTask {
        private String mPhoneNum;
        /**
         * Like BindVerifyCodeTask, mTypeStr picks up 5 from here only because it is declared after
         * mType.
         */
        private int mType = 5;
        // starts from the default type; setParams updates it
        private String mTypeStr = "" + mType;
        private String mImgCodeStr;

        public PhoneVerifyCodeTask(Context context, Callback callback) {
            super(context);
            setCallback(callback);
        }

        /**
         * The image code comes first in this signature but last in BindVerifyCodeTask.setParams,
         * so the arguments are not interchangeable.
         */
        public void setParams(String code, String mobilePhoneNum, int type) {
            mImgCodeStr = code;
            mPhoneNum = mobilePhoneNum;
            mType = type;
            mTypeStr = "" + type;
        }


        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            String params = "";
            try {
                params = "mobile=" + URLEncoder.encode(mPhoneNum, "UTF-8")
                        + "&type=" + URLEncoder.encode(mTypeStr, "UTF-8")
                        + "&auth_code=" + URLEncoder.encode(mImgCodeStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkTask.Builder builder = getRequestBuilder();
            // The same three fields as the SEND_AUTH_CODE request are sent here as a form body
            // with AUTH_CODE headers, instead of in the URL.
            builder
                    .setHeaders(BF8Api.AUTH_CODE.getHeaderInfoMap())
                    .setUrl(BF8Api.AUTH_CODE.getCompleteUrl())
                    .setBody(params)
                    .setMethod(BF8Api.AUTH_CODE.getMethod());

            return builder.build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseError {
            Gson gson = new Gson();
            BaseJson baseJson = gson.fromJson(parsed, BaseJson.class);
            // A null envelope maps to -1 so that it fails the 200 check. Success therefore always
            // returns 200; for example status 500 throws ParseError carrying the statusText.
            int status = baseJson == null ? -1 : baseJson.getStatus();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
            }
            return status;
        }
    }

    /**
     * 获取图形验证码
     */
    private class ImgCodeTask extends BaseNetworkTask<Bitmap> {
        private String mCode;

        @Override
        public Bitmap parse(NetworkResponse response, String parsed) throws ParseError {
            // The raw response bytes are decoded and the parsed string is ignored. BitmapFactory
            // returns null for bytes it cannot decode, so the callback can receive null rather
            // than a ParseError.
            byte[] bytes = response.data;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        public ImgCodeTask(Context context, Callback<Bitmap> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String code) {
            mCode = code;
        }

        @Override
        public Class<Bitmap> getType() {
            return Bitmap.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            // 请求参数体
            String params = "";
            try {
                // The code is placed in the query string after an explicit ?, not in a body.
                // Example: code "a b" is sent as code=a+b.
                params = "code=" + URLEncoder.encode(mCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder()
                    .setHeaders(BF8Api.IMAGE_CODE.getHeaderInfoMap())
                    .setUrl(BF8Api.IMAGE_CODE.getCompleteUrl() + "?" + params)
                    .setMethod(BF8Api.IMAGE_CODE.getMethod())
                    .build();
        }

    }
}
