/*
 * Fetches withdrawal history records between two time strings. Creating a WithdrawHistoryNet
 * starts the request, because the constructor builds the task with the callback, stores the time
 * range and executes it; there is no other entry point. The result reaches the callback as a list,
 * but only when the response envelope reports status 1.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.WithdrawHistoryEntity;
import com.dralatec.bf8.model.bean.WithdrawHistoryJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.List;

/**
 * 提现历史记录
 * */
public class WithdrawHistoryNet {
    private static final String TAG = WithdrawHistoryNet.class.getSimpleName();
    public WithdrawHistoryNet(Context context, String fromTime, String toTime, Callback<List<WithdrawHistoryEntity>> callback) {
        WithdrawHistoryTask task = new WithdrawHistoryTask(context, callback);
        // The times must be set before execute, because buildRequest reads them.
        task.setTime(fromTime, toTime);
        task.execute();
    }
    private class WithdrawHistoryTask extends BaseNetworkTask<List<WithdrawHistoryEntity>> {
        private String fromTime;
        private String toTime;
        public WithdrawHistoryTask(Context context, Callback<List<WithdrawHistoryEntity>> callback) {
            super(context);
            setCallback(callback);
        }
        public void setTime(String fromTime, String toTime){
            this.fromTime = fromTime;
            this.toTime = toTime;
        }

        @Override
        public List<WithdrawHistoryEntity> parse(NetworkResponse response, String responseContent) throws ParseError {
            List<WithdrawHistoryEntity> list = null;
            final Gson gson = new Gson();
            WithdrawHistoryJson baseJson = gson.fromJson(responseContent, WithdrawHistoryJson.class);
            // A response counts as success only when the status is 1 and the list is present. Any
            // other status, or a missing list, gives ParseError with getResult(), or with "Unknow"
            // when the body did not parse at all.
            if (baseJson != null && baseJson.getStatus() == 1) {
                JsonElement jsonElement = baseJson.getList();
                if(jsonElement != null ) {
                    Log.i(TAG, "JsonElement fencheng===" + jsonElement.toString());
                    list = gson.fromJson(jsonElement.toString(), new TypeToken<List<WithdrawHistoryEntity>>() {
                    }.getType());
                }
            }
            if (list == null) {
                throw new ParseError(baseJson == null ? "Unknow" : baseJson.getResult());
            }
            return list;
        }

        @Override
        public Class<List<WithdrawHistoryEntity>> getType() {
            // Only the raw List class survives erasure; parse supplies the full element type with
            // its own TypeToken.
            return (Class<List<WithdrawHistoryEntity>>) (Class) new TypeToken<List<WithdrawHistoryEntity>>() {
            }.getRawType();
        }

        @Override
        public ParsedRequest buildRequest() {
            // Both times are appended without encoding: fromTime "a" and toTime "b" give
            // "...fromTime=a&toTime=b" right after the user URL.
            return this.getRequestBuilder()
                    .url( BF8Api.PROFIT_WITHDRAW_HISTORY.getCompleteUrlWithUser()+
                            "fromTime=" + fromTime + "&toTime=" + toTime)
                    .method(BF8Api.PROFIT_WITHDRAW_HISTORY.getMethod())
                    .build();
        }
    }
}
