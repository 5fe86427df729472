/*
 * Loads videos from the user's video library, and deletes them, for up to four tab views, each
 * registered by its own setter. The load methods set a single currentType field that decides which
 * view receives list and delete results. The callbacks read it when the response arrives, not when
 * the request was sent. Each operation builds a new Home2ndFragmentNet from the most recently
 * supplied context, so a setter must run first.
 */
package com.dralatec.bf8.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dralatec.bf8.model.bean.VideoBankListEntity;
import com.dralatec.bf8.model.net.Home2ndFragmentNet;
import com.dralatec.bf8.view.VideoBank1stView;
import com.dralatec.bf8.view.VideoBank2ndView;
import com.dralatec.bf8.view.VideoBank3rdView;
import com.dralatec.bf8.view.VideoBank4thView;
import com.prirotor.app.engine.net.Callback;

import java.util.List;

public class VideoBankPresenter {
    private static final String TAG = VideoBankPresenter.class.getSimpleName();
    public static final int TYPE_1ST = 1;
    public static final int TYPE_2ND = 2;
    public static final int TYPE_3RD = 3;
    public static final int TYPE_4TH = 4;
    /**
     * 0 until a load runs; values not matched by a switch case make the callbacks call no view.
     */
    private int currentType = 0;

    private VideoBank1stView view1st;
    private VideoBank2ndView view2nd;
    private VideoBank3rdView view3rd;
    private VideoBank4thView view4th;

    private Home2ndFragmentNet net;
    private Context context;
    private Activity activity;

    public VideoBankPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every setter overwrites the shared context, so the last one called decides the context for
     * the next request.
     */
    public void setView1st(Context context, VideoBank1stView view1st) {
        this.context = context;
        this.view1st = view1st;
    }
    public void setView2nd(Context context, VideoBank2ndView view2nd) {
        this.context = context;
        this.view2nd = view2nd;
    }
    public void setView3rd(Context context, VideoBank3rdView view3rd) {
        this.context = context;
        this.view3rd = view3rd;
    }
     public void setView4th(Context context, VideoBank4thView view4th){
         this.context = context;
         this.view4th = view4th;
     }

    public Activity getActivity() {
        return activity;
    }

    private void initNet() {
        net = new Home2ndFragmentNet(context);
    }

    /**
     * Sets currentType before the request. TYPE_4TH results and errors match no case below and
     * reach no view. If another load changes currentType before this response arrives, the
     * response goes to the newer type's view.
     */
    public void loadVideoList(int type, int page) {
        Log.i(TAG, "---page===" + page);
        this.currentType = type;
        initNet();
        net.getVideoList(currentType, page, new Callback<List<VideoBankListEntity>>() {
            @Override
            public void onSuccess(List<VideoBankListEntity> response) {
                switch (currentType) {
                    case TYPE_1ST:
                        view1st.showVideoBank1stList(response);
                        break;
                    case TYPE_2ND:
                        view2nd.showVideoBank2ndList(response);
                        break;
                    case TYPE_3RD:
                        view3rd.showVideoBank3rdList(response);
                        break;
                }
            }

            @Override
            public void onError(Exception error) {
                switch (currentType) {
                    case TYPE_1ST:
                        view1st.showMessage("数据异常，请检查网络设置");
                        break;
                    case TYPE_2ND:
                        view2nd.showMessage("数据异常，请检查网络设置");
                        break;
                    case TYPE_3RD:
                        view3rd.showMessage("数据异常，请检查网络设置");
                        break;
                }
            }
        });

    }
    /**
     * Always reports to view1st whatever the type, yet still stores the type in currentType, which
     * later delete callbacks read.
     */
    public void loadFirstVideoList(int type, int page) {
        Log.i(TAG, "---page===" + page);
        this.currentType = type;
        initNet();
        net.getVideoList(currentType, page, new Callback<List<VideoBankListEntity>>() {
            @Override
            public void onSuccess(List<VideoBankListEntity> response) {
                view1st.showVideoBank1stList(response);
            }

            @Override
            public void onError(Exception error) {
                view1st.showMessage("数据异常，请检查网络设置");
            }
        });

    }
    /**
     * The server's reply text goes to view1st or view2nd according to currentType; for other types
     * only the log line runs. Network errors show a toast on the shared context.
     */
    public void deleteVideo(long id) {
        initNet();
        net.deleteVideo(id, new Callback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "deleteVideo===onSuccess===" + response);
                switch (currentType) {
                    case TYPE_1ST:
                        view1st.showMessage(response);
                        break;
                    case TYPE_2ND:
                        view2nd.showMessage(response);
                        break;
                }

            }

            @Override
            public void onError(Exception error) {
                Toast.makeText(context, "请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Sends the same delete request as deleteVideo, but the reply always goes to view4th, and
     * failures toast the exception's own message.
     */
    public void deleteUploadingVideo(long id) {
        initNet();
        net.deleteVideo(id, new Callback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "---deleteUploadingVideo===onSuccess===" + response);
                VideoBankPresenter.this.view4th.showVideoDeleteSuccess(response);

            }

            @Override
            public void onError(Exception error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }
}
