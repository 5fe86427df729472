/*
 * Fetches a list of ADProrateFenChengEntity for a start and end time. Constructing ADProrateNet at
 * once builds an ADProrateTask, gives it the times and the callback, and executes it. The task
 * builds its URL from the times, then parses the body with Gson. It accepts the body only when
 * status is 1 and a fencheng element exists; otherwise it throws ParseError.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.ADProrateFenChengEntity;
import com.dralatec.bf8.model.bean.ADProrateJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.lang.reflect.Type;
import java.util.List;

public class ADProrateNet {

    private static final String TAG = ADProrateNet.class.getSimpleName();

    public ADProrateNet(Context context, String startTime, String endTime,
            Callback<List<ADProrateFenChengEntity>> callback) {
        ADProrateTask task = new ADProrateTask(context, callback);
        // Must come before execute, because buildRequest reads startTime and endTime; unset fields
        // would be concatenated as "null".
        task.setTime(startTime, endTime);
        task.execute();
    }

    private class ADProrateTask extends BaseNetworkTask<List<ADProrateFenChengEntity>> {
        private String startTime;
        private String endTime;

        private void setTime(String startTime, String endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public ADProrateTask(Context context, Callback<List<ADProrateFenChengEntity>> callback) {
            super(context);
            setCallback(callback);
        }

        @Override
        public Class<List<ADProrateFenChengEntity>> getType() {
            // only the raw List class is available at runtime
            Type type = new TypeToken<List<ADProrateFenChengEntity>>() {
            }.getRawType();
            // Unchecked cast of the erased List class; parse recovers the element type with a full
            // TypeToken.
            return (Class<List<ADProrateFenChengEntity>>) type;
        }

        @Override
        public ParsedRequest buildRequest() {
            // The times are appended as they are, with no URL encoding, directly after the string
            // from getCompleteUrlWithUser.
            return getRequestBuilder()
                    .url(BF8Api.PROFIT_PRORATE_DETAIL.getCompleteUrlWithUser() + "startTime=" + startTime
                            + "&endTime=" + endTime).method(BF8Api.PROFIT_PRORATE_DETAIL.getMethod()).build();
        }

        @Override
        public List<ADProrateFenChengEntity> parse(NetworkResponse response, String reponseStr) throws ParseError {
            List<ADProrateFenChengEntity> entityList = null;
            Gson gson = new Gson();
            // Malformed JSON makes Gson throw its own unchecked JsonSyntaxException, which escapes
            // this method instead of becoming a ParseError.
            ADProrateJson json = gson.fromJson(reponseStr, ADProrateJson.class);
            if (json != null && json.getStatus() == 1) {
                JsonElement fencheng = json.getFencheng();
                if (fencheng != null) {
                    Log.i(TAG, "JsonElement fencheng===" + fencheng.toString());
                    // The element is serialized back to text and parsed with the parameterized
                    // TypeToken type, so Gson builds ADProrateFenChengEntity items rather than
                    // generic maps.
                    entityList = gson.fromJson(fencheng.toString(), new TypeToken<List<ADProrateFenChengEntity>>() {
                    }.getType());
                }
            }
            // Reached for a null body, a status other than 1, a missing fencheng, or a fencheng
            // that parses to null. The message is the response's result field, or "Unknow" only
            // when the whole body parsed to null.
            if (entityList == null) {
                throw new ParseError(json == null ? "Unknow" : json.getResult());
            }
            return entityList;
        }
    }

}
