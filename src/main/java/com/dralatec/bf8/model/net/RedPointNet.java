/*
 * Fetches a user-scoped record and decodes it into a RedPointCache for the callback. getUpdate
 * creates and executes a HasUpdateTask. The request adds no parameters of its own beyond what
 * getCompleteUrlWithUser supplies, and parse unwraps the status/data envelope.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

public class RedPointNet{

    private String TAG=RedPointNet.class.getSimpleName();

   public void getUpdate(Callback<RedPointCache> callback){
    HasUpdateTask task=new HasUpdateTask(BF8Application.getAppContext(),callback);
        task.execute();


   }

    private class HasUpdateTask extends BaseNetworkTask {

        public HasUpdateTask(Context context, Callback<RedPointCache> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class getType() {
            return RedPointCache.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().url(BF8Api.HAS_UPDATE.getCompleteUrlWithUser()).method(BF8Api.HAS_UPDATE.getMethod()).build();
        }

        @Override
        public RedPointCache parse(NetworkResponse response, String body) throws ParseError {
            LogUtils2.info(TAG +"===parsed==="+body);
            Gson gson = new Gson();
            BaseJson baseJson = gson.fromJson(body, BaseJson.class);
            if (baseJson==null||baseJson.getStatus()!=200){
                throw new ParseError(baseJson==null?"Unknow":baseJson.getStatusText());
            }
            JsonElement data = baseJson.getData();
            if (data != null) {
                RedPointCache redPointCache = gson.fromJson(data.toString(), RedPointCache.class);
                if (redPointCache != null) {
                    return redPointCache;
                }
            }

            return null;


        }
    }

}
