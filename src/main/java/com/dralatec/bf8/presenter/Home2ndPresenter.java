/*
 * Serves four video bank tabs from one instance: each view registers through its own setter, and
 * every request builds a fresh Home2ndFragmentNet from the most recently set context. getVideoList
 * records the active tab in tabStatus and sends list results to views 1 to 3. deleteVideo reports
 * to view 1 or 2 according to that tab, and deleteUploadingVideo reports to view 4. The upload
 * service and its id list are static, so all presenter instances share them.
 */
package com.dralatec.bf8.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dralatec.bf8.model.bean.VideoBankListEntity;
import com.dralatec.bf8.model.net.Home2ndFragmentNet;
import com.dralatec.bf8.upload.UploadService;
import com.dralatec.bf8.utils.L;
import com.dralatec.bf8.view.VideoBank1stView;
import com.dralatec.bf8.view.VideoBank2ndView;
import com.dralatec.bf8.view.VideoBank3rdView;
import com.dralatec.bf8.view.VideoBank4thView;
import com.prirotor.app.engine.net.TaskCallback;

import java.util.List;

/**
 * One instance serves all four video bank views. List callbacks are routed by the tab of their own
 * getVideoList call; delete callbacks by the tab of the latest getVideoList call.
 */
public class Home2ndPresenter {
    private static final String TAG = Home2ndPresenter.class.getSimpleName();
    private Context context;
    /**
     * Static, so a service set through one presenter is seen by all of them; it stays null until
     * setMyService runs.
     */
    public static UploadService uploadService;
    public static List<Long> uploadVideoIdList;
    private int tabStatus = 0;
    private Home2ndFragmentNet home2ndFragmentNet;
    private VideoBank1stView videoBank1stView;
    private VideoBank2ndView videoBank2ndView;
    private VideoBank3rdView videoBank3rdView;
    private VideoBank4thView videoBank4thView;
    private Activity activity;
    public static final int VIDEO_BANK_1ST = 1;
    public static final int VIDEO_BANK_2ND = 2;
    public static final int VIDEO_BANK_3RD = 3;
    public static final int VIDEO_BANK_4TH = 4;

    public Home2ndPresenter(Activity activity) {
        this.activity=activity;
    }
    public void setMyService(UploadService myService1){
        uploadService=myService1;
    }

    public UploadService getMyService(){
        return uploadService;
    }

    /**
     * With no service registered, a new UploadService is created only to read its list, so the
     * result comes from that new object and not from a running upload.
     */
    public List<Long> getUploadVideoIdList() {
        L.d(TAG, "getUploadVideoIdList()");
        UploadService uploadService1 =uploadService;
        if(uploadService!=null){
        uploadService1=uploadService;
        }else {
            uploadService1=new UploadService();
        }
        return uploadService1.getVideoIdList();
    }
    public void setUploadVideoIdList(List<Long> list){
        uploadVideoIdList = list;
    }
    /**
     * Each setter overwrites the single shared context, so the view registered last supplies the
     * context for network calls and error Toasts.
     */
    public void setVideoBank1stView(Context context, VideoBank1stView videoBank1stView) {
        this.context = context;
        this.videoBank1stView = videoBank1stView;
    }

    public void setVideoBank2ndView(Context context, VideoBank2ndView videoBank2ndView) {
        this.context = context;
        this.videoBank2ndView = videoBank2ndView;
    }

    public void setVideoBank3rdView(Context context, VideoBank3rdView videoBank3rdView) {
        this.context = context;
        this.videoBank3rdView = videoBank3rdView;
    }

    public void setVideoBank4thView(Context context, VideoBank4thView videoBank4thView) {
        this.context =context;
        this.videoBank4thView =videoBank4thView;
    }
    public Activity getPresenterActivity(){
        return activity;
    }

    /**
     * Called at the start of every request, so each call uses a new net object built from the
     * context current at that moment.
     */
    private void initNet(){
        home2ndFragmentNet = new Home2ndFragmentNet(context);
    }

    /**
     * pipeline_id selects the tab and value is the page. Only ids 1 to 3 are dispatched to a view;
     * for example, results for VIDEO_BANK_4TH reach neither a list nor an error display.
     */
    public void getVideoList(final int pipeline_id, final int value) {
        Log.i(TAG, "---page===" +value );
        // Callbacks route by the pipeline_id of this request, so a later getVideoList for
        // another tab does not redirect an earlier result.
        tabStatus = pipeline_id;
        initNet();
        home2ndFragmentNet.getVideoList(pipeline_id,value, new TaskCallback<List<VideoBankListEntity>>() {
            @Override
            public void onSuccess(List<VideoBankListEntity> videoBankListEntities) {
                switch (pipeline_id) {
                    case VIDEO_BANK_1ST:
                        videoBank1stView.showVideoBank1stList(videoBankListEntities);
                        break;
                    case VIDEO_BANK_2ND:
                        videoBank2ndView.showVideoBank2ndList(videoBankListEntities);
                        break;
                    case VIDEO_BANK_3RD:
                        videoBank3rdView.showVideoBank3rdList(videoBankListEntities);
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                switch (pipeline_id) {
                    case VIDEO_BANK_1ST:
                        videoBank1stView.showMessage(e.getMessage());
                        break;
                    case VIDEO_BANK_2ND:
                        videoBank2ndView.showMessage(e.getMessage());
                        break;
                    case VIDEO_BANK_3RD:
                        videoBank3rdView.showMessage(e.getMessage());
                        break;
                }
            }
            
        });
    }

    /**
     * tabStatus is read when the reply arrives, so the message goes to whichever tab last called
     * getVideoList. Only tabs 1 and 2 are handled, and failures show a Toast.
     */
    public void deleteVideo(long videoId) {
        initNet();
        home2ndFragmentNet.deleteVideo(videoId, new TaskCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "deleteVideo===onSuccess===" + s);
                switch (tabStatus) {
                    case VIDEO_BANK_1ST:
                        videoBank1stView.showMessage(s);
                        break;
                    case VIDEO_BANK_2ND:
                        videoBank2ndView.showMessage(s);
                        break;
                }
                
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the same delete call as deleteVideo, but success is always reported to the fourth view.
     */
    public void deleteUploadingVideo(long videoId) {
        initNet();
        home2ndFragmentNet.deleteVideo(videoId, new TaskCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "---deleteUploadingVideo===onSuccess===" + s);
                videoBank4thView.showVideoDeleteSuccess(s);
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
