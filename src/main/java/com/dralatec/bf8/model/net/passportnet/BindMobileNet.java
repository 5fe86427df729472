/*
 * Binds a mobile number to the current user by sending the number and an auth code, both
 * URL-encoded, to the BIND_MOBILE endpoint. The response is decoded as a BindJson, and its
 * attachment, if any, is returned as an AttachmentJson. bindMobile runs its task with the
 * application context, not the Context stored by the constructor.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AttachmentJson;
import com.dralatec.bf8.model.bean.BindJson;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BindMobileNet {
    private static final String TAG = "BindMobileNet";
    private Context context;

    public BindMobileNet(Context context){
        this.context = context;
    }

    public void bindMobile(String mobile, String auth_code,Callback<AttachmentJson> callback)
    {
        BindTask task = new BindTask(BF8Application.getAppContext(),callback);
        task.setParams(mobile,auth_code);
        task.execute();
    }

    /**
     * The task is declared with a raw BaseNetworkTask type, and getType returns null, so the typed
     * result comes only from parse.
     */
    private class BindTask extends BaseNetworkTask {


        private String mMobile;
        private String mAuth_code;

        public BindTask(Context context, Callback<AttachmentJson> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class getType() {
            return null;
        }

        public void setParams(String mobile,String auth_code){
            mMobile = mobile;
            mAuth_code = auth_code;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                // URLEncoder.encode throws NullPointerException for null, so both values must be
                // non-null. If UTF-8 were unsupported, query would stay empty and the request
                // would carry no parameters.
                query = "mobile=" + URLEncoder.encode(mMobile, "UTF-8")
                        + "&auth_code=" + URLEncoder.encode(mAuth_code, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The query is joined straight to the user URL with no separator added here.
            return getRequestBuilder()
                    .url(BF8Api.BIND_MOBILE.getCompleteUrlWithUser() + query)
                    .method(BF8Api.BIND_MOBILE.getMethod())
                    .build();
        }

        @Override
        public AttachmentJson parse(NetworkResponse response, String responseContent) throws ParseError {
            Log.i(TAG, "parse: ==="+responseContent);
            final Gson gson = new Gson();
            BindJson bindJson = gson.fromJson(responseContent, BindJson.class);
            AttachmentJson attachmentJson = null;
            // Only a body that fails to parse raises ParseError. After that, an attachment that is
            // absent or JSON null returns null as a successful result, so the callback must allow
            // for null.
            if (bindJson == null) {
                throw new ParseError(bindJson == null ? "Unknown" : bindJson.getMessage());
            }
            JsonElement jsonElement = bindJson.getAttachment();
            Log.i(TAG, "parse: bind json===="+bindJson.toString());
            if (jsonElement != null && !jsonElement.isJsonNull()) {
                attachmentJson =gson.fromJson(jsonElement.toString(), AttachmentJson.class);
                Log.i(TAG, "parse: ======"+attachmentJson);
                Log.i(TAG, "parse:  result======"+attachmentJson.getStatus());
            }
            return attachmentJson;

        }
    }
}
