/*
 * Stores settings and cached entities in a single SharedPreferences file, writing each change with
 * commit so every setter reports success or failure at once. The logged-in user, the publisher and
 * the warn state are kept as Gson JSON under fixed keys. Upload records use two layers: each
 * video's UploadVideoInfoEntity JSON sits under its id as the key, and a per-user JSON list of
 * ids, keyed by the stored user's uid, tells which records belong to whom. Save and remove keep
 * both layers in step, while the progress setters read a record, change one field and write it
 * back.
 */
package com.dralatec.bf8.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.bean.WarnStateEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpHelper {

    private static final String NAME = "sohu_preferences";

    private SharedPreferences mSharedPreferences;
    private static final String VIDEO_LIST = "video_list";
    /**
     * Last uid taken from the stored user; when no user is stored it still holds the previous
     * value, or 0 if none was ever read.
     */
    private long uid;


    public SpHelper(Context context) {
        // Defaults to MODE_MULTI_PROCESS so that reads in one process can see writes made by
        // another.
        this(context, Context.MODE_MULTI_PROCESS);
    }

    public SpHelper(Context context, int mode) {
        mSharedPreferences = context.getSharedPreferences(NAME, mode);
    }

    public String getString(String key) {
        // Missing keys read as an empty string; the Gson getters below parse whatever this
        // returns.
        return mSharedPreferences.getString(key, "");
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public float getFloat(String key) {
        return mSharedPreferences.getFloat(key, 0);
    }

    public boolean putFloat(String key, float value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    //--- 上传视频存储开始 ----------------------------------
    //根据用户uid来存

    // 每个用户都有一条video_list2(4)这样的视频list
    private String getVideoListName() {
        UserInfoEntity user = getUser();
        if (null != user) {
            uid = user.getUid();
        }
        // For example, uid 2 gives the key video_list2.
        return VIDEO_LIST + uid;
    }

    /**
     * 每个用户都存, 如果有videoId在这个uid用户的list里，就是这个人的，否则不是这个人的
     *
     * @param list
     * @return
     */
    public boolean saveUploadVideoIdList(List<Long> list) {
        Gson gson = new Gson();
        String videoList = gson.toJson(list);
        L.i("SpHelper", "saveUploadVideoIdList videoList ? " + videoList);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Log.i("SpHelper", "saveUploadVideoIdList ---listName===" + getVideoListName());
        // The key is computed again at write time, so the list lands under whichever user is
        // stored at that moment.
        editor.putString(getVideoListName(), videoList);
        return editor.commit();
    }

    public boolean saveUidUploadVideoIdList(List<Long> list, String uid) {
        Gson gson = new Gson();
        String videoList = gson.toJson(list);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Log.i("SpHelper", "---listName===" + VIDEO_LIST + uid);
        // Skips the stored user: the list goes under the uid given, so "4" writes video_list4.
        editor.putString(VIDEO_LIST + uid, videoList);
        return editor.commit();
    }

    /**
     * 每个用户都存, 如果有videoId在这个uid用户的list里，就是这个人的，否则不是这个人的
     *
     * @return
     */
    public List<Long> getUploadVideoIdList() {
        Gson gson = new Gson();
        L.i("SpHelper", "getUploadVideoIdList ---listName===" + getVideoListName());

        String s = mSharedPreferences.getString(getVideoListName(), "");

        L.i("SpHelper", "s ? " + s);
        List<Long> list;
        if (s == "") {
            // With nothing stored, callers get a new empty list they can add to and then save.
            list = new ArrayList<Long>();
        } else {
            list = (List<Long>) gson.fromJson(s,
                    new TypeToken<List<Long>>() {
                    }.getType());
            L.i("SpHelper", "list.size() ? " + list.size());
        }
        return list;
    }

    private boolean addUploadVideoId(long id) {

        L.i("SpHelper", "addUploadVideoId id ? " + id);

        List<Long> list = getUploadVideoIdList();

        for (Long videoId : list) {
            // videoId is unboxed, so ids compare by value; an id already in the list returns true
            // without any write.
            if (videoId == id) {
                return true;
            }
        }
            list.add(id);
            L.i("SpHelper", "before return list.size() ? " + list.size());
            return saveUploadVideoIdList(list);
    }


    private boolean removeUploadVideoId(long id) {
        Log.i("SpHelper", "removeUploadVideoId id ? " + id);

        List<Long> list = getUploadVideoIdList();
        Iterator<Long> itor = list.iterator();
        // Every matching entry is removed, not only the first, and the list is saved even when
        // nothing matched.
        while (itor.hasNext()) {
            long vid = itor.next();
            if (vid == id) {
                itor.remove();
            }
        }
        return saveUploadVideoIdList(list);
    }

    public boolean removeVideoInfo(long id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(String.valueOf(id));
        // && short-circuits, so the id leaves the user's list only after removing the record has
        // committed.
        return editor.commit() && removeUploadVideoId(id);
    }

    public boolean saveVideoIdInfo(long id, UploadVideoInfoEntity videoInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(videoInfo);
        Log.i("SpHelper", "---saveVideoIdInfo===" + json);
        // The id joins the user's list only after the record itself commits; saving an existing id
        // again just overwrites its record.
        return putString(String.valueOf(id), json) && addUploadVideoId(id);
    }

    public boolean updateVideoIdInfo(long id, UploadVideoInfoEntity videoInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(videoInfo);
        Log.i("SpHelper", "---saveVideoIdInfo===" + json);
        // Unlike saveVideoIdInfo, this leaves the user's id list untouched, so it suits records
        // that are already registered.
        return putString(String.valueOf(id), json);
    }

    public UploadVideoInfoEntity getVideoIdInfo(long id) {
        Gson gson = new Gson();
        Log.i("SpHelper", "---getVideoIdInfo===" + getString(String.valueOf(id)));
        UploadVideoInfoEntity videoInfoResult = gson.fromJson(getString(String.valueOf(id)), UploadVideoInfoEntity.class);
        return videoInfoResult;
    }

    public boolean saveVideoUploadLastPartNumber(long id, int partNumber) {
        // Read-modify-write: a record must already be stored under id before any of these setters
        // runs.
        UploadVideoInfoEntity videoInfo = getVideoIdInfo(id);
        videoInfo.setUploadFinishPart(partNumber);
        return updateVideoIdInfo(id, videoInfo);
    }

    public boolean saveVideoUploadLastProgress(long id, float progress) {
        UploadVideoInfoEntity videoInfo = getVideoIdInfo(id);
        videoInfo.setProgress(progress);
        return updateVideoIdInfo(id, videoInfo);
    }

    public boolean saveVideoUploadIsUploading(long id, int isUploading) {
        UploadVideoInfoEntity videoInfo = getVideoIdInfo(id);
        videoInfo.setIsUploading(isUploading);
        return updateVideoIdInfo(id, videoInfo);
    }

    public int getVideoUploadIsUploading(long id) {
        // Like the setters, these getters need a stored record for id.
        UploadVideoInfoEntity videoInfo = getVideoIdInfo(id);
        return videoInfo.getIsUploading();
    }


    public float getVideoUploadProgress(long id) {
        UploadVideoInfoEntity videoInfo = getVideoIdInfo(id);
        return videoInfo.getProgress();
    }

    //存储登录用户个人信息
    public boolean setUser(UserInfoEntity user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        return putString("user", json);
    }

    //从SP中获取存储的用户个人信息
    public UserInfoEntity getUser() {
        Gson gson = new Gson();
        // May give null when no user is stored; getVideoListName checks for that.
        UserInfoEntity user = gson.fromJson(getString("user"), UserInfoEntity.class);
        return user;
    }

    //存储发布者用户个人信息
    public boolean setPublisher(PublisherInfoEntity publisher) {
        Gson gson = new Gson();
        String json = gson.toJson(publisher);
        return putString("publisher", json);
    }

    //从SP中获取存储的发布者用户个人信息
    public PublisherInfoEntity getPublisher() {
        Gson gson = new Gson();
        PublisherInfoEntity publisher = gson.fromJson(getString("publisher"), PublisherInfoEntity.class);
        return publisher;
    }

    //存储警告信息
    public boolean setWarnState(WarnStateEntity state) {
        Gson gson = new Gson();
        String json = gson.toJson(state);
        return putString("warnState", json);
    }

    //从SP中获取存储的警告信息
    public WarnStateEntity getWarnState() {
        Gson gson = new Gson();
        WarnStateEntity state = gson.fromJson(getString("warnState"), WarnStateEntity.class);
        return state;
    }
}
