/*
 * Sends a device id to a user-scoped endpoint and reports the server's status string to the
 * callback. saveUserDevice stores the id on the enclosing SaveUserDeviceNet through the task's
 * setParams, then executes the task. buildRequest appends the id to the URL, and parse returns the
 * status instead of throwing on failure.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.SpecialJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

public class SaveUserDeviceNet {

    private String TAG = SaveUserDeviceNet.class.getSimpleName();
    private String mDeviceId;


    public void saveUserDevice(String deviceId,Callback<String> callback){
        SaveUserDeviceTask task  = new SaveUserDeviceTask(BF8Application.getAppContext(),callback);
        task.setParams(deviceId);
        task.execute();
    }

    private class SaveUserDeviceTask extends BaseNetworkTask {

        public SaveUserDeviceTask(Context context, Callback<String> callback){
            super(context);
            setCallback(callback);
        }


        public void setParams(String deviceId){
            SaveUserDeviceNet.this.mDeviceId = deviceId;
        }
        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            // The id is appended without URL encoding and with no separator added here, so an id
            // of abc becomes the base URL followed by deviceId=abc.
            return getRequestBuilder().url(BF8Api.SAVE_USER_DEVICE.getCompleteUrlWithUser()+"deviceId="+mDeviceId).method(BF8Api.SAVE_USER_DEVICE.getMethod()).build();
        }

        @Override
        public String parse(NetworkResponse volleyResponse, String response) throws ParseError {
            Log.i(TAG, "parse: ========="+response );
            SpecialJson json = new Gson().fromJson(response, SpecialJson.class);

            if("200".equals(json.getStatus())){
                 return "200";
            }else {

                return json.getStatus();
            }
        }
    }
}
