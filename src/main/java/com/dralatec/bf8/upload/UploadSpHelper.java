/*
 * Wraps one SharedPreferences file and stores values as Gson JSON strings. For the upload queue it
 * keeps each video's entity under its id written as a decimal string. Per user, it also keeps a
 * JSON array of queued ids under video_list followed by the user id. Adding or removing a video
 * writes the entity key first, then rereads and rewrites the id list. It also stores publisher and
 * red-point data and a one-time cleanup flag. Typed get/put helpers fall back to 0 or an empty
 * string.
 */
package com.dralatec.bf8.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.UserHelper;
import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadSpHelper {
    private static final String PREFERENCES_NAME = "sohu_preferences";
    public static final String USER_KEY = "user";
    private static final String VIDEO_LIST_KEY = "video_list";
    private static final String PUBLISHER_KEY = "publisher";
    private static final String RED_POINT_KEY = "redPoint";

    public static final String NEED_UPDATE_KEY = "need_update";
    public static final String FIRST_SHUAXIN_KEY = "is_first_shuaxin";
    public static final String SAVE_CATECODE_KEY = "save_catecode";
    public static final String SAVE_PID_KEY = "save_pid";
    public static final String  SAVE_ALBUMNAME_KEY = "save_albumname";
    public static final String PASSPORT_GID_PREF_KEY = "PASSPORT_GID_KEY";
    public static final String DISPLAY_WIDTH_KEY = "display_width";
    public static final String CLEANED_V130_KEY = "HAS_CLEAN_UPLOADED_DATA_BEFORE_V130";


    /**
     * Starts at 0. getVideoListName overwrites it whenever the session holds a user and otherwise
     * reuses the last value, so a helper that never saw a user uses video_list0.
     */
    private long userId;//用户id默认未登录

    private SharedPreferences prefs;

    public UploadSpHelper(Context context) {
        // MODE_MULTI_PROCESS lets the file be reread when another process of the app has changed
        // it.
        this(context, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    private UploadSpHelper(Context context, int mode) {
        prefs = context.getSharedPreferences(PREFERENCES_NAME, mode);
    }

    /** ------------------------------------上传视频队列相关存储------------------------------------ */
    UploadVideoInfoEntity getVideoInfo(long videoId){
        Gson gson = new Gson();
        Log.i("SpHelper", "---getVideoIdInfo===" + getStringPref(String.valueOf(videoId)));
        // A missing key gives an empty string, which Gson turns into null, so callers get null for
        // an unknown id; updateUploadingState checks for that.
        UploadVideoInfoEntity videoInfo = gson.fromJson(getStringPref(String.valueOf(videoId)),
                                                        UploadVideoInfoEntity.class);
        return videoInfo;
    }

    boolean saveVideoInfo(long videoId, UploadVideoInfoEntity videoInfo){
        Gson gson = new Gson();
        String s = gson.toJson(videoInfo);
        Log.i("SpHelper", "---saveVideoIdInfo===" + s);
        boolean savedVideoInfo = putStringPref(String.valueOf(videoId), s);
        // Short-circuit: if the entity write fails, the id is not added to the list. The result is
        // true only when both writes succeeded.
        return savedVideoInfo && addUploadVideoId(videoId);
    }

    List<Long> getUploadVideoIdList(){
        List<Long> wramList;
        Gson gson = new Gson();

        LogUtils2.info("SpHelper", "getUploadVideoIdList ---listName===" + getVideoListName());
        String s = prefs.getString(getVideoListName(), "");
        LogUtils2.info("SpHelper", "s ? " + s);
        // A missing key returns the default, which yields a new empty mutable list that
        // addUploadVideoId can append to. A stored array such as [12,7] parses to two ids.
        if (s == ""){
             wramList = new ArrayList<Long>();
        }else {
            wramList = gson.fromJson(s, new TypeToken<List<Long>>() {
            }.getType());
            LogUtils2.info("SpHelper", "list.size() ? " + wramList.size());
        }
        return wramList;
    }

    /**
     * Rewrites only the entity JSON under its id. Unlike saveVideoInfo it leaves the id list
     * alone, so it never queues an id that is not already listed.
     */
    boolean updateVideoInfo(long videoId, UploadVideoInfoEntity videoInfo){
        Gson gson = new Gson();
        String s = gson.toJson(videoInfo);
        Log.i("SpHelper", "---saveVideoIdInfo===" + s);
        boolean saveVideo = putStringPref(String.valueOf(videoId), s);
        return saveVideo;
    }

    boolean removeVideoInfo(long videoId){
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(String.valueOf(videoId));
        // commit writes synchronously and reports success; the id is dropped from the list only if
        // removing the entity succeeded.
        boolean editSaved = edit.commit();
        return editSaved && removeUploadVideoId(videoId);
    }

    void clearUploadData(){
        SharedPreferences.Editor edit = prefs.edit();
        // Entity keys are removed only for ids in the current user's list, so entries listed under
        // other users' keys remain. Each commit applies every removal made on this editor so far.
        for (Long videoId : getUploadVideoIdList()) {
            edit.remove(String.valueOf(videoId));
            edit.commit();
        }
        edit.remove(getVideoListName());
        edit.commit();
    }

    /**
     * Starts from the stored JSON rather than the cache's object and changes only the state before
     * writing it back. Returns false when no entry exists for the id.
     */
    boolean updateUploadingState(long id,int state){
        UploadVideoInfoEntity videoInfo = getVideoInfo(id);
        if (videoInfo == null) {
            return false;
        }
        videoInfo.setIsUploading(state);
        return updateVideoInfo(id, videoInfo);
    }

    /**
     * 是否已经执行过清理 v1.3.0 以前的上传数据
     */
    boolean hasCleanedBeforeV130() {
        return prefs.getBoolean(CLEANED_V130_KEY, false);
    }

    /**
     * 设置标志位，以表示是否已经执行过清理操作
     */
    void setCleanedBeforeV130(boolean cleaned) {
        prefs.edit()
             .putBoolean(CLEANED_V130_KEY, cleaned)
             .commit();
    }

    /**
     * 返回当前用户的存放上传视频数据的列表的文件名
     */
    private String getVideoListName(){
        // Resolved on every call, so list reads and writes follow whichever user is in the session
        // at that moment. For example, user 42 gives the key video_list42.
        UserSession userSession = UserSession.getInstance(BF8Application.getAppContext());
        UserInfoEntity userInfo = userSession.getUserInfo();
        if (userInfo != null){
            userId = userInfo.getUid();
        }
        return VIDEO_LIST_KEY+userId;
    }

    /**
     * 将上传视频的id集合保存起来
     */
    private boolean saveUploadVideoIdList(List<Long> vList){

        Gson gson = new Gson();

        String videoList = gson.toJson(vList);
        LogUtils2.info("SpHelper", "saveUploadVideoIdList videoList ? " + videoList);
        SharedPreferences.Editor edit = prefs.edit();

        boolean putString = false;
        Log.i("SpHelper", "saveUploadVideoIdList ---listName===" + getVideoListName());
        edit.putString(getVideoListName(),videoList);

        putString = edit.commit();

        return putString;
    }

    /**
     * 向列表中添加数据
     */
    private boolean addUploadVideoId(long id){
        LogUtils2.info("SpHelper","addUploadVideoId id ? " + id);
        boolean saveUploadVideoIdList = false;
        List<Long> uploadVideoIdList = getUploadVideoIdList();

        // Comparing a Long to a long unboxes it, so this is a value comparison. An id already
        // listed returns true without rewriting the list.
        for (Long l : uploadVideoIdList) {
            if (l == id){
                return true;
            }
        }
        uploadVideoIdList.add(id);
        LogUtils2.info("SpHelper","before return list.size() ? " + uploadVideoIdList.size());
        saveUploadVideoIdList = saveUploadVideoIdList(uploadVideoIdList);


        return saveUploadVideoIdList;
    }

    /**
     * 从列表中去除视频
     */
    private boolean removeUploadVideoId(long id){
        Log.i("SpHelper","removeUploadVideoId id ? " + id);
        List<Long> vList = getUploadVideoIdList();
        Iterator<Long> iterator = vList.iterator();
        while (iterator.hasNext()){
            // Removes every occurrence of the id, then rewrites the list even when nothing
            // matched.
            if (iterator.next() == id){
                iterator.remove();
            }
        }

        return saveUploadVideoIdList(vList);
    }

    /** ////////////////////////////////上传视频列表存储/////////////////////////////// */

    /** ----------------------发布人信息存储----------------------- */
    public boolean savePublisherInfo(PublisherInfoEntity publisherInfoEntity){
        Gson gson = new Gson();
        String s = gson.toJson(publisherInfoEntity);
        boolean saved = putStringPref(PUBLISHER_KEY, s);
        return saved;
    }

    public PublisherInfoEntity getPublisherInfo(){
        Gson gson = new Gson();
        PublisherInfoEntity infoEntity = gson.fromJson(getStringPref(PUBLISHER_KEY), PublisherInfoEntity.class);
        return infoEntity;
    }

    /** ---------------------RedPointCache存储------------------------- */
    public boolean saveRedPointCache(RedPointCache redPointCache){
        Gson gson = new Gson();
        String s = gson.toJson(redPointCache);
        boolean b = putStringPref(RED_POINT_KEY, s);
        // The in-memory red-point cache in UserHelper is updated whether or not the commit
        // succeeded.
        UserHelper.getInstance().setRedPointCache(redPointCache);
        return b;
    }

    public RedPointCache getRedPointCache(){
        Gson gson = new Gson();
        RedPointCache redPointCache = gson.fromJson(getStringPref(RED_POINT_KEY), RedPointCache.class);
        return redPointCache;
    }

    /** 基本类型的put和get **/
    public float getFloatPref(String key) {
        return prefs.getFloat(key, 0);
    }

    public boolean putFloatPref(String key, float value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, value);
        return edit.commit();
    }

    public String getStringPref(String key) {
        return prefs.getString(key, "");
    }

    public int getIntPref(String key) {
        return prefs.getInt(key, 0);
    }

    public long getLongPref(String key) {
        return prefs.getLong(key, 0l);
    }

    public boolean putStringPref(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        return edit.commit();
    }

    public boolean putIntPref(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        return edit.commit();
    }

    public boolean putLongPref(String key, long value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        return edit.commit();
    }
}
