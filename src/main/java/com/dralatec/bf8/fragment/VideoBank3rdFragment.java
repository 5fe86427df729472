/*
 * Shows list type 3 of the user's videos inside a Home2ndFragment parent, with pull-to-refresh and
 * pull-up paging wired like the first tab. onCreate creates the presenter and registers this
 * fragment as its third-tab view. onCreateView builds the list, header, footer and adapter, then
 * requests page 1 without a session check or progress dialog. The presenter replies through
 * showVideoBank3rdList or showMessage. page is the only paging state, footer visibility doubles as
 * the marker of a pending load-more, and onResume and onPause report the page to Umeng analytics.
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
import com.dralatec.bf8.view.VideoBank3rdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VideoBank3rdFragment extends BaseFragment implements SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener, VideoBank3rdView {
    public ListView listView;
    private static final String TAG = "VideoBank3rdFragment";
    private VideoBankPresenter home2ndPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Home2ndFragment parentFragment;
    private List<VideoBankListEntity> videoBankListEntityList;
    private VideoBankListViewAdapter videoBank3rdAdapter;
    private View addHeaderView;
    private View addFooterView;
    /**
     * Page of the latest request, counted from 1; set to 1 by initData and raised by onLoad.
     */
    private int page = 1;
    private LinearLayout noVideoBg;
    private TextView noVideoTv;
    private TextView gotoUploadTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView needs the presenter that initPresenter creates, so this order is required.
        initPresenter();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Shares the first tab's layout and view ids.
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
        // The footer stays hidden until onLoad, and showMessage treats a visible footer as a
        // pending load-more.
        addFooterView.setVisibility(View.GONE);
        showListView();
        // The adapter is set before the first request so the returned page has a list to fill.
        initData();
        return rootView;
    }

    private void initView() {
        Log.i("VideoBank3rdFragment", "===initView===");
        home2ndPresenter.setView3rd(getActivity(), this);
    }

    private void initData() {
        Log.i("VideoBank3rdFragment", "===initData===");
        page = 1 ;
        home2ndPresenter.loadVideoList(3, page);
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
        Log.i("VideoBank3rdFragment", "===showListView===");
        videoBankListEntityList = new ArrayList<VideoBankListEntity>();
        // The adapter gets list type 3, matching the value this tab passes to loadVideoList.
        videoBank3rdAdapter = new VideoBankListViewAdapter(this,3,videoBankListEntityList);
        listView.setAdapter(videoBank3rdAdapter);
        videoBank3rdAdapter.setPresenter(home2ndPresenter);
    }

    @Override
    public void showVideoBank3rdList(List<VideoBankListEntity> list) {
        Log.i("VideoBank3rdFragment", "===showVideoBank1stList===");
        addFooterView.setVisibility(View.GONE);
        // Page 1 replaces the contents and later pages append; e.g. 20 rows plus a 9-row page 2
        // gives 29.
        if (page == 1) {
            videoBankListEntityList.clear();
        }
        videoBankListEntityList.addAll(list);
        addHeaderView.setVisibility(View.VISIBLE);
        // The empty panel shows only when no entries have loaded, and the list view is left
        // visible.
        if (videoBankListEntityList.size() == 0 || videoBankListEntityList == null) {
            noVideoBg.setVisibility(View.VISIBLE);
            noVideoTv.setText("没有已采纳的视频");
            gotoUploadTv.setText("加油！视频被采纳会有奖励呦");
        } else {
            noVideoBg.setVisibility(View.GONE);
        }
        videoBank3rdAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setLoading(false);

        // A page under 20 items after the first shows the end-of-data toast, while a short first
        // page shows nothing.
        if (list.size() < 20 && page > 1) {
            //如果返回的视频小于20条，则提示没有更多数据
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void showMessage(String message) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setLoading(false);
        Log.i("VideoBank3rdFragment", "showMessage===" + message);
        if (message != null) {
            // A plain "success" status reloads from page 1 and then shows the delete-success
            // toast.
            if (message.equals("success")){
                //说明操作成功
                initData();
                showShortToast(getString(R.string.delete_success));
            } else {
                // A message containing the host-resolution error text is replaced with a
                // network-settings hint.
                if (message.contains("Unable to resolve host")) {
                    message = "无法连接网络，请查看网络设置";
                }
                showShortToast(message);
                addHeaderView.setVisibility(View.VISIBLE);
                // A visible footer with page above 1 means a load-more failed, so page steps back;
                // failing on page 4 leaves 3, and the next pull asks for 4 again.
                if (addFooterView.getVisibility() == View.VISIBLE && page > 1) {
                    page --;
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
        // The header stays hidden until a result or message shows it again.
        addHeaderView.setVisibility(View.GONE);
        Log.i("VideoBank3rdFragment","onRefresh===");
    }

    @Override
    public void onLoad() {
        // Page is raised before the request, so the result callback compares against the page it
        // is receiving.
        page ++;
        addFooterView.setVisibility(View.VISIBLE);
        Log.i("VideoBank3rdFragment","PAGE = "+page);
        home2ndPresenter.loadVideoList(3,page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics library can time how long this tab is
        // visible.
        MobclickAgent.onPageStart("yicaina");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("yicaina");
    }
}
