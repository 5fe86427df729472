/*
 * Fetches the list of common tag strings. getCommonTags builds a CommonTagTask with the
 * application context and listener and calls execute. buildRequest takes URL and method from
 * BF8Api.COMMON_TAGS. parse reads the reply's msg part as a JSON array of strings and hands back a
 * List<String>.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.CommonTagJson;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.List;

/**
 * 获取常见标签
 */
public class CommonTagsNet {
    private String TAG = CommonTagsNet.class.getSimpleName();
    
    private class CommonTagTask extends BaseNetworkTask{
        /**
         * Shadows the outer TAG, so log lines from the task carry the task's class name.
         */
        private String TAG = CommonTagTask.class.getSimpleName();
        public CommonTagTask(Context context,Callback<List<String>> listener) {
            super(context);
            setCallback(listener);
        }

        @Override
        public Class getType() {
            return String.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().setUrl(BF8Api.COMMON_TAGS.getCompleteUrlWithHeader()).setMethod(BF8Api.COMMON_TAGS.getMethod()).build();
        }

        @Override
        public List<String> parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            List<String> tags = null;
            Gson gson = new Gson();
            CommonTagJson commonTagJson = gson.fromJson(parsed, CommonTagJson.class);
            // Only status 1 is success; a status-1 reply with a null msg returns null without
            // raising an error.
            if (commonTagJson != null &&  commonTagJson.getStatus() == 1) {
                if (commonTagJson.getMsg() != null) {
                    LogUtils2.info(TAG+"===commonTagJson===" + commonTagJson);
                    // The msg value goes to text, then to a JsonArray, then to text again before a
                    // TypeToken maps it to List<String>, so msg must hold a JSON array of strings.
                    JsonArray tagsArray = gson.fromJson(commonTagJson.getMsg().toString(), JsonArray.class);
                    LogUtils2.info(TAG+"===tagsArray===" + tagsArray);
                    tags = gson.fromJson(tagsArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                    LogUtils2.info(TAG + "===tags===" + tagsArray);
                }
            } else {
                // A null body gives the message "Unknown"; otherwise the server's status text
                // becomes the ParseError message.
                throw new ParseError(commonTagJson == null ? "Unknown":commonTagJson.getStatusText().toString());
            }
            LogUtils2.info(TAG + "===tags===" + tags);
            return tags;
        }
    }

    
    
    public CommonTagsNet() {

    }

    public void getCommonTags(Callback<List<String>> listener) {
        new CommonTagTask(BF8Application.getAppContext(), listener).execute();
        
    }
}
