/*
 * Sends three caller-supplied strings to the H265_TYPE endpoint and returns the reply mapped to
 * H265typtData. getH265typtData creates the task with the application context and listener, stores
 * c, m and s through setH265Info, then calls execute. buildRequest sends them as the query
 * parameters cpu, modle and so.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.H265typtData;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class H265typeNet {
    private String TAG = H265typeNet.class.getSimpleName();

    public void getH265typtData(Callback<H265typtData> listener,String c, String m, String s) {
        H265typeTask task = new H265typeTask(BF8Application.getAppContext(), listener);
        task.setH265Info(c,m,s);
        task.execute();
    }
    /**获取h265类型*/
    private class H265typeTask extends BaseNetworkTask {
        private String cpu;
        private String modle;
        private String so;

        public H265typeTask(Context context, Callback<H265typtData> listener) {
            super(context);
            setCallback(listener);
        }

        /**
         * All three values must be non-null before execute, because buildRequest URL-encodes each
         * one and only catches the encoding exception.
         */
        public void setH265Info(String c, String m, String s) {
            cpu = c;
            modle = m;
            so = s;
        }

        @Override
        public Class getType() {
            return H265typtData.class;
        }

        @Override
        public ParsedRequest buildRequest() {

            String query = "";
            try {
                query = "cpu=" + URLEncoder.encode(cpu, "UTF-8") +
                        "&modle=" + URLEncoder.encode(modle, "UTF-8") +
                        "&so=" + URLEncoder.encode(so, "UTF-8");
               
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The query is appended straight onto the header URL, with no separator added here.
            return getRequestBuilder().setUrl(BF8Api.H265_TYPE.getCompleteUrlWithHeader() + query).setMethod(BF8Api.H265_TYPE.getMethod()).build();
        }

        @Override
        public H265typtData parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            Log.i(TAG, "parse: =====" + parsed);
            // There is no status check: whatever Gson maps from the body is returned, and Gson
            // returns null for an empty body.
            return  new Gson().fromJson(parsed, H265typtData.class);
        }
    }
}
