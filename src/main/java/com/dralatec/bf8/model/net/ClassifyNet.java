/*
 * Fetches the category list for the current user and delivers it through the caller's callback.
 * getClassify creates a ClassifyNetTask with the application context, registers the listener on it
 * and calls execute. The task's buildRequest takes both URL and method from BF8Api.CLASSIFY. Its
 * parse step turns the response body into a list of ClassifyEntity.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.ClassifyEntity;
import com.dralatec.bf8.model.bean.StationMessageJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.List;

/**
 * 获取分类
 */
public class ClassifyNet {
    private String TAG = ClassifyNet.class.getSimpleName();
    
    private class ClassifyNetTask extends BaseNetworkTask<List<ClassifyEntity>>{
        private List<ClassifyEntity> classifyEntityList;

        public ClassifyNetTask(Context context,Callback<List<ClassifyEntity>> listener) {
            super(context);
            setCallback(listener);
        }

        @Override
        public Class<List<ClassifyEntity>> getType() {
            // TypeToken's raw type is plain List, because the element type is erased at run time,
            // so the double cast only satisfies the compiler; parse supplies the full element type
            // itself.
            return (Class<List<ClassifyEntity>>) (Class) (new TypeToken<List<ClassifyEntity>>() {
            }.getRawType());
        }

        @Override
        public ParsedRequest buildRequest() {
            return this.getRequestBuilder().setUrl(BF8Api.CLASSIFY .getCompleteUrlWithUser()).setMethod(BF8Api.CLASSIFY .getMethod()).build();
        }

        @Override
        public List<ClassifyEntity> parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            List<ClassifyEntity> classifyEntities = null;
            Gson gson = new Gson();
            StationMessageJson baseJson = gson.fromJson(parsed, StationMessageJson.class);
            
            // Only status 1 counts as success. A null body, or any other status, raises ParseError
            // with the status text, or "Unknown" when the body did not parse at all.
            if (baseJson != null &&  baseJson.getStatus() == 1) {
                JsonElement jsonElement = baseJson.getData();
                Log.i(TAG, "===parse---2---" + jsonElement);
                 // A success reply whose data is null is not an error: the method returns null to
                 // the caller.
                 if (jsonElement != null){
                     Log.i(TAG, "===parse---3---" + jsonElement.toString());
                     // The data element is turned back into text and parsed again with a
                     // TypeToken, so Gson builds ClassifyEntity elements rather than generic maps.
                     classifyEntities = gson.fromJson(jsonElement.toString(),new TypeToken<List<ClassifyEntity>>(){}.getType());
                     
                 }
            } else {
                throw new ParseError(baseJson == null ? "Unknown":baseJson.getStatusText());
            }
            return classifyEntities;
        }
    }
    
    

    public ClassifyNet() {

    }
    
    public void getClassify(Callback<List<ClassifyEntity>> listener) {
        new ClassifyNetTask(BF8Application.getAppContext(),listener).execute();
        
    }
}
