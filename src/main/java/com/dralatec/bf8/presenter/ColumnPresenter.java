/*
 * Handles column listing, paging, single lookup, add, update and delete through one ColumnNet.
 * Results go to five listeners that are each set by a setter. initNet must be called before any
 * request. List replies arrive as an AlbumEntity whose list is turned into text and parsed by Gson
 * into ColumnEntity objects. Every handler skips a null listener except in deleteColumn, which
 * calls deleteCallback directly.
 */
package com.dralatec.bf8.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AlbumEntity;
import com.dralatec.bf8.model.bean.ColumnEntity;
import com.dralatec.bf8.model.bean.SingleColumnEntity;
import com.dralatec.bf8.model.bean.UpdateColumnJson;
import com.dralatec.bf8.model.net.ColumnNet;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.prirotor.app.engine.net.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取栏目V-P
 * 添加栏目V-P
 *
 */

public class ColumnPresenter {

    private String TAG = ColumnPresenter.class.getSimpleName();

    //presenter层通过回调的方式通知View层更新显示
    private ColumnUpdateCallback updateCallback;
    private ColumnListView listView;
    private ColumnDeleteCallback deleteCallback;
    private SingleColumnView singleColumnCallback;
    private ColumnAddCallback addCallback;

    private ColumnNet columnNet;

    public void setAddCallback(ColumnAddCallback addCallback) {
        this.addCallback = addCallback;
    }

    public void setListView(ColumnListView listView) {
        this.listView = listView;
    }

    public void setUpdateCallback(ColumnUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public void setDeleteCallback(ColumnDeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public void setSingleColumnCallback(SingleColumnView view){
        this.singleColumnCallback = view;
    }

    public void initNet(){
        columnNet = new ColumnNet();
    }

    /**
     * Loads the first page. lastId, count and type go straight to getColumn, and the parsed list
     * is passed to getColumnListSuccess.
     */
    public void loadColumns(long lastId, int count,int type){
        columnNet.getColumn(lastId, count, type, new Callback<AlbumEntity>() {
            @Override
            public void onSuccess(AlbumEntity data) {
                LogUtils2.info(TAG + "===album data===" + data);
                if (listView != null){
                    Gson gson = new Gson();
                    List<ColumnEntity> albumDatas;
                    List<ColumnEntity> list = new ArrayList<>();
                    // getList().toString() must yield JSON text that Gson can parse. The TypeToken
                    // carries the List<ColumnEntity> element type, which Gson needs and cannot get
                    // from a plain class literal.
                    if (data.getList() != null){
                        albumDatas = gson.fromJson(data.getList().toString(), new TypeToken<List<ColumnEntity>>() {}.getType());
                        listView.getColumnListSuccess(albumDatas);
                    }else{
                        // A null list is reported as a new empty ArrayList rather than as null.
                        listView.getColumnListSuccess(list);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (listView != null){
                    listView.getColumnListFail();
                }
            }
        });
    }

    /**
     * Same request as loadColumns, but results go to loadMoreSuccess. When the reply has no list,
     * a short toast is shown and an empty list is passed on.
     */
    public void loadMoreColumns(long lastId, int count,int type){


        columnNet.getColumn(lastId, count, type, new Callback<AlbumEntity>() {
            @Override
            public void onSuccess(AlbumEntity data) {
                LogUtils2.info(TAG + "===album data===" + data);
                if (listView != null){
                    Gson gson = new Gson();
                    List<ColumnEntity> albumDatas;
                    if (data.getList() != null){
                        albumDatas = gson.fromJson(data.getList().toString(), new TypeToken<List<ColumnEntity>>() {}.getType());
                        listView.loadMoreSuccess(albumDatas);
                    }else{
                        ToastUtils.showShort(BF8Application.getAppContext(),"没有更多");
                        List<ColumnEntity> list = new ArrayList<>();
                        listView.loadMoreSuccess(list);
                    }
                }
            }
            @Override
            public void onError(Exception e) {
                if (listView != null){
                    listView.loadMoreFail();
                }
            }
        });
    }

    /**
     * 获取某项栏目
     * @param id
     */
    public void loadSingleColumn(long id){
        // The SingleColumnEntity is passed to the listener unchanged.
        columnNet.getSingleColumn(id, new Callback<SingleColumnEntity>() {
            @Override
            public void onSuccess(SingleColumnEntity singleColumnEntity) {
                if (singleColumnCallback != null){
                    singleColumnCallback.getSingleColumnSuccess(singleColumnEntity);
                }
            }

            @Override
            public void onError(Exception e) {
                if (singleColumnCallback != null){
                    singleColumnCallback.getSingleColumnFail();
                }
            }
        });
    }


    /**
     * 添加栏目
     * @param columnName
     * @param columnTag
     * @param columnType
     */

    public void addColumn(String columnName, String columnTag, int columnType){

        columnNet.addColumn(columnName, columnTag, columnType, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils2.info(TAG + "on success===");
                if (addCallback != null){
                    // A reply of exactly "0" is treated as failure with a fixed message. Any other
                    // string is handed to addColumnSuccess as the result.
                    if("0".equals(data)){
                        addCallback.addColumnFail("添加栏目异常");
                    }else {
                        addCallback.addColumnSuccess(data);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.info(TAG + "on error===");
                   if (addCallback != null){
                       // e.getMessage() may be null, so addColumnFail must accept a null message.
                       addCallback.addColumnFail(e.getMessage());
                   }
            }
        });
    }

    /**
     * 更新栏目
     * @param columnName
     * @param columnTag
     * @param columnType
     * @param columnId
     */

    public void updateColumn(String columnName, String columnTag, int columnType, long columnId){

        columnNet.updateColumn(columnName, columnTag, columnType, columnId, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // Only a reply equal to 1 counts as success. Any other value produces no listener
                // call at all, neither success nor fail.
                if (updateCallback != null && data == 1){
                    updateCallback.updateColumnSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                if (updateCallback != null){
                    updateCallback.updateColumnFail();
                }
            }
        });
    }


    /**
     * 删除栏目
     */
    public void deleteColumn(long id){
        columnNet.deleteColumn(id, new Callback<UpdateColumnJson>() {
            @Override
            public void onSuccess(UpdateColumnJson data) {
                Log.i(TAG,"deleteColumn===onSuccess===" + data.getStatusText());
                // Success is signalled only when status is 1. Any other status is logged with its
                // status text and not reported to the listener.
                if (data.getStatus() == 1)
                deleteCallback.deleteColumnSuccess();
            }

            @Override
            public void onError(Exception e) {
                // No null check here, so setDeleteCallback must be called before deleteColumn.
                deleteCallback.deleteColumnFail();
            }
        });
    }

    public interface ColumnUpdateCallback{
        void updateColumnSuccess();
        void updateColumnFail();
    }

    public interface ColumnDeleteCallback{
        void deleteColumnSuccess();
        void deleteColumnFail();
    }

    /**
     * addColumnSuccess receives the raw reply string. addColumnFail receives either a fixed text
     * or the exception message.
     */
    public interface ColumnAddCallback{
        void addColumnSuccess(String data);
        void addColumnFail(String message);
    }

    /**
     * First-page results arrive through getColumnListSuccess and paging results through
     * loadMoreSuccess. Both get an empty list when the server sends none.
     */
    public interface ColumnListView{
        void getColumnListSuccess(List<ColumnEntity> albumEntity);
        void getColumnListFail();
        void loadMoreSuccess(List<ColumnEntity> list);
        void loadMoreFail();
        void deleteColumnSuccess();
        void deleteColumnFail(String message);
    }

}
