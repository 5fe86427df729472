/*
 * Drives one video's upload through the SUUpload SDK and turns its callbacks into queue updates
 * and service notifications. startSdkUpload builds the request from the entity, device info and
 * the session user, and registers this object as the listener. Progress callbacks update the held
 * entity, persist it through UploadManager and post a ProgressInfo event. The final state code is
 * routed to UploadService as finished, exception or network error. On finish, the accumulated
 * usePhoneData is reported to the server in whole mebibytes.
 */
package com.dralatec.bf8.upload;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.model.UploadTask;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.AppUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ProgressInfo;
import com.prirotor.app.engine.net.ParsedRequest;
import com.sohu.uploadsdk.SUUpload;
import com.sohu.uploadsdk.commontool.DeviceUtils;
import com.sohu.uploadsdk.model.SUUploadInfoInput;

import java.io.File;

public class UploadVideoTask implements UploadTask.UploadListener, SUUpload.UploadListener {

    private static final String TAG = UploadVideoTask.class.getSimpleName();
    /**
     * Public, and reset by setVideoInfo, so it matches the id of the entity passed most recently.
     */
    public long videoId;
    private UploadService uploadService;
    private Context context;
    public boolean paused= false;
    private float progress;
    private org.greenrobot.eventbus.EventBus eventBus;
    private UploadVideoInfoEntity videoInfo;

    //上传的几种状态
    public static final int STATE_INIT = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NET_ERROR = 2;
    public static final int STATE_UPLOAD_FAILED = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_WAITING = 5;

    /**
     * The context must be the UploadService itself. It is cast here and later receives the
     * finished, exception and net-error calls; any other context type fails with
     * ClassCastException.
     */
    public UploadVideoTask(Context context,UploadVideoInfoEntity videoInfo) {
        Log.i(UploadVideoTask.TAG,"---UploadVideoTask===");
        this.uploadService = (UploadService) context;
        this.context = context;

        setVideoInfo(videoInfo);
    }

    public void setVideoInfo(UploadVideoInfoEntity videoInfo) {
        this.videoInfo = videoInfo;
        videoId = videoInfo.getId();

        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
    }

    public long getVideoId(){
        return videoId;
    }

    //进度
    @Override
    public void onUpdateProgress(SUUpload sdk, long uploadedSize, long totoalSize) {
        LogUtils2.info(TAG, "onUpdateProgress uploadedSize = " + uploadedSize + ",totoalSize = " + totoalSize);

        // The cast to float avoids integer division, so 30 of 120 bytes gives 0.25. A total of 0
        // gives Infinity or NaN rather than an exception.
        progress = (float) uploadedSize / totoalSize;
        long usePhoneData = videoInfo.getUsePhoneData();
        LogUtils2.info(TAG,"videoInfo.getUploadedSize() ? " + videoInfo.getUploadedSize());
        //保存断点流量
        int networkType = PhoneTrafficNet.getNetworkType(context);
        // Only when getNetworkType returns 2 is the byte delta since the last callback added. For
        // example, a stored uploaded size of 40, a new size of 100 and a usePhoneData of 10 give
        // 70. This must run before setUploadedSize below, which overwrites the previous size it
        // subtracts.
        if (networkType == 2) {
            usePhoneData = usePhoneData + uploadedSize - videoInfo.getUploadedSize();
            videoInfo.setUsePhoneData(usePhoneData);
        }
        videoInfo.setProgress(progress);
        videoInfo.setUploadedSize(uploadedSize);
        UploadManager.getInstance(context)
                     .updateProgress(videoId, progress, usePhoneData, uploadedSize);
        Log.d(TAG,"isPause = " + paused);
        //eventBus发出进度
        try {
            // A failure while posting is caught, so it cannot break out of the SDK callback after
            // the progress has already been stored.
            eventBus.post(new ProgressInfo(videoId,progress));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadSuccess(File file, String result) {

    }

    //每个video对应一个状态
    @Override
    public void onUploaded(SUUpload sdk, int state) {
        // State 1 finishes, 2 is a network error and 3 a failed upload. Codes 22 to 31 reach
        // onUploadException with their own code, and any other value uses code 37.
        switch (state){
            case 1:
                onUploadFinished();
                break;
            case 2:
                onUploadNetError(STATE_NET_ERROR,"网络异常");
                break;
            case 3:
                onUploadException(STATE_UPLOAD_FAILED,"上传视频失败");
                break;
            case 22:
                onUploadException(22,"上传未完成，超过72小时，请重新创建视频");
                break;
            case 23:
                onUploadException(23,"正在转码，不可播放");
                break;
            case 24:
                onUploadException(24,"转码失败，不可播放");
                break;
            case 25:
                onUploadException(25,"转码成功，图片上传未完成，未审核");
                break;
            case 26:
                onUploadException(26,"转码成功，未审核，用户自已可以播放，其他人不可播放");
                break;
            case 27:
                onUploadException(27,"视频审核后，用户再次编辑");
                break;
            case 28:
                onUploadException(28,"用户自己删除，不可播放");
                break;
            case 29:
                onUploadException(29,"监控审核删除，不可播放");
                break;
            case 30:
                onUploadException(30,"监控审核通过，可以播放");
                break;
            case 31:
                onUploadException(31,"监控审核通过，只能自已，对外不可看");
                break;
            default://默认未知原因
                onUploadException(37, "未知原因");
                break;
        }
        Log.i(TAG,"int code = "+state);
    }

    @Override
    public void onCanceled(SUUpload sdk) {

    }

    /** ......................开始上传...................................*/
    public void startSdkUpload(UploadVideoInfoEntity videoInfo) {
        LogUtils2.info(TAG, "uploadSdkVideo");
        SUUploadInfoInput sdkUploadInfo = new SUUploadInfoInput();
        sdkUploadInfo.setLocalPath(videoInfo.getPath());
        sdkUploadInfo.setGid(DeviceInfo.getInstance().getGid2());
        sdkUploadInfo.setAppver(AppUtils.getVersionName());
        sdkUploadInfo.setPartner("282");
        UploadSpHelper spHelper = new UploadSpHelper(BF8Application.getAppContext());
        // The session must hold a user, since both the passport and the token are read from its
        // user info.
        sdkUploadInfo.setPassport(UserSession.getInstance(BF8Application.getAppContext())
                                             .getUserInfo()
                                             .getPassport());
        sdkUploadInfo.setSysver(DeviceUtils.getVersionRelease());
        sdkUploadInfo.setToken(UserSession.getInstance(BF8Application.getAppContext())
                          .getUserInfo()
                          .getAuth_token());
        sdkUploadInfo.setUploadFrom(56);
        sdkUploadInfo.setIsToken(1);
        sdkUploadInfo.setFast(0);
        sdkUploadInfo.setUa(DeviceInfo.getInstance().getUserAgent());

        sdkUploadInfo.setAppid(DeviceInfo.getInstance().getAppId());
        sdkUploadInfo.setVid(videoInfo.getId());
        LogUtils2.debug(TAG, "ID = " + videoInfo.getId());
        // Kept in sdkUpload so that cancelUpload cancels on this same SDK instance with this same
        // listener.
        sdkUpload = new SUUpload();
        sdkUpload.startUpload(sdkUploadInfo, this, context);
    }

    public void cancelUpload() {
        // When no upload was started from this task, a fresh SDK instance is created so that
        // cancelUpload is still called with this listener.
        if(sdkUpload == null) {
            sdkUpload = new SUUpload();
        }
        sdkUpload.cancelUpload(this);
    }

    private SUUpload sdkUpload;

    /** ......................视频上传流量上报...................................*/

    /**
     * 上传完成时，视频状态上报流量服务器
     * traffic=used  视频使用流量
     * videoId
     */
    public class TrafficReportTask extends BaseNetworkTask {

        int usedTraffic;

        /**
         * Shadows the enclosing task's videoId and is set only from the constructor argument.
         */
        long videoId;

        public TrafficReportTask(Context context,int usedTraffic,long videoId) {
            super(context);
            this.usedTraffic = usedTraffic;
            this.videoId = videoId;

        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            LogUtils2.info(TAG, "流量上报");

            LogUtils2.info(TAG, "traffic ? " + usedTraffic);
            // Both values are appended to the traffic endpoint's user URL as query parameters, for
            // example traffic=4&videoId=123.
            return getRequestBuilder().url(BF8Api.VIDEO_TRAFFIC.getCompleteUrlWithUser()+"&traffic="+usedTraffic+"&videoId="+videoId).method(BF8Api.VIDEO_TRAFFIC.getMethod())
                    .build();
        }
    }

    /** ......................视频上传读取状态...................................*/
    @Override
    //每个video对应一个状态
    public void onUploadError(File file, VolleyError e) {
        // Error from the UploadTask path: it only sets STATE_ERROR in both cache and preferences,
        // and the service is not notified here.
        LogUtils2.info(TAG, "---onUploadError  error.getMessage() ? " + e.getMessage());
        UploadManager.getInstance(context)
                     .updateUploadingState(videoInfo.getId(), STATE_ERROR);
    }

    public void onUploadFinished() {
        LogUtils2.info(TAG, "uploadFinish");
        LogUtils2.info(TAG, "--- videoInfo.getUsePhoneData()===" + videoInfo.getUsePhoneData());
        LogUtils2.info(TAG, "--- videoInfo.startTime===" + videoInfo.getStartTime());

        // Converts bytes to whole mebibytes, rounded to the nearest: 3,670,016 bytes is 3.5 and
        // rounds to 4.
        int usePhoneData = (int) Math.round(videoInfo.getUsePhoneData() / (1024.0 * 1024.0));
        LogUtils2.info(TAG,"---usePhoneData===" + usePhoneData);

        LogUtils2.info(TAG,"---id===" + videoId);

        //上报流量
        new TrafficReportTask(context, usePhoneData, videoId).execute();
        uploadService.onUploadFinished(videoId);
    }
    //异常
    public void onUploadException(int code, String message) {
        LogUtils2.info(TAG, "uploadException");

        LogUtils2.info(TAG,"---id===" + videoId);
        // Only the video id reaches the service; the code and message are not passed on.
        uploadService.onUploadException(videoId);
    }
    //网络异常
    public void onUploadNetError(int code, String message) {
        LogUtils2.info(TAG, "uploadNetError");

        LogUtils2.info(TAG,"---id===" + videoId);
        uploadService.onUploadNetError(videoId);
    }
}
