/*
 * Fetches one page of in-app messages for the current user and returns them as a list of
 * MessageEntity. getMessageList creates a MessageListTask whose setParams writes the page number
 * and size onto the enclosing StationMessageNet. buildRequest reads them into a query string, and
 * parse maps the envelope's status codes, where 1 means success and 0 means the account has no
 * messages.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.MessageEntity;
import com.dralatec.bf8.model.bean.StationMessageJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class StationMessageNet {

    private String TAG=StationMessageNet.class.getSimpleName();
    /**
     * These paging values are written by setParams and read by buildRequest, so they must be set
     * before execute.
     */
    private int mPg;
    private int mSize;

    /**
     * 获取站内消息列表
     *
     * @param pg       页号
     * @param size     每页条数
     */
    public void getMessageList(int pg, int size, Callback<List<MessageEntity>> callback) {
        MessageListTask task = new MessageListTask(BF8Application.getAppContext(), callback);
        task.setParams(pg, size);
        task.execute();
    }

    private class MessageListTask extends BaseNetworkTask {

        public MessageListTask(Context context, Callback<List<MessageEntity>> callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(int pg, int size) {
            StationMessageNet.this.mPg = pg;
            StationMessageNet.this.mSize = size;
        }

        @Override
        public Class getType() {

            return MessageEntity.class;
        }

        @Override
        public ParsedRequest buildRequest() {

            String urlParams = "";
            try {
                // For page 2 and size 20, this yields pg=2&size=20.
                String pg = "pg=" + URLEncoder.encode("" + mPg, "UTF-8");
                String size = "&size=" + URLEncoder.encode("" + mSize, "UTF-8");
                urlParams = pg + size;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // The same string is appended straight after the user-scoped URL, with no separator
            // added here, and is also sent as the request body.
            return getRequestBuilder().url(BF8Api.MESSAGE_LIST.getCompleteUrlWithUser() + urlParams).body(urlParams).method(BF8Api.MESSAGE_LIST.getMethod()).build();
        }

        @Override
        public List<MessageEntity> parse(NetworkResponse response, String body) throws ParseError {
            Log.i(TAG, "===parse---1"+body);
            List<MessageEntity> messageEntity = null;
            Gson gson = new Gson();
            StationMessageJson json = gson.fromJson(body, StationMessageJson.class);

            // Status 1 with a data element is the only success. Status 1 without data and status 0
            // both raise a ParseError with a fixed user-facing message, so an empty inbox arrives
            // on the error path. Any other status uses the server's status text, or Unknown for an
            // unparsed body.
            if (json != null && json.getStatus()==1) {
                JsonElement data = json.getData();
                Log.i(TAG, "parse: data====="+data );


                if(data != null) {
                    messageEntity = gson.fromJson(data.toString(), new TypeToken<List<MessageEntity>>() {
                    }.getType());
                }else {
                    throw new ParseError("您目前没有站内消息");
                }

            }else if(json != null && json.getStatus() == 0){
                throw new ParseError("此账号没有站内消息");
            }
            else {
                throw new ParseError(json==null?"Unknown":json.getStatusText());
            }
            return messageEntity;
        }
    }
}
