/*
 * Wraps the album (playlist) requests: list a user's albums, fetch one, create, update and delete.
 * Each public method builds a private task with the application context and listener, calls
 * setParams, then execute. The task's buildRequest reads the values setParams stored, and parse
 * maps the JSON reply to the result type. AlbumTask and GetSingleColumnTask store their parameters
 * in the outer fields mUserId, mSize, mPg and mPlayListId. Those fields are shared by every task
 * made from the same ColumnNet instance. The create, update and delete tasks keep their parameters
 * in their own fields.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AddColumnJson;
import com.dralatec.bf8.model.bean.AlbumEntity;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.SingleColumnEntity;
import com.dralatec.bf8.model.bean.SingleColumnJson;
import com.dralatec.bf8.model.bean.UpdateColumnJson;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *专辑相关网络请求
 */
public class ColumnNet {
    /**专辑列表*/
    private class AlbumTask extends BaseNetworkTask<AlbumEntity> {

        public AlbumTask(Context context,Callback<AlbumEntity> listener) {
            super(context);
           setCallback(listener);
        }
        /**
         * Writes the outer ColumnNet fields rather than task fields, so a later getColumn call on
         * the same instance replaces these values.
         */
        public void setParams(long user_id,int size,int pg){
            mUserId = user_id;
            mSize = size;
            mPg = pg;
        }
        @Override
        public Class<AlbumEntity> getType() {
            return AlbumEntity.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                // Each value is UTF-8 URL-encoded; for example, userId 42, size 20 and pg 1 give
                // "userId=42&size=20&pg=1". If the encoding exception were thrown, query would
                // stay empty and the URL would end in a bare "?".
                query = "userId=" + URLEncoder.encode(mUserId + "", "UTF-8")
                        + "&size="+ URLEncoder.encode(mSize + "", "UTF-8")
                        + "&pg=" + URLEncoder.encode(mPg + "", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The list parameters travel in the URL query string after "?", not in a request body.
            return getRequestBuilder().setUrl(BF8Api.COLUMN_LIST.getCompleteUrl()+"?"+query).setMethod(BF8Api.COLUMN_LIST.getMethod()).build();
        }

        @Override
        public AlbumEntity parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            Gson gson = new Gson();
            BaseJson baseJsons = gson.fromJson(parsed, BaseJson.class);
            // Success requires status 1; only then is the data part mapped to an AlbumEntity. A
            // null body, or any other status, raises ParseError ("Unknow" or the server's status
            // text).
            if(baseJsons != null && baseJsons.getStatus() == 1){
                AlbumEntity albumEntity = gson.fromJson(baseJsons.getData(), AlbumEntity.class);
                LogUtils2.info("entity===" + albumEntity);
                LogUtils2.info("return entity==="+albumEntity);
                return albumEntity;
            }else {
                throw new ParseError(baseJsons == null ? "Unknow":baseJsons.getStatusText());
            }
        }
    }
    /**获取专辑列表*/
    public void getColumn(long user_Id,int size,int pg,Callback<AlbumEntity> listener) {
        AlbumTask task = new AlbumTask(BF8Application.getAppContext(),listener);
       task.setParams(user_Id,size,pg);
        task.execute();
    }
    /**获取单个专辑信息*/
    private class GetSingleColumnTask extends BaseNetworkTask{

        public GetSingleColumnTask(Context context,Callback<SingleColumnEntity> listener) {
            super(context);
            setCallback(listener);

        }
        /**专辑ID*/
        public void setParams(long playlist_Id){
            // Stored in the shared outer field mPlayListId, which buildRequest reads.
            mPlayListId = playlist_Id;
        }
        @Override
        public Class getType() {
            return SingleColumnEntity.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                query = "playlistId=" + URLEncoder.encode(mPlayListId + "", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The encoded query is appended directly to the header URL; no "?" or "&" is added
            // here.
            return getRequestBuilder().setUrl(BF8Api.GET_COLUMN.getCompleteUrlWithHeader() + query).setMethod(BF8Api.GET_COLUMN.getMethod()).build();

        }

        @Override
        public SingleColumnEntity parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            Gson gson = new Gson();
            LogUtils2.info(TAG+"parsed==="+parsed);
            SingleColumnJson singleColumnJson = gson.fromJson(parsed, SingleColumnJson.class);
            LogUtils2.info(TAG + "===single column json===" + singleColumnJson);
            // Unlike the other tasks, the status field is not checked here. Any parsed body with a
            // playlist field moves on to it.
            if(singleColumnJson != null && singleColumnJson.getPlaylist() != null){
                // The playlist part is turned back into text and mapped to SingleColumnEntity. A
                // null mapping result raises ParseError "信息为空", so the callback never receives
                // null from this task.
                SingleColumnEntity singleColumnEntity = gson.fromJson(singleColumnJson.getPlaylist().toString(), SingleColumnEntity.class);
                LogUtils2.info(TAG+"===singleColumnEntity===" + singleColumnEntity);
                if(singleColumnEntity != null) {
                    return singleColumnEntity;
                }else{
                    throw new ParseError("信息为空");
                }
            }else{
                throw new ParseError(singleColumnJson == null ? "Unknow":singleColumnJson.getStatusText());
            }
        }
    }
    /**
     * Outer-class request parameters shared by AlbumTask and GetSingleColumnTask; they hold
     * whatever the most recent setParams call wrote.
     */
    private long mPlayListId;
    /**
     * 用户ID
     */
    private long mUserId;
    /**
     * 每页记录数
     */
    private int mSize;
    /**
     * 当前页码
     */
    private int mPg;

    /**获取专辑信息*/
    public void getSingleColumn(long playListId,Callback<SingleColumnEntity> listener){
        GetSingleColumnTask task = new GetSingleColumnTask(BF8Application.getAppContext(),listener);
        task.setParams(playListId);
        task.execute();
    }
    /**创建专辑*/
    private class AddColumnTask extends BaseNetworkTask{
        private String mTitle;
        private String mDescription;
        private int mCateId;
        /**
         * The String callback receives the new album's id parsed from the reply.
         */
        public AddColumnTask(Context context,Callback<String> listener) {
            super(context);
            setCallback(listener);
        }
        //传入专辑的title,description,cateId
        public void setParams(String title,String des,int cateId){
            mTitle = title;
            mDescription= des;
            mCateId = cateId;
        }
        @Override
        public Class getType() {
            return String.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                // Title and description must be non-null, because URLEncoder.encode fails on null
                // and only the encoding exception is caught. The encoded pairs form a form-style
                // string.
                query = "title=" + URLEncoder.encode(mTitle, "UTF-8") +
                        "&description=" + URLEncoder.encode(mDescription, "UTF-8") +
                        "&cateId=" + URLEncoder.encode(mCateId + "", "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Unlike the list request, the parameters go in the request body via setBody, and the
            // URL only identifies the user.
            return getRequestBuilder().setUrl(BF8Api.ADD_COLUMN.getCompleteUrlWithUser()).setMethod(BF8Api.ADD_COLUMN.getMethod()).setBody(query).build();

        }

        @Override
        public String parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            Gson gson = new Gson();
            LogUtils2.info(TAG + "parsed===" + parsed);
            AddColumnJson addColumnJson = gson.fromJson(parsed, AddColumnJson.class);
            LogUtils2.info(TAG+"add column json===" + addColumnJson);
            // Success means an id that is present and not the empty string. The status field is not consulted.
            if(addColumnJson!=null && addColumnJson.getId() != null && !"".equals(addColumnJson.getId())) {
                String returnId = addColumnJson.getId();
                LogUtils2.info(TAG + "return id is===" + returnId);
                return returnId;
            }else {
                throw new ParseError(addColumnJson == null ? "Unknow" : addColumnJson.getStatusText());
            }
        }
    }
    /**创建专辑*/
    public void addColumn(String title,String description,int cateId,Callback<String> listener){
        AddColumnTask task = new AddColumnTask(BF8Application.getAppContext(),listener);
        task.setParams(title,description,cateId);
        task.execute();
    }
    /**
     *修改专辑
     * 1、title：专辑的title
     * 2、description：专辑描述
     * 3、cateId：分类Id
     * 4、playlistId：专辑ID
     * */
    private class UpdateColumnTask extends BaseNetworkTask{
        private String mTitle;
        private String mDescription;
        private int mCateId;
        private long mPlaylistId;

        public UpdateColumnTask(Context context,Callback listener) {
            super(context);
            setCallback(listener);
        }
        public void setParams(String title,String description,int cateId,long playlistId){
            mTitle = title;
            mDescription = description;
            mCateId = cateId;
            mPlaylistId = playlistId;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                // All four values are encoded into the body; for example, title "My List", empty
                // description, cateId 3 and playlistId 7 give
                // "title=My+List&description=&cateId=3&playlistId=7".
                query = "title=" + URLEncoder.encode(mTitle,"UTF-8") +
                        "&description=" + URLEncoder.encode(mDescription, "UTF-8") +
                        "&cateId="+URLEncoder.encode(mCateId+"","UTF-8") +
                        "&playlistId="+URLEncoder.encode(mPlaylistId+"","UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder().setUrl(BF8Api.UPDATE_COLUMN.getCompleteUrlWithUser()).setMethod(BF8Api.UPDATE_COLUMN.getMethod()).setBody(query).build();
        }

        @Override
        public Integer parse(NetworkResponse networkResponse, String parsed) {
            Gson gson = new Gson();
            UpdateColumnJson updateColumnJson = gson.fromJson(parsed, UpdateColumnJson.class);
            int statusCode = 0;
            try {
                if(updateColumnJson != null && updateColumnJson.getStatus() ==1){
                    statusCode = 1;
                }else {
                    throw new Exception(updateColumnJson == null ? "Unknow" : updateColumnJson.getStatusText());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusCode;
        }
    }
    /**
     * 修改专辑
     * @param title:专辑的标题
     * @param description:专辑的描述
     * @param cateId:专辑分类ID
     * @param playlistId：专辑ID
     * */
    public void updateColumn(String title, String description, int cateId,
                             long playlistId, Callback listener){
        UpdateColumnTask task = new UpdateColumnTask(BF8Application.getAppContext(),listener);
        task.setParams(title,description,cateId,playlistId);
        task.execute();
    }
    /**
     *删除专辑
     * */
    public void deleteColumn(long playlistId,Callback<UpdateColumnJson> listener){
        // The callback receives the whole UpdateColumnJson reply when the delete succeeds.
        DeleteColumnTask task  = new DeleteColumnTask(BF8Application.getAppContext(),listener);
        task.setParams(playlistId);
        task.execute();
    }
    /**删除专辑*/
    private class DeleteColumnTask extends BaseNetworkTask<UpdateColumnJson>{
        private long mPlaylistId;

        public DeleteColumnTask(Context context,Callback listener) {
            super(context);
            setCallback(listener);
        }
        /**设置传入参数*/
        public void setParams(long playlistId){
            mPlaylistId = playlistId;
        }
        @Override
        public Class getType() {
            return UpdateColumnJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            String query = "";
            try {
                query = "playlistId=" + URLEncoder.encode(mPlaylistId + "", "UTF-8");
                LogUtils2.info(TAG + "===playlistId===" + query);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The encoded playlistId is appended straight onto the user URL, with no separator
            // added here.
            return getRequestBuilder().setUrl(BF8Api.DELETE_COLUMN.getCompleteUrlWithUser()+query).setMethod(BF8Api.DELETE_COLUMN.getMethod()).build();
        }

        @Override
        public UpdateColumnJson parse(NetworkResponse networkResponse, String parsed) throws ParseError {
            Gson gson = new Gson();
            UpdateColumnJson updateColumnJson = gson.fromJson(parsed, UpdateColumnJson.class);
            // A null body raises ParseError "网络或服务器问题" and any status other than 1 raises
            // ParseError with the server's text; otherwise the full reply goes to the callback.
            if(updateColumnJson == null){
                throw new ParseError("网络或服务器问题");
            }
            if(updateColumnJson != null && updateColumnJson.getStatus() != 1){
                throw new ParseError(updateColumnJson.getStatusText());
            }
            return updateColumnJson;
        }
    }
    /**
     * Used as a log prefix by the inner tasks, which reach it through the enclosing instance.
     */
    private String TAG = ColumnNet.class.getSimpleName();
}
