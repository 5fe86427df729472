/*
 * Sends three flags to a user-scoped endpoint and reports success as the integer 200. getUpdate
 * creates a HasUpdateTask, stores the flags on that task through setParams and executes it.
 * buildRequest turns the flags into a query string, and parse checks only the envelope status and
 * ignores any data.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateRedPointNet {

    private String TAG = UpdateRedPointNet.class.getSimpleName();

    public void getUpdate(boolean video,boolean version,boolean message,Callback<Integer> callback) {
        HasUpdateTask task = new HasUpdateTask(BF8Application.getAppContext(), callback);
        task.setParams(video,version,message);
        task.execute();


    }

    private class HasUpdateTask extends BaseNetworkTask {

        /**
         * The flags are held on each task instance, so each getUpdate call sends its own values.
         */
        private boolean mVideo;
        private boolean mVersion;
        private boolean mMessage;

        public void setParams(boolean video,boolean version,boolean message){
            this.mVideo = video;
            this.mVersion = version;
            this.mMessage = message;
        }

        public HasUpdateTask(Context context, Callback<Integer> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class getType() {
            return RedPointCache.class;
        }

        @Override
        public ParsedRequest buildRequest() {

            String urlParams = "";
            try {
                // Booleans are written as true or false. With video on and the others off, the
                // result is video=true&version=false&message=false, appended directly to the
                // user-scoped URL.
                String video = "video=" + URLEncoder.encode("" + mVideo, "UTF-8");
                String version = "&version=" + URLEncoder.encode("" + mVersion, "UTF-8");
                String message = "&message=" + URLEncoder.encode("" + mMessage, "UTF-8");

                urlParams = video + version + message;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            return getRequestBuilder().url(BF8Api.UPDATE_RED_POINT.getCompleteUrlWithUser()+urlParams).method(BF8Api.UPDATE_RED_POINT.getMethod()).build();
        }
        @Override
        public Integer parse(NetworkResponse response, String body) throws ParseError {
            LogUtils2.info(TAG + "===parsed===" + body);
            Gson gson = new Gson();
            BaseJson baseJson = gson.fromJson(body, BaseJson.class);
            if (baseJson == null || baseJson.getStatus() != 200) {
                throw new ParseError(baseJson == null ? "Unknow" : baseJson.getStatusText());
            }
            return 200;
        }
    }

}
