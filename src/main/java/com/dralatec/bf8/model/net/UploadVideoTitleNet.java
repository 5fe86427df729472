/*
 * Sends two kinds of video edits for the current user and returns the server's VideoInfoJson.
 * uploadVideoUrl runs an UpdateVideoUrlTask that sends a vid/srcvid pair. uploadVideoTitle builds
 * an id/title form body and runs an UpdateVideoTitleTask, which appends the device IMEI before
 * sending. Both tasks use the context given to the constructor, and each call creates a fresh
 * task, so parameters are not shared between calls.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.VideoInfoJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UploadVideoTitleNet {

    private static final String TAG = UploadVideoTitleNet.class.getSimpleName();
    private Context mContext;

    public UploadVideoTitleNet(Context context) {
        mContext = context;
    }

    public void uploadVideoUrl(long vid,long srcvid, Callback<VideoInfoJson> callback){
        UpdateVideoUrlTask task = new UpdateVideoUrlTask(mContext);
        task.setBody(vid,srcvid);
        task.setCallback(callback);
        task.execute();
    }


    public void uploadVideoTitle(String title, long id, Callback<VideoInfoJson> callback ) {

        UpdateVideoTitleTask task = new UpdateVideoTitleTask(mContext);
        String bodyString = null;
        try {
            // Only the title is URL-encoded: id 42 with the title "my clip" gives
            // id=42&title=my+clip. If encoding failed, bodyString would stay null and setBody
            // would turn it into the text null.
            bodyString  = "id="+id+"&title="+ URLEncoder.encode(title,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        task.setBody(bodyString);
        task.setCallback(callback);
        task.execute();
    }


    private class UpdateVideoUrlTask extends BaseNetworkTask<VideoInfoJson>{

        private long srcvid;
        private long vid;

        public void setBody(long vid,long srcvid) {

            this.vid = vid;
            this.srcvid = srcvid;
        }

        public UpdateVideoUrlTask(Context context) {
            super(context);
        }

        @Override
        public Class<VideoInfoJson> getType() {
            return VideoInfoJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            String params = "";
            try {
                 // For vid 5 and srcvid 7, this is vid=5&srcvid=7. The pair is appended to the URL
                 // after an & and is also sent as the body.
                 params = "vid="+vid+"&srcvid="+srcvid;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return getRequestBuilder().url(BF8Api.VIDEO_CHANGE_PLAYURL.getCompleteUrlWithUser() + "&" + params).method(BF8Api.VIDEO_CHANGE_PLAYURL.getMethod()).body(params).build();
        }

        @Override
        public VideoInfoJson parse(NetworkResponse volleyResponse, String response) throws ParseError {
            Gson gson = new Gson();
            VideoInfoJson json = gson.fromJson(response, VideoInfoJson.class);
                return json;
        }
    }

    private class UpdateVideoTitleTask extends BaseNetworkTask<VideoInfoJson>{

        /**
         * The IMEI is read once, when the task is constructed, through
         * TelephonyManager.getDeviceId. That call needs the READ_PHONE_STATE permission and may
         * return null.
         */
        String imei = ((TelephonyManager) BF8Application.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        private String bodyString;
        String params = "";

        public UpdateVideoTitleTask(Context context) {
            super(context);
        }


        public void setBody(String body)  {
            // A null IMEI is sent as an empty value, so the body ends in &imei= with nothing after
            // it.
            try {
                params = "&imei="+ URLEncoder.encode(imei == null ? "" : imei,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bodyString = body+params;
        }

        @Override
        public Class<VideoInfoJson> getType() {
            return VideoInfoJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().url(BF8Api.VIDEO_EDIT_INFO.getCompleteUrlWithUser()).method(BF8Api.VIDEO_EDIT_INFO.getMethod()).body(bodyString).build();
        }

        @Override
        public VideoInfoJson parse(NetworkResponse volleyResponse, String response) throws ParseError {
            Gson gson = new Gson();
            VideoInfoJson json = gson.fromJson(response, VideoInfoJson.class);
            // Status 1 means success for this task. Failures carry the server's errmsg, or Unknow
            // when errmsg or the whole body is missing.
            if (json != null && json.getStatus() == 1) {
                return json;
            } else {
                throw new ParseError(json == null || json.getErrmsg() == null ? "Unknow" : json.getErrmsg());
            }
        }
    }
}
