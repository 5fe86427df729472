/*
 * Runs as a bound Android service that keeps one UploadVideoTask per video being uploaded and
 * reacts to start, stop and delete intents and to connectivity changes. onStartCommand loads the
 * video record from SpHelper by its "video_id" extra and routes it to startUpload, stopUpload or
 * the delete loop. These keep taskList, videoSet and videoIdList in step and write each video's
 * uploading flag back to SpHelper. A bound caller must call setHomeActivity before connectivity
 * broadcasts arrive, because that call registers the receiver and builds the dialog shown on
 * mobile data. Unbinding stops the tracked tasks, saves the id list under the caller's uid and
 * stops the service.
 */
package com.dralatec.bf8.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.utils.EventBusDeleteVideo;
import com.dralatec.bf8.utils.EventVBusMessagePauseAllUpload;
import com.dralatec.bf8.utils.SpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MyService extends Service {

    private static final String TAG = MyService.class.getSimpleName();
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_FINISHED = "ACTION_FINISHED";
    public static final String ACTION_DELETE = "ACTION_DELETE";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    public static final String ACTION_SHOW_LIST = "ACTION_SHOW_LIST";
    private MyBinder binder;
    /**
     * Ids of videos queued or uploading. startUpload appends and deduplicates, uploadFinished and
     * the delete action remove ids, startAll reloads it from SpHelper, and onUnbind saves it.
     */
    public List<Long> videoIdList;
    private Activity activity;
    private NetworkStatusBroadcast mReceiver;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private AlertDialog.Builder promptBuilder;
    private AlertDialog promptDialog;
    private String uid;
    /**
     * Live upload tasks. A task is paused through its stopUpload and then dropped from this list.
     */
    public List<UploadVideoTask> taskList;
    private HashMap<Long, Boolean> uploadStatusMap = new HashMap<Long, Boolean>();
    public MyService() {
        videoIdList = new ArrayList<Long>();
        this.binder = new MyBinder();
    }
    private BackUploadingList view;
    @Override
    public void onCreate() {
        Log.i(TAG, "---onCreate===");
        // taskList is created here, not in the constructor, so it exists only after the system has
        // called onCreate.
        taskList = new ArrayList<UploadVideoTask>();
    }
    // 绑定服务获取服务中的对象
    public class MyBinder extends Binder {
        /**
         * Returns the running instance so that a bound caller in the same process can call its
         * public methods directly.
         */
        public MyService getService() {
            return MyService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "---onBind===");
        return this.binder;
    }
    /**
     * Acts only when the warning setting is on and at least one id is queued. Network type 0
     * (logged as no network) pauses everything, 1 (WIFI) resumes, and 2 (mobile data) pauses and
     * asks the user. The setting is read through activity, so setHomeActivity must have run.
     */
    public void checkNrtTppeAndWarn(Context context) {
        Log.i(TAG, "网络变化");
        SpHelper spHelper = new SpHelper(activity);
        boolean isOn = spHelper.getWarnState().isOpenWarn();
        Log.i(TAG, "isOn = " + isOn);
        if(isOn && videoIdList.size() >= 1) {
            int netWorkType = PhoneTrafficNet.getNetworkType(getApplicationContext());
            switch (netWorkType) {
            case 0:
                Log.i(TAG, "没有网络");
                if(taskList.size() > 0) {
                    EventBus.getDefault().post(new EventVBusMessagePauseAllUpload(0));
                    stopAll();
                    Toast.makeText(context, "无网络，上传停止", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                Log.i(TAG, "WIFI网络");

                if(taskList.size() > 0) {
                    // The loop stops at the first task that is not paused, so the flag ends true
                    // only when every task is paused. For example, with tasks paused then running,
                    // it breaks with false and nothing restarts.
                    boolean allTaskIsPause = false;
                    for(UploadVideoTask task : taskList) {
                        allTaskIsPause = task.isPause;
                        if(!allTaskIsPause) {
                            break;
                        }
                    }
                    if(allTaskIsPause) {
                        startAll();
                    }
                }
                break;
            case 2:
                Log.i(TAG, "移动流量");
            /*
             *                  流量警报模式
             *
             *      离开Wifi，进入流量模式，显示AlertDialog，提示当前是流量，到底继续否继续?
             *      点击否，任务停止，继续监听网络
             *      点击是，任务继续，继续监听网络
             *
             */
                stopAll();
                // Code 0 tells subscribers that uploads are paused; the dialog's continue button
                // posts 1.
                EventBus.getDefault().post(new EventVBusMessagePauseAllUpload(0));

                 // The message is sent from a new thread, but dialogHandler runs on the main
                 // looper, so dialog.show runs on the UI thread.
                 new Thread(){
                     @Override
                     public void run() {
                         dialogHandler.sendEmptyMessage(0);
                     }
                 }.start();
                break;
            }
        }
    }
    /**
     * dispatchMessage is overridden, so the dialog check follows normal dispatch for every
     * message. sendEmptyMessage leaves arg1 at 0, so the branch is taken.
     */
    private Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.arg1 == 0) {
                if(!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    };
    /**
     * Each call registers a new connectivity receiver and rebuilds the dialog against this
     * activity; onDestroy unregisters the receiver held in mReceiver.
     */
    public void setHomeActivity(Activity activity) {
        Log.i(TAG, "---setHomeActivity===");
        this.activity = activity;
        mReceiver = new NetworkStatusBroadcast();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
        builder = new AlertDialog.Builder(activity);
        builder.setTitle("WiFi已经断开");
        builder.setMessage("上传已停止，是否继续上传");
        builder.setCancelable(true);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Continue reloads every queued id from SpHelper and restarts it, then posts 1 so
        // listeners leave the paused state.
        builder.setNeutralButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAll();
                EventBus.getDefault().post(new EventVBusMessagePauseAllUpload(1));
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // A touch outside does not dismiss the dialog, but the back key still cancels it because
        // the builder is cancelable.
        dialog.setCanceledOnTouchOutside(false);
    }
    public  class NetworkStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNrtTppeAndWarn(context);
        }
    }
    /**
     * Only ids with a live task in videoSet go through stopUpload. That check matters because
     * stopUpload starts a video when it finds no task for the id. Every queued id gets uploading
     * flag 0, but nothing happens while taskList is empty.
     */
    private void stopAll() {
        Log.i(TAG, "---stopAll===");
        SpHelper spHelper = new SpHelper(MyService.this);
        if(videoIdList.size() > 0) {
            if(taskList.size() > 0) {
                for(Long id : videoIdList) {
                    if(videoSet.contains(id)) {
                        stopUpload(id);
                    }
                    spHelper.saveVideoUploadIsUploading(id, 0);
                }
            }
        }
    }
    /**
     * Replaces videoIdList with the list saved in SpHelper and starts each id. The loop walks a
     * copy because startUpload appends to, deduplicates and removes from videoIdList.
     */
    private void startAll() {
        Log.i(TAG, "---startAll===");
        SpHelper spHelper = new SpHelper(MyService.this);
        uid = ""  + spHelper.getUser().getUid();
        videoIdList.clear();
        videoIdList.addAll(spHelper.getUploadVideoIdList());
        Log.i(TAG, "videoIdList===" + videoIdList.size());
        if(videoIdList.size() > 0) {
            List<Long> ids = new ArrayList<Long>(videoIdList);
            for(int i = 0; i < ids.size(); i++) {
                UploadVideoInfoEntity videoInfo = spHelper.getVideoIdInfo(ids.get(i));
                startUpload(videoInfo);
                spHelper.saveVideoUploadIsUploading(videoInfo.getId(), 1);
            }
        }
    }
    public List<Long> getVideoIdList() {
        Log.i(TAG, "---getVideoIdList===");
        return videoIdList;
    }
    /**
     * Ids that have a live task. startUpload adds an id; stopUpload and the delete action remove
     * it.
     */
    public Set<Long> videoSet = new HashSet<Long>();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "---onStartCommand===");
        if(intent != null) {
            // A missing extra gives 0, and the record for id 0 is loaded.
            long videoId = intent.getLongExtra("video_id", 0);
            Log.i(TAG, "---videoId===" + videoId);
            SpHelper sp = new SpHelper(MyService.this);
            UploadVideoInfoEntity videoInfo = sp.getVideoIdInfo(videoId);
            // ACTION_FINISHED, ACTION_UPDATE and ACTION_SHOW_LIST match no branch and do no work.
            if (ACTION_START.equals(intent.getAction())) {
                startUpload(videoInfo);
                Log.i(TAG, "MyService==ACTION_START===");
                Log.i(TAG, "MyService=====" + taskList.size());
            } else if (ACTION_STOP.equals(intent.getAction())) {
                Log.i(TAG, "MyService==ACTION_STOP===");
                // The id to toggle comes from the "stop" extra, not from "video_id".
                long stopId = intent.getLongExtra("stop", 0);
                Log.i(TAG, "ACTION_STOP=====0");
                // stopUpload toggles: a running task for the id is paused, otherwise the video is
                // started.
                stopUpload(stopId);
            } else if (ACTION_DELETE.equals(intent.getAction())) {
                long deleteId = intent.getLongExtra("delete", 0);
                for (int i = 0; i < taskList.size(); i++) {
                    if (deleteId == taskList.get(i).getId()) {
                        taskList.get(i).stopUpload();
                        taskList.remove(i);
                        videoSet.remove(deleteId);
                    }
                }
                for(int i = 0; i < videoIdList.size(); i ++) {
                    if(videoIdList.get(i) == deleteId) {
                        videoIdList.remove(i);
                    }
                }
                Log.i(TAG, "MyService==deleteUploadingVideo===" + videoIdList.size());
                // Subscribers receive the deleted id with true after it has left both lists.
                EventBus.getDefault().post(new EventBusDeleteVideo(deleteId, true));
            }
        } else {
            Log.i(TAG, "onStartCommand: upload fail==========");
            Toast.makeText(this, "视频上传失败，请重试", Toast.LENGTH_SHORT).show();
            // A null intent, as when the system restarts the service, shows a failure toast and
            // returns 0, which is START_STICKY_COMPATIBILITY.
            return 0;
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Marks the video as uploading and queues its id. Below 100% progress, any old task for the id
     * is paused and replaced; the new task starts its thread in its own constructor. At 100% or
     * more the id is dequeued again.
     */
    private void startUpload(UploadVideoInfoEntity videoInfo) {
        Log.i(TAG, "---startUpload===");
        SpHelper spHelper = new SpHelper(MyService.this);
        spHelper.saveVideoUploadIsUploading(videoInfo.getId(), 1);
        videoIdList.add(videoInfo.getId());
        // Example: [5, 7] plus 5 gives [5, 7, 5], then [5, 7]; the first position is kept. The
        // same list object comes back.
        videoIdList = removeDuplicate(videoIdList);
        if (videoInfo.getProgress() < 100) {
            // The loop runs backwards so that removing an entry does not shift entries not yet
            // visited.
            for (int i = taskList.size() - 1; i >= 0; i--) {
                if (taskList.get(i).getId() == (long) videoInfo.getId()) {
                    taskList.get(i).stopUpload();
                    taskList.remove(i);
                }
            }
            UploadVideoTask task = new UploadVideoTask(MyService.this, videoInfo);
            taskList.add(task);
            videoSet.add(videoInfo.getId());
            Log.i(TAG, "---pauseUploadingBtn==START=" + taskList.size());
        } else {
            int index = videoIdList.indexOf(videoInfo.getId());
            // indexOf gives an int, so this is remove by index. The id was added just above, so
            // the index is found.
            videoIdList.remove(index);
        }
    }
    /**
     * Pauses and drops every task with this id and clears its uploading flag. If none was found,
     * isStop stays true and the video is started instead.
     */
    private void stopUpload(long stopId) {
        Log.i(TAG, "---stopUpload===");
        boolean isStop = true;
        SpHelper sp = new SpHelper(MyService.this);
        UploadVideoInfoEntity videoInfo = sp.getVideoIdInfo(stopId);
        Log.i(TAG, "MyService==ACTION_STOP===stopId===" + stopId);
        Log.i(TAG, "MyService==ACTION_STOP===");
        Log.i(TAG, "MyService==ACTION_STOP===" + taskList.size());
        for (int i = 0; i < taskList.size(); i++) {
            long getId = taskList.get(i).getId();
            Log.i(TAG, "MyService==ACTION_STOP===getId===" + getId);
            if (stopId == getId) {
                taskList.get(i).stopUpload();
                taskList.remove(i);
                videoSet.remove(stopId);
                isStop = false;
                sp.saveVideoUploadIsUploading(stopId, 0);
                Log.i(TAG, "---pauseUploadingBtn==STOP=");
            }
        }
        if (isStop) {
            startUpload(videoInfo);
        }
    }
    /**
     * Called by UploadVideoTask when its upload ends, to dequeue the id.
     */
    public void uploadFinished(long id) {
        Log.i(TAG, "---uploadFinished===");
        for(int i = 0; i < videoIdList.size(); i ++) {
            if(videoIdList.get(i) == id) {
                videoIdList.remove(i);
            }
        }
        Log.i(TAG, "---uploadFinished===" + id );

    }
    /**
     * LinkedHashSet drops repeats while keeping first-seen order; the given list is cleared and
     * refilled in place.
     */
    public List<Long> removeDuplicate(List<Long> list)  {
        Set set  =  new LinkedHashSet();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }
    public interface BackUploadingList {
        public void showList(List<Long> List);
    }
    @Override
    public void onDestroy() {
        Log.i(TAG, "---onDestroy===");
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }
    /**
     * The uid extra of the unbinding intent chooses where the id list is saved. Returning the
     * superclass result, false, means onRebind is not called later.
     */
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "---onUnbind===");
        stopAll();
        SpHelper spHelper = new SpHelper(MyService.this);
        spHelper.saveUidUploadVideoIdList(videoIdList, intent.getStringExtra("uid"));
        MyService.this.stopSelf();
        return super.onUnbind(intent);
    }
}
