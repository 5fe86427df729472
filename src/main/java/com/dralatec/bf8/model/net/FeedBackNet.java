/*
 * Submits user feedback, made up of content text and contact details, to the FEED_BACK endpoint.
 * submitFeedBack builds a FeedBackTask, stores the two strings through setParams and calls
 * execute. buildRequest puts both strings, URL-encoded, in the query string. parse reports success
 * only when the reply's message is exactly "success". buildHeader returns a fixed map of parameter
 * values and is not called anywhere in this file.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.FeedBackJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 *意见反馈
 */
public class FeedBackNet {
    private String TAG = FeedBackNet.class.getSimpleName();
    /**
     * Outer-class fields written by FeedBackTask.setParams, so every task from one FeedBackNet
     * instance shares them.
     */
    private String mContent,mContact;

    /**反馈*/
    private class FeedBackTask extends BaseNetworkTask {

        public FeedBackTask(Context context,Callback listener) {
            super(context);
            setCallback(listener);
        }
        public void setParams(String content,String contact){
            mContact = contact;
            mContent = content;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                // Both strings must be non-null, since URLEncoder.encode fails on null; for
                // example, content "hi there" and contact "a@b" give "c=hi+there&contact=a%40b".
                query = "c="+URLEncoder.encode(mContent,"UTF-8")+
                        "&contact="+URLEncoder.encode(mContact,"UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder().setUrl(BF8Api.FEED_BACK.getCompleteUrl()+"?"+query).setMethod(BF8Api.FEED_BACK.getMethod()).build();
        }

        @Override
        public String parse(NetworkResponse networkResponse, String rawText) throws ParseError {
            Gson gson = new Gson();
            FeedBackJson feedBackJson = gson.fromJson(rawText, FeedBackJson.class);
            // The comparison is exact and case-sensitive. On success the callback receives the
            // string "success"; any other message becomes the ParseError text.
            if(feedBackJson != null && feedBackJson.getMessage().equals("success") ){
                return feedBackJson.getMessage();
            }else {
                throw new ParseError(feedBackJson == null ? "Unknown":feedBackJson.getMessage());
            }
            
        }
    }
    /**
     * Builds a new HashMap on every call, filled with the same constant string values each time.
     */
    public Map buildHeader(){
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid","123456789");
        param.put("poid","1");
        param.put("plat","3");
        param.put("partner","1");
        param.put("sver","5.2");
        param.put("sysver","8.2");
        param.put("gid","126");
        param.put("sys","1");
        param.put("pn","1");
        param.put("mfo","1");
        param.put("mfov","1");
        return param;
    }
    public void submitFeedBack(String content,String contact,Callback<String> listener){
        FeedBackTask task = new FeedBackTask(BF8Application.getAppContext(),listener);
        task.setParams(content,contact);
        task.execute();
    }
}
