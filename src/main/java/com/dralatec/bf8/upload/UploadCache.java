/*
 * Keeps an in-memory index of the current user's pending upload entries. It is filled once from
 * preferences when the singleton is built. A list keeps insertion order for iteration, while a map
 * keyed by video id gives direct lookup. Every mutator updates both, so they hold the same
 * entries. UploadManager pairs each change here with a matching write through UploadSpHelper; this
 * class never writes to preferences itself.
 */
package com.dralatec.bf8.upload;

import android.content.Context;

import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UploadCache {

    private static volatile UploadCache instance;

    /**
     * Double-checked lazy creation that locks on UploadManager.class, the same monitor
     * UploadManager.getInstance uses. The volatile field lets other threads see the fully built
     * object.
     */
    public static UploadCache getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadCache(context);
                }
            }
        }
        return instance;
    }

    private List<UploadVideoInfoEntity> videoList = new ArrayList<>();
    private HashMap<Long, UploadVideoInfoEntity> videoMap = new HashMap<>();

    private UploadCache(Context context) {
        loadFromPrefs(context);
    }

    /**
     * Rebuilds both collections from the id list stored for the current user, reading each
     * entity's JSON by its id. An id repeated in the stored list is added only once, because the
     * map is checked first.
     */
    private void loadFromPrefs(Context context) {
        UploadSpHelper spHelper = new UploadSpHelper(context);
        List<Long> uploadVideoIdList = spHelper.getUploadVideoIdList();
        videoList.clear();
        videoMap.clear();

        //我们不确定我们登陆后是否有需要上传的视频，所以先要判断
        if (uploadVideoIdList.size() > 0){
            for (Long id : uploadVideoIdList) {
                UploadVideoInfoEntity videoInfo = spHelper.getVideoInfo(id);
                if (!videoMap.containsKey(videoInfo.getId())){
                    videoList.add(videoInfo);//内存中有此视频，则不添加进去

                    videoMap.put(videoInfo.getId(), videoInfo);
                }
            }
        }
    }

    /**
     * 添加视频
     *
     * @return 如果已经存在该视频，返回false
     */
    boolean addVideo(UploadVideoInfoEntity video) {
        boolean saved = false;
        if (!videoMap.containsKey(video.getId())) {
            videoList.add(video);
            videoMap.put(video.getId(), video);
            saved = true;
        }
        return saved;
    }

    /**
     * 删除视频
     */
    void removeVideo(long id) {

        // Scans the whole list rather than stopping at the first hit, so every entry with this id
        // is removed; an absent id changes nothing.
        Iterator<UploadVideoInfoEntity> iterator = videoList.iterator();
        while (iterator.hasNext()){
            long vid = iterator.next().getId();
            if (vid == id){
                iterator.remove();
                videoMap.remove(vid);
            }
        }
    }

    /**
     * 删除所有数据
     */
    void clear() {
        videoList.clear();
        videoMap.clear();
    }

    /**
     * 判断是否包含指定视频Id的视频数据
     *
     * @return true 已经缓存过该视频数据
     */
    public boolean containsVideo(long videoId) {
        return videoMap.containsKey(videoId);
    }

    /**
     * 根据id获取视频数据
     *
     * @return null 找不到
     */
    public UploadVideoInfoEntity getVideo(long videoId) {
        return videoMap.get(videoId);
    }

    /**
     * 更新某个视频的上传状态
     */
    public void updateUploadingState(long videoId, int state) {
        UploadVideoInfoEntity videoInfo = videoMap.get(videoId);
        if (videoInfo != null) {
            videoInfo.setIsUploading(state);
        }
    }

    /**
     * 缓存数据条数
     */
    public int size() {
        return videoList.size();
    }

    /**
     * 遍历缓存的视频信息的接口
     */
    List<UploadVideoInfoEntity> getVideoList() {
        // Returns the live list, not a copy, so a caller that removes entries while iterating must
        // iterate a copy, as cleanUploadedDataBeforeV130 does.
        return this.videoList;
    }
}
