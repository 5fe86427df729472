/*
 * Loads pages of the user's video list and deletes single videos. Both tasks use the Context given
 * to the constructor. getVideoList stores the status argument in the shared tabStatus field, then
 * runs a list task for the given page. The task's buildRequest reads tabStatus from the outer
 * instance, so two calls on one instance with different statuses both see the last one stored.
 * deleteVideo passes the video id to the task's constructor and sets the callback afterwards. Both
 * tasks treat status 200 as success.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.VideoBankListEntity;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.util.List;

public class Home2ndFragmentNet {
    private Context context;
    private static final String TAG = Home2ndFragmentNet.class.getSimpleName();
    /**
     * Defaults to 1 and is overwritten by each getVideoList call; it is read when the list request
     * is built.
     */
    private int tabStatus = 1;

    public Home2ndFragmentNet(Context appContext) {
        this.context = appContext;
    }

    public void getVideoList(int status, int pager, Callback<List<VideoBankListEntity>> callback) {

        tabStatus = status;
        VideoBankGetListTask task = new VideoBankGetListTask(context, callback);
        task.setPage(pager);
        task.execute();
    }

    public void deleteVideo(long videoId, Callback<String> callback) {

        VideoBankDeleteVideoTask task = new VideoBankDeleteVideoTask(context, videoId);
        // The callback is set here, after construction, because this task's constructor takes the
        // video id instead of the listener.
        task.setCallback(callback);
        task.execute();
    }


    /**
     * 编辑状态-删除视频接口对象
     */
    private class VideoBankDeleteVideoTask extends BaseNetworkTask<String> {
        private long videoId;


        public VideoBankDeleteVideoTask(Context context, long id) {
            super(context);
            videoId = id;
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return
                    this.getRequestBuilder().setUrl(BF8Api.VIDEO_DELETE.getCompleteUrlWithUser() + "&videoId=" + videoId).setMethod(BF8Api.VIDEO_DELETE.getMethod()).build();

        }

        @Override
        public String parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            Log.i(TAG, "parse: delete=======" + parsed);
            Gson gson = new Gson();
            BaseJson baseJson = gson.fromJson(parsed, BaseJson.class);

            // This branch only logs; the result is decided in the return below.
            if (baseJson != null && baseJson.getStatus() == 200) {

                Log.i(TAG, "baseJson.getStatusText===" + baseJson.getStatusText());
            }


            // Never throws: a null body or any status other than 200 yields the literal "删除异常". On
            // success the server's status text is returned, so callers must compare the string to
            // tell failure from success.
            return baseJson == null || baseJson.getStatus() != 200 ? "删除异常" : baseJson.getStatusText();
        }
    }


    /**
     * 视频列表接口对象
     */
    private class VideoBankGetListTask extends BaseNetworkTask<List<VideoBankListEntity>> {

        int page;

        public void setPage(int page) {
            this.page = page;
            Log.i(TAG, "---page===" + page);
        }

        public VideoBankGetListTask(Context context, Callback<List<VideoBankListEntity>> listener) {
            super(context);
            setCallback(listener);
        }

        @Override
        public Class<List<VideoBankListEntity>> getType() {
            // TypeToken's raw type is plain List, so the cast only satisfies the compiler; parse
            // supplies the element type itself.
            return (Class<List<VideoBankListEntity>>) (Class) (new TypeToken<List<VideoBankListEntity>>() {
            }.getRawType());
        }

        @Override
        public ParsedRequest buildRequest() {
            Log.i(TAG, "url=my=video=" + BF8Api.VIDEO_LIST.getCompleteUrlWithHeader());

            // Page size and cover size are fixed; for example, page 2 with tabStatus 1 adds
            // "&page=2&pageSize=20&tabStatus=1&coverWidth=640&coverHeight=360".
            return
                    this.getRequestBuilder().setUrl(BF8Api.VIDEO_LIST.getCompleteUrlWithUser() +
                            "&page=" + page + "&pageSize=20&tabStatus=" + tabStatus + "&coverWidth=640&coverHeight=360").setMethod(BF8Api.VIDEO_LIST.getMethod()).build();

        }

        @Override
        public List<VideoBankListEntity> parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            Log.i(TAG, "parse: list=========" + parsed);
            Gson gson = new Gson();
            List<VideoBankListEntity> videoBankListEntities = null;
            BaseJson baseJson = gson.fromJson(parsed, BaseJson.class);

            if (baseJson != null && baseJson.getStatus() == 200) {
                JsonElement jsonElement = baseJson.getData();
                if (jsonElement != null) {
                    // The data part must be a JSON object with a "list" member, since
                    // getAsJsonObject and the toString call in the log line both depend on it.
                    JsonObject object = jsonElement.getAsJsonObject();

                    Log.i(TAG, "parse===object.get(\"list\").toString()===" + object.get("list").toString());
                    videoBankListEntities = gson.fromJson(object.get("list"), new TypeToken<List<VideoBankListEntity>>() {
                    }.getType());
                }
            }

            // A null result from any cause (no body, status other than 200, null data or a JSON
            // null list) raises ParseError. An empty array is returned as an empty list.
            if (videoBankListEntities == null) {
                throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
            } else {
                return videoBankListEntities;
            }
        }
    }

}
