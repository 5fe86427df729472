/*
 * Loads the full activity list and delivers it as List<Banner>. getAllActivity runs a
 * ShowAllActivityTask on the caller's context. parse expects an envelope whose data is an object
 * holding a list array, and any outcome that yields no list is reported as a ParseError.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.model.bean.BaseJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.List;

public class ShowAllActivityNet {


    private static final String TAG = ShowAllActivityTask.class.getSimpleName();

    public void getAllActivity(Context context,Callback<List<Banner>> callback) {
        ShowAllActivityTask task=new ShowAllActivityTask(context,callback);
        task.execute();
    }


        private class ShowAllActivityTask extends BaseNetworkTask<List<Banner>> {


            public ShowAllActivityTask(Context context,Callback<List<Banner>> callback) {
                super(context);
                setCallback(callback);
            }

            @Override
            public Class<List<Banner>> getType() {

                // Generic types are erased at runtime, so the TypeToken's raw type is plain List
                // and the cast to Class<List<Banner>> is unchecked. The element type is supplied
                // separately in parse.
                return (Class<List<Banner>>) new TypeToken<List<Banner>>(){}.getRawType();
            }

            @Override
            public ParsedRequest buildRequest() {
                return getRequestBuilder().url(BF8Api.ALL_ACTIVITY_LIST.getCompleteUrl()).method(BF8Api.ALL_ACTIVITY_LIST.getMethod()).build();
            }


            @Override
            public List<Banner> parse(NetworkResponse response, String responseString) throws ParseError {
                Gson gson = new Gson();
                List<Banner> listActivityInfo = null;
                BaseJson json = gson.fromJson(responseString, BaseJson.class);

                if (json != null && json.getStatus() == 200) {
                    JsonElement data = json.getData();
                    if (data != null) {
                        // getAsJsonObject throws IllegalStateException when data is not a JSON
                        // object. The list member is decoded with a TypeToken so that Gson builds
                        // Banner elements rather than maps.
                        listActivityInfo = gson.fromJson(data.getAsJsonObject().get("list").toString(), new TypeToken<List<Banner>>() {}.getType());
                    }
                }

                // A status other than 200, a missing data element or a null list all end here. The
                // message is the status text, or Unknown when the body did not parse.
                if (listActivityInfo == null) {
                    throw new ParseError(json == null ? "Unknown" : json.getStatusText());
                }
                return listActivityInfo;
            }
        }
    }
