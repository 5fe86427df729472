/*
 * Fetches one string from the passport service's JfCode URL. getPassportJs creates a GetGidTask
 * and executes it without any caller input. The task POSTs only what PassportApi.signParams(null)
 * returns, using PassportApi.getDefaultHeaders() as headers. parse extracts the "data" member of
 * the JSON reply and gives it to the callback as a String, falling back to "" when that is not
 * possible.
 */
package com.dralatec.bf8.model.net.passportnet;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportJsGetNet {

    private String TAG = PassportJsGetNet.class.getSimpleName();


    public void getPassportJs(Callback<String> callback) {
        GetGidTask task = new GetGidTask(BF8Application.getAppContext(), callback);
        task.execute();
        LogUtils2.info(TAG, "task.execute();");
    }

    private class GetGidTask extends BaseNetworkTask<String> {

        public GetGidTask(Context context, Callback<String> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG, "url ？ " + PassportApi.getJfCodeUrl());
            LogUtils2.info(TAG, "mHeaders ？ " + PassportApi.getDefaultHeaders());
            LogUtils2.info(TAG, "mParamMap ？ " + PassportApi.signParams(null));
            // This call takes its headers from getDefaultHeaders, while the other passport tasks
            // here use buildHeaders.
            return getRequestBuilder()
                    .setUrl(PassportApi.getJfCodeUrl())
                    .setMethod(Request.Method.POST)
                    .setHeaders(PassportApi.getDefaultHeaders())
                    .setParams(PassportApi.signParams(null))
                    .build();
        }

        @Override
        public String parse(NetworkResponse response, String parsed) throws ParseError {
            LogUtils2.info(TAG, "===parsed===" + parsed);
            // The value starts as "". An empty body, a missing "data" key or malformed JSON
            // therefore each return "" to the callback instead of throwing ParseError.
            String data = "";

            try {
                if (StringUtils2.isNotEmpty(parsed)) {
                    JSONObject object = new JSONObject(parsed);
                    // getString coerces a non-string value to text, so a number under "data" comes
                    // back as its string form, for example 42 becomes "42".
                    if (object.has("data")) {
                        data = object.getString("data");
                    }
                    LogUtils2.info(TAG, "===data===" + data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtils2.info(TAG, "data===" + data);
            return data;
        }
    }

}
