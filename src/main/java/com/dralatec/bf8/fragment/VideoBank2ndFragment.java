/*
 * Shows list type 2 of the user's videos in a Home2ndFragment parent, with the same
 * pull-to-refresh and pull-up paging as the first tab. onCreate builds the presenter and registers
 * this fragment as its second-tab view. onCreateView wires the views and adapter, then asks for
 * page 1 with no session check and no progress dialog. Results arrive in showVideoBank2ndList, and
 * status or error text arrives in showMessage. Paging state is page plus the loadingMore flag,
 * which marks a load-more in flight so a failure can undo the page increment. onResume and onPause
 * bracket a Umeng analytics page view.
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

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.VideoBankListViewAdapter;
import com.dralatec.bf8.model.bean.VideoBankListEntity;
import com.dralatec.bf8.presenter.VideoBankPresenter;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.bf8.view.VideoBank2ndView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoBank2ndFragment extends BaseFragment implements SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener, VideoBank2ndView {
    public ListView listView;
    private static final String TAG = VideoBank1stFragment.class.getSimpleName();
    private VideoBankPresenter home2ndPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Home2ndFragment parentFragment;
    private List<VideoBankListEntity> videoBankListEntityList;
    private VideoBankListViewAdapter videoBank2ndAdapter;
    private View addHeaderView;
    private View addFooterView;
    private int page = 1;
    /**
     * True only between onLoad and the next result or message; showMessage uses it, not footer
     * visibility, to decide whether to roll page back.
     */
    private boolean loadingMore = false;
    private LinearLayout noVideoBg;
    private TextView noVideoTv;
    private TextView gotoUploadTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView registers the presenter that initPresenter creates, so this order is required.
        initPresenter();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the first tab's layout and view ids; only the list type and the empty-state texts
        // differ.
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_video_bank_1st,null);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.video_bank_refresh_layout_id);
        listView = (ListView)rootView.findViewById(R.id.video_1st_list_view);
        noVideoBg = (LinearLayout) rootView.findViewById(R.id.ll_no_video_bg);
        noVideoBg.setVisibility(View.GONE);
        noVideoTv = (TextView) rootView.findViewById(R.id.tv_no_video);
        gotoUploadTv = (TextView) rootView.findViewById(R.id.tv_goto_upload);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadListener(this);
        addHeaderView = inflater.inflate(R.layout.header,null);
        addFooterView = inflater.inflate(R.layout.footer,null);
        listView.addHeaderView(addHeaderView);
        listView.addFooterView(addFooterView);
        // The footer appears only while a load-more request is out.
        addFooterView.setVisibility(View.GONE);
        showListView();
        // Adapter and backing list are created first so the first page has a list to fill.
        initData();
        return rootView;
    }

    private void initView() {
        Log.i(TAG, "===initView===");
        home2ndPresenter.setView2nd(getActivity(), this);
    }

    private void initData() {
        Log.i(TAG, "===initData===");
        // First load, refresh and reload after success all restart from page 1 and drop any
        // pending load-more flag.
        page = 1 ;
        loadingMore = false;
        home2ndPresenter.loadVideoList(2, page);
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
        // The adapter gets list type 2, matching the value this tab passes to loadVideoList.
        videoBank2ndAdapter = new VideoBankListViewAdapter(this,2,videoBankListEntityList);
        listView.setAdapter(videoBank2ndAdapter);
        videoBank2ndAdapter.setPresenter(home2ndPresenter);
    }

    @Override
    public void showVideoBank2ndList(List<VideoBankListEntity> list) {
        Log.i(TAG, "===showVideoBank1stList===");
        // Any result ends the load-more, so a later error cannot roll page back a second time.
        loadingMore = false;
        addFooterView.setVisibility(View.GONE);
        // Page 1 replaces the contents and later pages append; e.g. 20 rows plus a 7-row page 2
        // gives 27.
        if (page == 1) {
            videoBankListEntityList.clear();
        }
        videoBankListEntityList.addAll(list);
        addHeaderView.setVisibility(View.VISIBLE);
        // The empty panel shows only when nothing has loaded at all, and unlike the first tab the
        // list view is left visible.
        if (videoBankListEntityList.size() == 0 || videoBankListEntityList == null) {
            noVideoBg.setVisibility(View.VISIBLE);
            noVideoTv.setText("没有发布失败的视频");
            gotoUploadTv.setText("");
        } else {
            noVideoBg.setVisibility(View.GONE);
        }
        videoBank2ndAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setLoading(false);

        // Only a short page after the first ends paging: 20 items on page 3 stay silent, 5 items
        // on page 3 show the toast.
        if (list.size() < 20 && page > 1) {
            //如果返回的视频小于20条，则提示没有更多数据
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void showMessage(String message) {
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
                // Undoes onLoad's increment; if page 2 fails, page returns to 1 and the next pull
                // asks for 2 again.
                if (loadingMore) {
                    page--;
                    loadingMore = false;
                }
                if (message.contains("Unable to resolve host")) {
                    message = "无法连接网络，请查看网络设置";
                }
                showShortToast(message);
                addHeaderView.setVisibility(View.VISIBLE);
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
        addHeaderView.setVisibility(View.GONE);
        Log.i(TAG,"onRefresh===");
    }

    @Override
    public void onLoad() {
        // Page is raised and flagged before the request, so a failing callback knows what to undo.
        page ++;
        loadingMore = true;
        addFooterView.setVisibility(View.VISIBLE);
        Log.i(TAG,"page = "+page);
        home2ndPresenter.loadVideoList(2,page);
    }

    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics library can time how long this tab is
        // visible.
        MobclickAgent.onPageStart("fabushibai");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("fabushibai");
    }
}
