/*
 * Fetches the publisher account's basic information and updates the user's nickname, each through
 * a one-shot network task built with the application context. The publisher task sets only the URL
 * and method and names PublisherInfoEntity as its type, relying on the inherited parse. The
 * nickname task parses the reply itself, requires a status of 200, and hands the nested attachment
 * to the callback. For the nickname update, setParams must run before execute, because
 * buildRequest encodes the stored nickname.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.UpdateUserInfoJson;
import com.dralatec.bf8.utils.L;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PublisherInfoNet {
    private static final String TAG = "PublisherInfoNet";

    public void getPublisherInfo(TaskCallback<PublisherInfoEntity> callback) {
        PublisherInfoTask task = new PublisherInfoTask(BF8Application.getAppContext(), callback);
        task.execute();
    }

    // 更新用户昵称
    public void updateUserInfo(String nickName,
                                                           TaskCallback<AttachmentJson> callback) {
        UpdateUserInfoTask task = new UpdateUserInfoTask(BF8Application.getAppContext(), callback);
        task.setParams(nickName);
        task.execute();
    }

    private class UpdateUserInfoTask extends BaseNetworkTask<AttachmentJson> {
        private String mNick;

        public UpdateUserInfoTask(Context context,
                                                                  TaskCallback<AttachmentJson> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(String nick) {
            mNick = nick;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public NetworkRequest buildRequest() {
            String params = "";

            try {
                // URL-encoding keeps spaces or & in a nickname from breaking the parameter; for
                // example "a b" becomes a+b, and non-ASCII characters become percent-encoded UTF-8
                // bytes.
                params = "nick=" + URLEncoder.encode(mNick, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return getRequestBuilder()
                    .setHeader(BF8Api.UPDATE_USER_INFO.getHeaderInfoMap())
                    .setUrl(BF8Api.UPDATE_USER_INFO.getCompleteUrlWithUser() + params)
                    .setPostBody(params)
                    .setMethod(BF8Api.UPDATE_USER_INFO.getMethod()).build();
        }

        @Override
        public AttachmentJson parse(NetworkResponse response, String parsed) throws ParseException {
            Gson gson = new Gson();

            L.i(TAG + "===parsed===" + parsed);

            UpdateUserInfoJson updateUserInfoJson =
                    gson.fromJson(parsed, UpdateUserInfoJson.class);
            // When Gson returns null for empty input the message is "Unknown". Any other status
            // than 200 reports the server's message instead.
            if (updateUserInfoJson == null || updateUserInfoJson.getStatus() != 200) {
                throw new ParseException(
                        updateUserInfoJson == null ? "Unknown" : updateUserInfoJson.getMessage());
            }

            L.i(TAG + "===updateUserInfoJson===" + updateUserInfoJson);

            // The attachment is returned as parsed, only after the 200 check has passed; if the
            // reply has no attachment field, Gson leaves it null and null is returned.
            AttachmentJson attachmentJson = updateUserInfoJson.getAttachment();

            L.i(TAG + "===attachmentJson===" + attachmentJson);

            return attachmentJson;
        }
    }

    // 获得发布号基本信息
    private class PublisherInfoTask extends BaseNetworkTask<PublisherInfoEntity> {
        public PublisherInfoTask(Context context,
                                                                 TaskCallback<PublisherInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class<PublisherInfoEntity> getType() {
            return PublisherInfoEntity.class;
        }

        @Override
        public NetworkRequest buildRequest() {
            // No headers or parameters are added, so the request is a bare call to the user-scoped
            // PUBLISHER_INFO URL with that endpoint's method.
            return getRequestBuilder()
                    .setUrl(BF8Api.PUBLISHER_INFO.getCompleteUrlWithUser())
                    .setMethod(BF8Api.PUBLISHER_INFO.getMethod())
                    .build();
        }
    }
}
