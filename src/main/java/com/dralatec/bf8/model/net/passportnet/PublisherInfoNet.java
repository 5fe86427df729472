/*
 * Reads and updates the current user's profile on BF8Api endpoints. getPublisherInfo runs
 * PublisherInfoTask, a request to PUBLISHER_INFO at the user-bound URL, with getType naming
 * PublisherInfoEntity. updateUserInfo runs UpdateUserInfoTask, which sends the nickname in a form
 * body to UPDATE_USER_INFO together with the session's passport and token and the device and
 * platform fields. That task returns the reply to the callback as AttachmentJson. Session and
 * device values are read while the request is being built, not stored in the task.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.PlatformInfo;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PublisherInfoNet {
    private static final String TAG = "PublisherInfoNet";

    public void getPublisherInfo(Callback<PublisherInfoEntity> callback) {
        new PublisherInfoTask(BF8Application.getAppContext(), callback).execute();
    }

    /**
     * The nickname must be non-null, because buildRequest URL-encodes it.
     */
    public void updateUserInfo(String nick, Callback<AttachmentJson> callback) {
        UpdateUserInfoTask task = new UpdateUserInfoTask(BF8Application.getAppContext(), callback);
        task.setParams(nick);
        task.execute();
    }

    private class UpdateUserInfoTask extends BaseNetworkTask {
        private String mNick;

        public UpdateUserInfoTask(Context context, Callback<AttachmentJson> callback) {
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
        public ParsedRequest buildRequest() {
            // Only nick is URL-encoded; the passport, token and device values are inserted exactly
            // as they are returned.
            String params = "";
            try {
                // PlatformInfo supplies the poid and plat values from getOsType and getClientType.
                PlatformInfo platformInfo = new PlatformInfo();

                // UserSession must already hold user info: getUserInfo() returning null would
                // throw NullPointerException here, and this catch does not handle it.
                params = "nick=" + URLEncoder.encode(mNick, "UTF-8")
                        + "&passport=" + UserSession.getInstance(BF8Application.getAppContext()).getUserInfo().getPassport()
                        + "&token=" + UserSession.getInstance(BF8Application.getAppContext()).getUserInfo().getAuth_token()
                        + "&gid=" + com.dralatec.bf8.config.DeviceInfo.getInstance().getGid2()
                        + "&appid=" + com.dralatec.bf8.config.DeviceInfo.getInstance().getAppId()
                        + "&ua=" + com.dralatec.bf8.config.DeviceInfo.getInstance().getUserAgent()
                        + "&sver=" + com.dralatec.bf8.config.DeviceInfo.getInstance().getAppVersion()
                        + "&poid=" + platformInfo.getOsType()
                        + "&plat=" + platformInfo.getClientType()
                        + "&birthday="
                        + "&gender=" + 0;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            LogUtils2.info(TAG,BF8Api.UPDATE_USER_INFO.getCompleteUrlWithUser());
            return getRequestBuilder()
                    .setUrl(BF8Api.UPDATE_USER_INFO.getCompleteUrl())
                    .setBody(params)
                    .setMethod(BF8Api.UPDATE_USER_INFO.getMethod())
                    .build();
        }

        @Override
        public AttachmentJson parse(NetworkResponse response, String parsed) throws ParseError {
            Gson gson = new Gson();

            LogUtils2.info(TAG, "===parsed===" + parsed);
            AttachmentJson attachmentJson = gson.fromJson(parsed, AttachmentJson.class);
            // Only an empty or unparseable reply fails. A reply with any status is returned, so
            // callers compare the status themselves.
            if (attachmentJson == null) {
                throw new ParseError("Unknown");
            }

            LogUtils2.info(TAG + "===updateUserInfoJson===" + attachmentJson);
            LogUtils2.info(TAG + "===attachmentJson===" + attachmentJson);
            return attachmentJson;
        }

    }

    /**
     * No parse is overridden here; the request carries no body or headers of its own, and the
     * user-bound URL selects whose profile comes back.
     */
    private class PublisherInfoTask extends BaseNetworkTask<PublisherInfoEntity> {
        public PublisherInfoTask(Context context, Callback<PublisherInfoEntity> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class<PublisherInfoEntity> getType() {
            return PublisherInfoEntity.class;
        }


        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG, "PublisherInfoTask url ? " + BF8Api.PUBLISHER_INFO.getCompleteUrlWithUser());
            return getRequestBuilder()
                    .setUrl(BF8Api.PUBLISHER_INFO.getCompleteUrlWithUser())
                    .setMethod(BF8Api.PUBLISHER_INFO.getMethod())
                    .build();
        }
    }
}
