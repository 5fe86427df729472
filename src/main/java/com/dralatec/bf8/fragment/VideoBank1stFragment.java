/*
 * Lists the user's videos of list type 1 inside a Home2ndFragment parent, with pull-to-refresh and
 * pull-up paging. onCreate builds a VideoBankPresenter from the parent's activity and registers
 * this fragment as its first-tab view. onCreateView then wires the list, header, footer, adapter
 * and listeners before asking for page 1. The presenter answers through showVideoBank1stList with
 * a page of entries, or through showMessage with a status or error text. The page field is the
 * only paging state: initData resets it, onLoad raises it and a failed load-more lowers it again.
 */
package com.dralatec.bf8.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.VideoBankListViewAdapter;
import com.dralatec.bf8.model.bean.VideoBankListEntity;
import com.dralatec.bf8.presenter.VideoBankPresenter;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.bf8.view.VideoBank1stView;

import java.util.ArrayList;
import java.util.List;

public class VideoBank1stFragment extends BaseFragment implements SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener, VideoBank1stView {
    private static final String TAG = VideoBank1stFragment.class.getSimpleName();
    public ListView listView;
    private VideoBankPresenter home2ndPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Home2ndFragment parentFragment;
    /**
     * Backing list held by the adapter by reference, so results clear or append to it in place and
     * the adapter is only notified.
     */
    private List<VideoBankListEntity> videoBankListEntityList;
    private VideoBankListViewAdapter videoBank1stAdapter;
    private View addHeaderView;
    private View addFooterView;
    /**
     * Page of the latest request, counted from 1.
     */
    private int page = 1;
    private LinearLayout noVideoBg;
    private TextView noVideoTv;
    private TextView gotoUploadTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPresenter must come first because initView hands this fragment to the presenter it
        // creates.
        initPresenter();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_video_bank_1st,null);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.video_bank_refresh_layout_id);
        listView = (ListView)rootView.findViewById(R.id.video_1st_list_view);
        noVideoBg = (LinearLayout) rootView.findViewById(R.id.ll_no_video_bg);
        noVideoTv = (TextView) rootView.findViewById(R.id.tv_no_video);
        gotoUploadTv = (TextView) rootView.findViewById(R.id.tv_goto_upload);
        noVideoBg.setVisibility(View.GONE);
        addHeaderView = inflater.inflate(R.layout.header, null);
        addFooterView = inflater.inflate(R.layout.footer,null);
        listView.addHeaderView(addHeaderView);
        listView.addFooterView(addFooterView);
        // The footer is visible only while a load-more is pending, and showMessage reads that
        // visibility to tell a failed load-more from other errors.
        addFooterView.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadListener(this);
        // Adapter and backing list exist before the first load is requested, so a returned page
        // has a list to fill.
        showListView();
        initData();
        return rootView;
    }

    private void initView() {
        Log.i(TAG, "===initView===");
        home2ndPresenter.setView1st(getActivity(), this);
    }

    private void initData() {
        Log.i(TAG, "===initData===");
        page = 1 ;
        // With no user info in the session nothing is requested and no progress dialog shows, so
        // the list stays empty and the empty panel stays hidden.
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            showProgressDialog("", "正在加载，请稍候");
            home2ndPresenter.loadVideoList(1, page);
        }
    }

    private void initPresenter() {
        Log.i("VideoBank1stFragment", "===initPresenter===");
        // The cast throws ClassCastException unless the parent is a Home2ndFragment.
        parentFragment = (Home2ndFragment)getParentFragment();
        home2ndPresenter = new VideoBankPresenter(parentFragment.getActivity());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void showListView() {
        Log.i(TAG, "===showListView===");
        videoBankListEntityList = new ArrayList<VideoBankListEntity>();
        // The adapter gets list type 1, the same value passed to loadVideoList, and the shared
        // presenter is attached right after.
        videoBank1stAdapter = new VideoBankListViewAdapter(this,1,videoBankListEntityList);
        listView.setAdapter(videoBank1stAdapter);
        videoBank1stAdapter.setPresenter(home2ndPresenter);
    }

    @Override
    public void showVideoBank1stList(List<VideoBankListEntity> list) {
        Log.i(TAG,"LIST_SIZE = "+list.size());
        Log.i(TAG, "===showVideoBank1stList===");
        addFooterView.setVisibility(View.GONE);
        dismissProgressDialog();
        addHeaderView.setVisibility(View.VISIBLE);
        // Page 1 (first load, refresh or reload after success) replaces the contents, and any
        // later page appends; e.g. 20 rows shown plus a 12-row page 2 gives 32.
        if (page == 1) {
            videoBankListEntityList.clear();
        }
        videoBankListEntityList.addAll(list);
        if (videoBankListEntityList.size() == 0 || videoBankListEntityList == null) {
            noVideoBg.setVisibility(View.VISIBLE);
            noVideoTv.setText("您还没有上传视频");
            gotoUploadTv.setText("赶紧上传去赢得奖励");
            listView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
        } else {
            noVideoBg.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        videoBank1stAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setLoading(false);

        // A short page only signals the end while paging: 12 items on page 2 show the toast, 12
        // items on page 1 show nothing.
        if (list.size() < 20 && page > 1) {
            //如果返回的视频小于20条，则提示没有更多数据
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
        }



    }

    @Override
    public void showMessage(String message) {
        dismissProgressDialog();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setLoading(false);
        Log.i(TAG, "showMessage===" + message);
        if (message != null) {
            // A plain "success" status reloads from page 1 and then shows the delete-success
            // toast.
            if (message.equals("success")){
                //说明操作成功
                initData();
                showShortToast(getString(R.string.delete_success));
            } else {
                // A message containing the host-resolution error text is replaced with a
                // network-settings hint before it is shown.
                if (message.contains("Unable to resolve host")) {
                    message = "无法连接网络，请查看网络设置";
                }
                showShortToast(message);
                addHeaderView.setVisibility(View.VISIBLE);
                // A visible footer with page above 1 means a load-more failed, so page steps back;
                // failing on page 3 leaves 2, and the next onLoad asks for 3 again.
                if (addFooterView.getVisibility() == View.VISIBLE && page > 1) {
                    page--;
                    addFooterView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public void onRefresh() {
        initData();
        // The header is hidden while refreshing and is shown again by either callback.
        addHeaderView.setVisibility(View.GONE);
        Log.i(TAG,"onRefresh===");
    }

    @Override
    public void onLoad() {
        Log.i(TAG,"onLoad===");
        addFooterView.setVisibility(View.VISIBLE);
        // Page is raised before the request, so the result callback compares against the page it
        // is receiving.
        page ++;
        home2ndPresenter.loadVideoList(1,page);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume===");
    }
}
