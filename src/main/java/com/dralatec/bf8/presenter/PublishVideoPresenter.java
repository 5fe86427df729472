/*
 * Drives the publish-video screen: it uploads a cover image, asks the upload SDK to create the
 * video record, and turns the SDK's result into view updates and a saved upload record.
 * uploadCoverImage stores the cover's local path and, on success, its URL. createVideo stores the
 * video length and starts SUUpload.createVideo with this object as listener. When onCreatedVideo
 * reports success, saveUploadRecord combines those stored fields, so the cover upload should
 * finish before creation for the record to carry a picture URL. Separate requests fetch activities
 * and album columns and post a location.
 */
package com.dralatec.bf8.presenter;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.model.UploadTask;
import com.dralatec.bf8.model.bean.ActivityListJson;
import com.dralatec.bf8.model.bean.AlbumEntity;
import com.dralatec.bf8.model.bean.ColumnEntity;
import com.dralatec.bf8.model.bean.UpdateColumnJson;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.bean.VideoImageJson;
import com.dralatec.bf8.model.net.ColumnNet;
import com.dralatec.bf8.model.net.PublishVideoNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringEncoder;
import com.dralatec.common.utils.VersionUtils;
import com.dralatec.bf8.view.WeelView.PublishVideoView;
import com.prirotor.app.engine.net.Callback;
import com.sohu.uploadsdk.SUUpload;
import com.sohu.uploadsdk.model.SUCreateInfoInput;
import com.sohu.uploadsdk.model.SUCreateInfoOutput;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishVideoPresenter implements SUUpload.CreateVideoListener {
    private static final String TAG = PublishVideoPresenter.class.getSimpleName();
    /**
     * Supplies the video path, title, file name and context, and receives every result; of the
     * methods here, only fetchPublishActivities checks it for null.
     */
    private PublishVideoView view;
    //上传图片
    private PublishVideoNet publishVideoNet;

    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_PASSPORT = "passport";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_CHANNEL_CODE = "channelCode";
    public static final String PARAM_UP_TYPE = "upType";
    public static final String PARAM_APPID = "appid";
    public static final String PARAM_FILE = "file";

    //封面图片url
    private String imageUrl;

    //封面图片本地路径
    private String imageFilePath;

    //上传视频时长
    private long videoLength;

    /**
     * Taken from the view at construction and used only to reach UploadManager.
     */
    private Context context;

    public PublishVideoPresenter(PublishVideoView view) {
        this.view = view;
        context = view.getmContext();
    }

    /**
     * 上传封面图片
     *
     * @param file 要上传的文件
     */
    public void uploadCoverImage(File file, int upType, long videoId, int lid, String title, String desp) {
        // The form parameters carry only the fixed appid alongside the file.
        Map<String, String> param = new HashMap<String, String>();
        param.put(PARAM_APPID, "100112");
        imageFilePath = file.getAbsolutePath();
        publishVideoNet = new PublishVideoNet(BF8Application.getAppContext());

        /**
         * 视频的封面图片上传
         */
        publishVideoNet.uploadImageFile(file, param, new UploadTask.UploadListener() {
            @Override
            public void onUploadSuccess(final File file, final String response) {
                Log.i(TAG, "-uploadImageFile--onUploadSuccess===" + response);
                VideoImageJson videoImageJson = null;
                Gson gson = new Gson();
                try {
                    // A malformed response is logged and leaves videoImageJson null, which falls
                    // through to the failure branch below.
                    videoImageJson = gson.fromJson(response, VideoImageJson.class);
                } catch (JsonSyntaxException e) {
                    Log.i(TAG, "onUploadSuccess: JsonSyntaxException " + e.getMessage() + " response :" + response);
                    e.printStackTrace();
                }

                // Only status 1 counts as success; a null result or any other status is reported
                // to the view as a failed upload.
                if (videoImageJson != null && videoImageJson.getStatus() == 1) {
                    //上传图片成功
                    //显示封面图片
                    imageUrl = videoImageJson.getUrl();
                    view.uploadImageSuccess(imageUrl);
                } else {
                    view.uploadImageFail();
                }
            }

            @Override
            public void onUploadError(final File file, final VolleyError error) {
                Log.i(TAG, "-uploadImageFile--onUploadError===" + error.getMessage());
                // Network errors report the same failure as a rejected response, with no error
                // detail passed to the view.
                view.uploadImageFail();
            }
        });
    }

    /**
     * 创建视频信息，结果回调到 onCreatedVideo
     */
    public void createVideo(String cover, int cateCode, long pid,
                             int actLabel, String desp, String location, long videoLength) {

        // The title is read from the view rather than passed in; a null title ends creation here
        // with no callback to the view.
        String videoTitle = view.getVideoTitle();
        this.videoLength = videoLength;
        if (videoTitle == null) {//标题如果为空，直接返回
            return;
        }

        TelephonyManager tm = (TelephonyManager) BF8Application.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission at runtime.
        String imei = tm.getDeviceId();

        SUCreateInfoInput input = new SUCreateInfoInput();


        input.setLocalPath(view.getVideoFile());
        LogUtils2.debug(TAG, view.getVideoFile());
        input.setGid(DeviceInfo.getInstance().getGid2());
        input.setImei(imei);
        input.setPartner("282");
        UploadSpHelper spHelper = new UploadSpHelper(
                BF8Application.getAppContext());
        // Passport and token both come from the session's stored user info.
        input.setPassport(UserSession.getInstance(BF8Application.getAppContext())
                .getUserInfo().getPassport());

        input.setToken(UserSession.getInstance(BF8Application.getAppContext())
                .getUserInfo().getAuth_token());
        input.setUploadFrom(56);
        input.setIsToken(1);
        input.setFast(0);

        // Title and description go through StringEncoder before reaching the SDK, while the cover
        // and location strings are sent as given.
        input.setTitle(StringEncoder.encode(videoTitle));
        input.setDesp(StringEncoder.encode(desp));
        input.setPid(pid);
        input.setCateCode(cateCode);
        input.setActLabel(actLabel);
        input.setBlocation(location);

        input.setCover(cover);

        input.setAppver(
                VersionUtils.getVersionName());
        input.setAppid(DeviceInfo.getInstance().getAppId());
        input.setUa(DeviceInfo.getInstance().getUserAgent());

        SUUpload sup = new SUUpload();
        // The outcome is delivered to onCreatedVideo on this object, the listener passed here.
        sup.createVideo(input, PublishVideoPresenter.this);
    }

    /**
     * Posts the location fields for the given vid through a fresh PublishVideoNet; the response is
     * not passed on to the view.
     */
    public void publishLocation(Context context, long vid, String lat, String lng, String file, String city) {
        PublishVideoNet updateViodeNet = new PublishVideoNet(context);
        updateViodeNet.uploadLocation(vid, lat, lng, file, city, new Callback<UpdateColumnJson>() {
            @Override
            public void onSuccess(UpdateColumnJson data) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Fetches the activity list and forwards it to the view, or shows a no-network message on
     * error; both paths check the view for null first.
     */
    public void fetchPublishActivities(Context context) {
        PublishVideoNet updateViodeNet = new PublishVideoNet(context);
        updateViodeNet.getPublishActivityList(new Callback<List<ActivityListJson>>() {
            @Override
            public void onSuccess(List<ActivityListJson> data) {
                if (view != null) {
                    view.getPublishActivityList(data);
                }
            }

            @Override
            public void onError(Exception e) {
                if (view != null) {
                    view.showMessage("当前无网络可用，请稍候再试");
                }
            }
        });
    }

    //获得专栏的列表
    public void loadAlbumList() {
        // Columns are requested for the current session user's uid.
        long uid = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo().getUid();
        new ColumnNet().getColumn(uid, 50, 1, new Callback<AlbumEntity>() {

            @Override
            public void onSuccess(AlbumEntity data) {
                Gson gson = new Gson();
                // The list's toString output is parsed again by Gson into ColumnEntity objects; a
                // null list leaves the view unchanged.
                if (data.getList() != null) {
                    ArrayList<ColumnEntity> columns = gson.fromJson(
                            data.getList().toString(),
                            new TypeToken<List<ColumnEntity>>() {
                            }.getType());
                    view.showAlbumList(columns);
                }
            }

            @Override
            public void onError(Exception e) {
                // Any error shows a generic network message.
                view.showMessage("网络异常");
            }
        });
    }


    /**
     * 保存上传记录
     *
     * @param id 创建的视频id
     */
    private void saveUploadRecord(long id) {
        String path = view.getVideoFile();
        File videoFile = new File(path);
        // File.length() returns 0 when the path does not exist, so a missing video is recorded
        // with size 0.
        long fileSize = videoFile.length();
        UploadVideoInfoEntity infoEntity = new UploadVideoInfoEntity();
        infoEntity.setPath(path);
        infoEntity.setPictureUrl(imageUrl);
        infoEntity.setId(id);
        infoEntity.setFileTime(view.getFileName());
        infoEntity.setVideoFileSize(fileSize);
        // The record enters UploadManager.addUploadVideo marked as uploading with progress 0.
        infoEntity.setIsUploading(1);
        infoEntity.setProgress(0f);
        // imageFilePath and imageUrl come from the last uploadCoverImage call, and videoLength
        // from the last createVideo call.
        infoEntity.setVideoPictruePath(imageFilePath);
        infoEntity.setVideoLength(videoLength);
        infoEntity.setTitle(view.getVideoTitle());
        UploadManager.getInstance(context).addUploadVideo(infoEntity);
    }

    /**
     * SDK callback for createVideo that maps the result code to view calls and messages.
     */
    @Override
    public void onCreatedVideo(SUUpload sup, SUCreateInfoOutput info) {
        // 处理信息，简单展示
        int resultCode = info.getResultCode();

        switch (resultCode) {
            // Code 1: the new id is saved to an upload record before the view hears of success and
            // shows the start-upload message.
            case 1:

                long id = info.getId();
                LogUtils2.info(TAG, "ID = " + info.getId());
                saveUploadRecord(id);
                view.createVideoInfoSuccess(id);
                view.showMessage("开始上传视频");

                break;
            // Code 9 is reported as the video already having been created; the id is logged but no
            // upload record is saved.
            case 9:

                long ID = info.getId();
                Log.i(TAG, "IDed = " + info.getId());
                view.createVideoInfofail(info);
                view.showMessage("该视频已经创建过");

                break;
            // Code 36 is reported as the title being too long.
            case 36:
                view.showMessage("视频标题过长");

                view.createVideoInfofail(info);

                break;
            // Any other code shows the SDK's own error message and logs it together with the code.
            default:
                view.showMessage(info.getErrmsg());
                Log.i(TAG, "ResultCode = " + resultCode + "|errmsg = "
                        + info.getErrmsg());
                view.createVideoInfofail(info);

                break;
        }
    }
}
