/*
 * Single entry point for the upload queue, keeping the in-memory UploadCache and UploadSpHelper's
 * preference store in step. Each mutating method changes the cache first and then writes the same
 * change to preferences. Upload tasks report progress and state here, and a one-time cleanup drops
 * entries whose progress reached 1.0. Both collaborators are created in the private constructor,
 * so the first getInstance call also loads the stored queue from preferences.
 */
package com.dralatec.bf8.upload;

import android.content.Context;

import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.common.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class UploadManager {
    private static final String TAG = UploadManager.class.getSimpleName();

    private UploadSpHelper spHelper;
    private UploadCache cache;

    public static volatile UploadManager instance = null;

    public static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only creates the singleton, on a new thread, so the preference reads done by UploadCache's
     * constructor run off the caller's thread.
     */
    public static void cleanOldDataAsync(final Context context){
        new Thread(){
            @Override
            public void run() {
                UploadManager.getInstance(context);
            }
        }.start();
    }

    /**
     * 清理 v1.3.0 以前版本已上传完成但未删除的视频数据
     */
    public void cleanUploadedDataBeforeV130(){
        // The flag is stored in preferences, so the scan keeps running on later calls until the
        // flag is written at the end of a completed pass.
        boolean hasCleaned = spHelper.hasCleanedBeforeV130();
        LogUtils2.debug(TAG, "cleanUploadedDataBeforeV130 hasCleanUploadedDataBeforeV130 ? " + hasCleaned);
        if (!hasCleaned){
            // 列出所有上传数据
            List<UploadVideoInfoEntity> videoList = this.getUploadVideoList();
            // 使用ArrayList 以防止对videoList 的 concurrent modify异常
            List<UploadVideoInfoEntity> videoCopy = new ArrayList<>();
            videoCopy.addAll(videoList);
            if (videoCopy.size() > 0){
                for (UploadVideoInfoEntity video : videoCopy){
                    // Exact float match: an entry at 0.999f stays, and only progress stored as
                    // exactly 1.0 counts as done.
                    if (1.0f == video.getProgress()){//1代表上传完成
                        this.removeUploadVideo(video.getId());
                    }
                }
            }
            spHelper.setCleanedBeforeV130(true);
        }
    }

    /**
     * 删除当前用户所有上传数据
     */
    public void clearAllUploadData() {
        cache.clear();
        spHelper.clearUploadData();
    }

    /**
     * 私有构造函数
     */
    private UploadManager(Context context) {
        spHelper = new UploadSpHelper(context);
        cache = UploadCache.getInstance(context);
    }


    /**
     * 添加视频数据
     */
    public boolean addUploadVideo(UploadVideoInfoEntity video){
        // Persists only when the cache accepted a new id. Adding an id that is already queued
        // returns false and leaves its stored JSON unchanged.
        boolean b = cache.addVideo(video);
        if (b){
            spHelper.saveVideoInfo(video.getId(), video);
        }
        return b;
    }

    /**
     * 获取正在上传的视频数据
     */
    public UploadVideoInfoEntity getUploadVideo(long id){
        return cache.getVideo(id);
    }

    /**
     * 正在上传视频列表
     */
    public List<UploadVideoInfoEntity> getUploadVideoList() {
        return cache.getVideoList();
    }

    /**
     * 更新视频上传状态
     */
    public void updateUploadingState(long id, int state) {
        cache.updateUploadingState(id, state);
        spHelper.updateUploadingState(id, state);
    }

    /**
     * 更新视频上传进度
     */
    public void updateProgress(long id, float process, long phoneData, long uploadedSize) {
        // Ids not in the cache are ignored, so progress for a removed video is neither kept in
        // memory nor written back to preferences.
        UploadVideoInfoEntity videoInfo = cache.getVideo(id);
        if (videoInfo != null){
            videoInfo.setProgress(process);
            videoInfo.setUsePhoneData(phoneData);
            videoInfo.setUploadedSize(uploadedSize);
            spHelper.updateVideoInfo(id, videoInfo);
        }
    }

    /**
     * 删除视频
     */
    public void removeUploadVideo(long id){
        cache.removeVideo(id);
        spHelper.removeVideoInfo(id);
    }
}
