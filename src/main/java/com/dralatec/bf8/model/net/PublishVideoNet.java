/*
 * Sends the requests of the video publishing flow: the cover image upload through UploadTask, a
 * query of a video's upload block info, the post of the video's metadata, its location update, and
 * the list of activities to publish under. The context from the constructor is reused by every
 * task, and each public method sets up a new task and executes it at once. Form values are
 * URL-encoded before they go into a query or body. Each task's parse has its own success code:
 * 100, 1 or 200.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.UploadTask;
import com.dralatec.bf8.model.UploadTask.UploadListener;
import com.dralatec.bf8.model.bean.ActivityListJson;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.ExamineVideoPartJson;
import com.dralatec.bf8.model.bean.UpdateColumnJson;
import com.dralatec.bf8.model.bean.VideoInfoJson;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PublishVideoNet {
    private static final String TAG = PublishVideoNet.class.getSimpleName();
    private Context mContext;

    public PublishVideoNet(Context context){
        mContext = context;
    }

    /**
     * Prefixing "" turns null into "null" before encoding, so a null value is sent as the text
     * null; e.g. "a b&c" becomes "a+b%26c". On an encoding failure the value is sent as an empty
     * string.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode("" + value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 上传图片文件
     */
    public void uploadImageFile(File imageFile,
                                Map<String, String> params,
                                UploadListener uploadListener) {
        Log.i(TAG, "--uploadImageFile===" + imageFile.getAbsolutePath());
        // The upload goes to the header variant of VIDEO_IMAGE_UPLOAD, not the user variant that
        // the other calls here use.
        UploadTask uploadTask = new UploadTask(mContext, BF8Api.VIDEO_IMAGE_UPLOAD.getCompleteUrlWithHeader());
        // Null params are allowed and skipped; each entry is added as a string field before the
        // file, which is added under the name "file".
        if (params != null) {
            for (Entry<String, String> entry : params.entrySet()) {
                uploadTask.addString(entry.getKey(), entry.getValue());
            }
        }
        uploadTask.addFile("file", imageFile);
        uploadTask.setUploadListener(uploadListener);
        uploadTask.execute();
    }

    /**
     * 获取上传文件的块信息
     */
    public void examineVideoUploadInfo(String url, long videoSize, Callback<ExamineVideoPartJson> callback){
        // videoSize is passed to setInfo, which stores it in videoId and sends it as the id query
        // value.
        ExamineVideoPartTask task = new ExamineVideoPartTask(mContext);
        task.setInfo(url, videoSize);
        task.setCallback(callback);
        task.execute();
    }

    /**
     * 向服务端上传视频基本信息
    */
    public void uploadVideoInfo(String videosize, String title, String cover,
                                int uploadfrom, int cateCode, long pid,
                                int actLabel, String desp, String videomd5, String blocation, Callback<VideoInfoJson> callback){
        // Numeric fields are appended as plain digits; the body is form text handed to setBody,
        // which must run before execute because buildRequest reads bodyString.
        UploadVideoInfoTask task = new UploadVideoInfoTask(mContext);
        // String values are URL-encoded here; the imei is encoded when appended in setBody.
        task.setBody("videosize="+encodeValue(videosize) +
                "&title="+encodeValue(title) +
                "&cover="+encodeValue(cover) +
                "&uploadFrom="+uploadfrom +
                "&cateCode="+cateCode +
                "&pid="+pid+
                "&actLabel=" + actLabel +
                "&desp=" + encodeValue(desp)+
                "&videomd5="+encodeValue(videomd5)+
                "&blocation="+encodeValue(blocation));

        task.setCallback(callback);
        task.execute();
    }

    /**
     * 上传视频地点信息
    */
    public void uploadLocation(long videoid, String lng, String province, String city, String lbs,
                               Callback<UpdateColumnJson> callback){
        // UTF-8 must be supported on every Java platform, so the catch does not run in practice;
        // the place values are encoded (lbs comes encoded), and "" + value turns null into "null".
        String parms = null;
        try {
            parms = "&videoId=" + videoid + "&location=" + URLEncoder.encode("" + lng, "UTF-8") + "&province=" + URLEncoder.encode("" + province, "UTF-8") +
                    "&city=" + URLEncoder.encode("" + city, "UTF-8") + "&lbs=" + lbs;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // parms begins with "&" and is appended to the user URL as it is in
        // UploadLocation.buildRequest.
        UploadLocation uploadLocation = new UploadLocation(mContext,parms);
        uploadLocation.setCallback(callback);
        uploadLocation.execute();
    }



    public void getPublishActivityList(Callback<List<ActivityListJson>> callback) {
        GetPublishActivityListTask task = new GetPublishActivityListTask(mContext);
        task.setCallback(callback);
        task.execute();
    }


    private class GetPublishActivityListTask extends BaseNetworkTask<List<ActivityListJson>>{

        public GetPublishActivityListTask(Context context) {
            super(context);
        }

        @Override
        public Class<List<ActivityListJson>> getType() {
            // getRawType gives List.class; the element type survives only in the TypeToken used in
            // parse.
            return (Class<List<ActivityListJson>>) new TypeToken<List<ActivityListJson>>(){}.getRawType();
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().url(BF8Api.ALL_ACTIVITY_UPLOAD.getCompleteUrlWithUser())
                    .method(BF8Api.ALL_ACTIVITY_UPLOAD.getMethod()).build();
        }

        @Override
        public List<ActivityListJson> parse(NetworkResponse response, String content) throws ParseError {
            List<ActivityListJson> json = null;
            Gson gson = new Gson();
            BaseJson baseJson = gson.fromJson(content, BaseJson.class);
            if (baseJson != null && baseJson.getStatus() == 200) {
                JsonElement jsonElement = baseJson.getData();
                if ( jsonElement != null ) {
                    // data must be a JSON object with a "list" member; a non-200 status or null
                    // data leaves json null, and the ParseError below reports statusText or
                    // "Unknown".
                    String listString = jsonElement.getAsJsonObject().get("list").toString();
                    json = gson.fromJson(listString, new TypeToken<List<ActivityListJson>>(){}.getType());
                }
            }
            if (json == null)
                throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
            return json;
        }
    }

    /**
     * 获取上传文件的块信息
     */
    private class ExamineVideoPartTask extends BaseNetworkTask<ExamineVideoPartJson>{

        /**
         * Both fields stay unset until setInfo is called, so setInfo must come before execute; an
         * unset url would be sent as the text "null" followed by the query.
         */
        String url;
        long videoId;

        public void setInfo(String url, long videoId){
            this.url = url;
            this.videoId = videoId;
        }

        public ExamineVideoPartTask(Context context) {
            super(context);
        }

        @Override
        public Class getType() {
            return ExamineVideoPartJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            // The fixed query parameters are appended with "&", so url must already contain a
            // query; the request is always a GET, whatever the endpoint.
            return getRequestBuilder().url(url+"&type=3&varname=sohu&outType=3&id="+videoId).method(Request.Method.GET).build();
        }

        @Override
        public ExamineVideoPartJson parse(NetworkResponse response, String content) throws ParseError {
            Log.i(TAG, "parse: ====="+content);
            ExamineVideoPartJson json = new Gson().fromJson(content, ExamineVideoPartJson.class);
            // Only code 100 counts as success; any other code is thrown with the number as the
            // message text, e.g. code 101 gives ParseError("101").
            if (json != null && json.getCode() == 100) {
                return json;
            }else{
                throw new ParseError(json == null ? "服务器异常" : ""+json.getCode());
            }
        }
    }

    private class UploadVideoInfoTask extends BaseNetworkTask<VideoInfoJson>{
        /**
         * The device id is read once, when the task object is created, through the application
         * context rather than the task's context; a null id is sent as an empty imei.
         */
        String imei = ((TelephonyManager) BF8Application.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String params = "";
        private String bodyString;
        public UploadVideoInfoTask(Context context) {
            super(context);
        }

        /**
         * Appends the encoded imei to the given body and stores the result; buildRequest sends
         * bodyString, so it stays null if this is never called.
         */
        public void setBody(String body) {
            try {
                params = "&imei=" + URLEncoder.encode(imei == null ? "" : imei,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bodyString = body +params;
        }

        @Override
        public Class<VideoInfoJson> getType() {
            return VideoInfoJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().url(BF8Api.VIDEO_INFO_UPLOAD.getCompleteUrlWithUser())
                    .method(BF8Api.VIDEO_INFO_UPLOAD.getMethod())
                    .body(bodyString)
                    .build();
        }

        @Override
        public VideoInfoJson parse(NetworkResponse response, String content) throws ParseError {
            VideoInfoJson json = new Gson().fromJson(content, VideoInfoJson.class);
            // Success is status 1 here; on failure the server's errmsg is used, or "Unknow" when
            // the body or errmsg is null.
            if (json != null && json.getStatus() == 1) {
                return json;
            }else{
                throw new ParseError(json == null || json.getErrmsg() == null ? "Unknow" : json.getErrmsg());
            }
        }
    }

    private class UploadLocation extends BaseNetworkTask<UpdateColumnJson>{
        String location;

        /**
         * parme is the prebuilt query tail from uploadLocation and is stored unchanged.
         */
        public UploadLocation(Context context,String parme) {
            super(context);
            this.location = parme;
        }

        @Override
        public Class<UpdateColumnJson> getType() {
            return UpdateColumnJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().url(BF8Api.VIDEO_LOCATION.getCompleteUrlWithUser()+location)
                    .method(BF8Api.VIDEO_LOCATION.getMethod()).build();
        }

        @Override
        public UpdateColumnJson parse(NetworkResponse response, String content) throws ParseError {
            UpdateColumnJson json = new Gson().fromJson(content, UpdateColumnJson.class);
            // Status 200 means success; otherwise statusText is thrown, or "Unkonw" when nothing
            // parsed.
            if (json != null && json.getStatus() == 200) {
                return json;
            }else{
                throw new ParseError(json == null ? "Unkonw" : json.getStatusText());
            }
        }
    }
}
