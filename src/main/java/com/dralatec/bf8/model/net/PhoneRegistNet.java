/*
 * Makes four asynchronous network calls for phone registration: fetching an image code as a
 * Bitmap, requesting a phone verification code, requesting a bind verification code, and
 * registering with mobile, password and phone code. Each public method creates one private
 * BaseNetworkTask subclass with the application context and the caller's TaskCallback, stores the
 * inputs through setParams, then calls execute. setParams must come before execute, because
 * buildRequest reads the stored fields to build the request from a BF8Api entry. Three of the
 * tasks throw ParseException from parse when the reply's status is not 200, and the image task
 * decodes raw bytes instead.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.BindJson;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.utils.L;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneRegistNet {
    /**
     * Prefix for the log lines written by the inner tasks' parse methods.
     */
    private String TAG = PhoneRegistNet.class.getSimpleName();

    /**
     * mCode is sent as a query parameter, and the callback receives the decoded Bitmap.
     */
    public void getImgCode(String mCode, TaskCallback<Bitmap> callback) {
        ImgCodeTask task = new ImgCodeTask(BF8Application.getAppContext(), callback);
        task.setParams(mCode);
        task.execute();
    }

    /**
     * The callback is raw-typed, but the task's parse returns the Integer 200 when the request
     * succeeds.
     */
    public void getPhoneVerifyCode(String mImgCodeStr, String mPhoneNum, int mType, TaskCallback callback) {
        PhoneVerifyCodeTask task = new PhoneVerifyCodeTask(BF8Application.getAppContext(), callback);
        task.setParams(mImgCodeStr, mPhoneNum, mType);
        task.execute();
    }

    /**
     * The callback receives the status read from the reply's attachment, or -1 when there is no
     * attachment.
     */
    public void getBindVerifyCode(String mPhoneNum, int mType, String mImgCodeStr,
                                                         TaskCallback<Integer> callback) {
        BindVerifyCodeTask task = new BindVerifyCodeTask(BF8Application.getAppContext(), callback);
        task.setParams(mPhoneNum, mType, mImgCodeStr);
        task.execute();
    }

    /**
     * Registers the account, and the callback receives the UserInfoEntity parsed from the reply's
     * data.
     */
    public void phoneRegist(String mMobile, String mPhoneVerifyCode, String mPwd,
                                                        TaskCallback<UserInfoEntity> callback) {
        PhoneRegistTask task = new PhoneRegistTask(BF8Application.getAppContext(), callback);
        task.setParams(mMobile, mPhoneVerifyCode, mPwd);
        task.execute();
    }

    private class PhoneRegistTask extends BaseNetworkTask<UserInfoEntity> {
        private String mMobile;
        private String mPhoneVerifyCode;
        private String mPwd;

        public PhoneRegistTask(Context context,
                                                               TaskCallback<UserInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String mMobile, String mPhoneVerifyCode, String mPwd) {
            this.mMobile = mMobile;
            this.mPhoneVerifyCode = mPhoneVerifyCode;
            this.mPwd = mPwd;
        }

        @Override
        public Class<UserInfoEntity> getType() {
            return UserInfoEntity.class;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";

            // Builds a form-encoded body with each value URL-encoded as UTF-8. URLEncoder.encode
            // fails on a null value, so all three inputs must be non-null. If the encoding throws,
            // params stays empty and the request is still sent.
            try {
                params = "mobile=" + URLEncoder.encode(mMobile, "UTF-8") +
                        "&pwd=" + URLEncoder.encode(mPwd, "UTF-8") + "&api_key=YOUR_API_KEY" +
                        "&code=" + URLEncoder.encode(mPhoneVerifyCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The parameters travel in the body, with the headers, URL and method all taken from
            // DYNAMIC_LOGIN.
            return getRequestBuilder()
                    .setHeader(BF8Api.DYNAMIC_LOGIN.getHeaderInfoMap())
                    .setUrl(BF8Api.DYNAMIC_LOGIN.getCompleteUrl())
                    .setMethod(BF8Api.DYNAMIC_LOGIN.getMethod()).setBody(params).build();
        }

        @Override
        public UserInfoEntity parse(NetworkResponse response, String parsed) throws ParseException {
            L.i(TAG + "===parsed===" + parsed);

            Gson gson = new Gson();

            // The status is checked by reading the whole reply as AttachmentJson. Gson returns
            // null for an empty reply, and that case and any non-200 status throw with the raw
            // text as the message.
            AttachmentJson attachmentJson = gson.fromJson(parsed,AttachmentJson.class);
            if (attachmentJson == null || attachmentJson.getStatus() != 200) {
                throw new ParseException(parsed);
            }

            // The same text is parsed a second time as BaseJson so that its data part can be
            // mapped onto UserInfoEntity.
            BaseJson phoneJson = gson.fromJson(parsed, BaseJson.class);
            UserInfoEntity entity = gson.fromJson(phoneJson.getData()
                    , UserInfoEntity.class);

            L.i(TAG + "entity===" + entity);

            return entity;
        }
    }

    private class BindVerifyCodeTask extends BaseNetworkTask<Integer> {
        private String mPhoneNum;
        /**
         * Defaults to 3 until setParams runs. Field initialisers run in order, so mTypeStr starts
         * as "3". setParams updates both fields together so the string always matches the int.
         */
        private int mType = 3;
        private String mImgCodeStr;
        private String mTypeStr = "" + mType;

        public BindVerifyCodeTask(Context context,
                                                                  TaskCallback<Integer> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String mPhoneNum, int mType, String mImgCodeStr) {
            this.mPhoneNum = mPhoneNum;
            this.mType = mType;
            this.mTypeStr = "" + mType;
            this.mImgCodeStr = mImgCodeStr;
        }

        @Override
        public Class<Integer> getType() {
            // Returns null because parse builds the Integer itself from the JSON.
            return null;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";

            try {
                params = "mobile=" + URLEncoder.encode(mPhoneNum, "UTF-8") +
                        "&type=" + URLEncoder.encode(mTypeStr, "UTF-8") + "&auth_code=" +
                        URLEncoder.encode(mImgCodeStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The query string is appended straight to getCompleteUrlWithUser(). No "?" is added
            // here, unlike the image-code task, and no header map is set.
            return getRequestBuilder()
                    .setUrl(BF8Api.SEND_AUTH_CODE.getCompleteUrlWithUser() + params)
                    .setMethod(BF8Api.SEND_AUTH_CODE.getMethod())
                    .build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseException {
            Log.i(TAG, "parse: parsed========" + parsed);
            Gson gson = new Gson();
            BindJson bindJson = gson.fromJson(parsed, BindJson.class);

            // -1 is the result when the outer status is 200 but the reply has no attachment.
            int status = -1;
            if (bindJson == null || bindJson.getStatus() != 200) {
                // A null reply reports "Unknown", and any other non-200 status reports the
                // server's message.
                throw new ParseException(bindJson == null ? "Unknown" : bindJson.getMessage());
            }

            // The returned value is the nested attachment's status, not the outer one. For
            // example, outer 200 with attachment status 1 returns 1, and outer 200 with no
            // attachment returns -1.
            JsonElement jsonElement = bindJson.getAttachment();
            if (jsonElement != null) {
                AttachmentJson attachmentJson = gson.fromJson(jsonElement.toString(),
                        AttachmentJson.class);

                status = attachmentJson.getStatus();

                Log.i(TAG, "parse: status======" + status);
            }
            return status;
        }
    }

    private class PhoneVerifyCodeTask extends BaseNetworkTask {
        private String mImgCodeStr;
        private String mPhoneNum;
        /**
         * Defaults to 5 until setParams replaces it, and mTypeStr starts as "5".
         */
        private int mType = 5;
        private String mTypeStr = "" + mType;

        public PhoneVerifyCodeTask(Context context,
                                                                   TaskCallback callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String mImgCodeStr, String mPhoneNum, int mType) {
            this.mImgCodeStr = mImgCodeStr;
            this.mPhoneNum = mPhoneNum;
            this.mType = mType;
            this.mTypeStr = "" + mType;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";

            try {
                params = "mobile=" + URLEncoder.encode(mPhoneNum, "UTF-8") + "&type=" +
                        URLEncoder.encode(mTypeStr, "UTF-8") +
                        "&auth_code=" + URLEncoder.encode(mImgCodeStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Unlike the registration task, this sends its form string through setPostBody rather
            // than setBody.
            return getRequestBuilder()
                    .setHeader(BF8Api.AUTH_CODE.getHeaderInfoMap())
                    .setUrl(BF8Api.AUTH_CODE.getCompleteUrl())
                    .setPostBody(params)
                    .setMethod(BF8Api.AUTH_CODE.getMethod()).build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseException {
            Gson gson = new Gson();
            BaseJson json = gson.fromJson(parsed, BaseJson.class);

            // A null reply maps to -1, so it fails the check below and throws "Unknown". Because
            // anything other than 200 throws, a successful call always returns exactly 200.
            int status = json == null ? -1 : json.getStatus();
            if (status != 200) {
                throw new ParseException(json == null ? "Unknown" : json.getStatusText());
            }
            return status;
        }
    }

    private class ImgCodeTask extends BaseNetworkTask<Bitmap> {
        private String mCode;

        @Override
        public Bitmap parse(NetworkResponse response, String parsed) throws ParseException {
            // Decodes the raw response bytes and ignores the parsed string. BitmapFactory returns
            // null rather than throwing when the bytes are not a decodable image, so the callback
            // can receive null.
            Bitmap img = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
            return img;
        }

        public ImgCodeTask(Context context, TaskCallback<Bitmap> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String mCode) {
            this.mCode = mCode;
        }

        @Override
        public Class<Bitmap> getType() {
            return Bitmap.class;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";

            try {
                // Only the code is sent, URL-encoded. If encoding fails, the URL ends with a bare
                // "?".
                params = "code=" + URLEncoder.encode(mCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The parameter goes in the query string after "?", with the headers and method taken
            // from IMAGE_CODE.
            return getRequestBuilder()
                    .setHeader(BF8Api.IMAGE_CODE.getHeaderInfoMap())
                    .setUrl(BF8Api.IMAGE_CODE.getCompleteUrl() + "?" + params)
                    .setMethod(BF8Api.IMAGE_CODE.getMethod()).build();
        }
    }
}
