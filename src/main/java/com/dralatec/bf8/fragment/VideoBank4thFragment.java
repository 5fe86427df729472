/*
 * Shows the videos still uploading in a list with pull-to-refresh and load-more, filled from the
 * shared UploadManager list. Resume, both swipe gestures and the Counter, true TimedFlag and
 * finished-progress events call initData. initData builds a new presenter and adapter from that
 * list and toggles the empty-state panel. Other progress events and status events update single
 * rows through the existing adapter. The fragment is registered with EventBus from onCreate until
 * onDestroy, so events can arrive before initData has first run.
 */
package com.dralatec.bf8.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.UploadVideoAdapter;
import com.dralatec.bf8.presenter.VideoBankPresenter;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadService;
import com.dralatec.common.utils.Counter;
import com.dralatec.common.utils.ProgressInfo;
import com.dralatec.common.utils.TimedFlag;
import com.dralatec.common.utils.TimestampHolder;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.bf8.view.VideoBank4thView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 展示正在上传的视频列表的Fragment
 */
public class VideoBank4thFragment extends BaseFragment implements SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener, VideoBank4thView {

    public static UploadService uploadService;
    private static final String TAG = VideoBank4thFragment.class.getSimpleName();

    private ListView mListView;
    private UploadVideoAdapter adapter;
    private Handler handler;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noVideoBg;
    private TextView noVideoTv, gotoUploadTv;
    private EventBus eventBus;
    private VideoBankPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "---onCreate===");
        //注册EventBus
        eventBus = EventBus.getDefault();
        eventBus.register(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view. The empty-state panel stays hidden until initData checks
        // the upload list.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_video_bank_1st, null);
        mListView = (ListView) rootView.findViewById(R.id.video_1st_list_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.video_bank_refresh_layout_id);
        noVideoBg = (LinearLayout) rootView.findViewById(R.id.ll_no_video_bg);
        noVideoTv = (TextView) rootView.findViewById(R.id.tv_no_video);
        gotoUploadTv = (TextView) rootView.findViewById(R.id.tv_goto_upload);
        noVideoBg.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        Log.i(TAG, "---onCreateView===");
        return rootView;
    }

    /**
     * Needs a parent fragment attached to an activity, since the presenter is built from
     * getParentFragment().getActivity(). Every call replaces both presenter and adapter.
     */
    private void initData() {

        this.presenter = new VideoBankPresenter(this.getParentFragment().getActivity());
        presenter.setView4th(this.getParentFragment().getActivity(), this);

        //没有正在上传的视频时显示空白提示
        if ((UploadManager.getInstance(BF8Application.getAppContext()).getUploadVideoList()).size() != 0) {
            noVideoBg.setVisibility(View.GONE);
        } else {
            noVideoBg.setVisibility(View.VISIBLE);
            noVideoTv.setText("没有正在上传的视频");
            gotoUploadTv.setText("   ");
        }

        adapter = new UploadVideoAdapter(getActivity(), this, mListView);
        mListView.setAdapter(adapter);
        adapter.updateUploadVideoList(UploadManager.getInstance(BF8Application.getAppContext()).getUploadVideoList());
    }

    /**
     * 根据timeStamp删除记录
     */
    public void deleteVideo(long videoTimeStamp) {

        //取消上传
        Intent intent = new Intent(getActivity(), UploadService.class);
        // The service is started with action ACTION_DELETE and the timestamp under the extra
        // "delete". The presenter then removes the record, so initData must have run first to
        // create it.
        intent.putExtra("delete", videoTimeStamp);
        intent.setAction("ACTION_DELETE");
        getActivity().startService(intent);

        //删除上传中的视频记录
        presenter.deleteUploadingVideo(videoTimeStamp);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("shangchuanzhong");
        Log.i(TAG, "---onPause===");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "---onDestroyView===");
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the register call in onCreate; without it EventBus would keep
        // delivering to this fragment after it is destroyed.
        eventBus.unregister(this);
        super.onDestroy();
        Log.i(TAG, "---onDestroy===");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "---onStart===");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("shangchuanzhong");
        Log.i(TAG, "---onResume===");
        // Rebuilding here reloads the upload list each time the page becomes visible again.
        initData();
    }

    //上传进度变化
    @Subscribe
    public void onEventMainThread(ProgressInfo info) {
        // With no threadMode given on @Subscribe, EventBus runs these handlers on the thread that
        // posted the event.
        Log.i(TAG, "---onEventMainThread===FROM===" + info.getTimestamp());
        Log.i(TAG, "---onEventMainThread===FROM===" + info.getProgress());
        // The progress is truncated to int, so only a value from 1 up to below 2 counts as
        // finished. For example, 0.99 becomes 0 and takes the single-row update path.
        if ((int) info.getProgress() == 1) {  //上传成功
            initData(); //刷新数据
            adapter.notifyDataSetChanged();
        } else if (adapter != null) {
            adapter.updateProgress(info.getTimestamp());   //更新进度
        }
    }

    //收到通过删除它的timestamp删除这条记录
    @Subscribe
    public void onEventMainThread(TimedFlag flag) {
        // A false flag is ignored; only a true one rebuilds the list.
        if (flag.isFlag()) {
            Log.i(TAG, "---onEventMainThread===DETE===" + flag.getTimestamp());
            initData();
        }
    }

    //刷新全部
    @Subscribe
    public void onEventMainThread(Counter counter) {
        Log.i(TAG, "---onEventMainThread===EventBusMessageRefresh===");
        initData();
    }

    //修改上传状态
    @Subscribe
    public void onEventMainThread(TimestampHolder timestampHolder) {
        Log.i(TAG, "---onEventMainThread===EventVBusMessageChangeUploadStatus===");
        // Changes one row by timestamp without rebuilding. It is skipped until adapter has been
        // created by initData.
        if (adapter != null) {
            adapter.updateUploadingStatus(timestampHolder.getTimestamp());
        }
    }

    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showVideoDeleteSuccess(String titile) {

    }

    @Override
    public Context getViewContext() {
        return null;
    }

    @Override
    public void onLoad() {
        initData();
        // Both gestures do the same full rebuild, then stop their own indicator.
        refreshLayout.setLoading(false);
    }

    @Override
    public void onRefresh() {
        initData();
        refreshLayout.setRefreshing(false);
    }
}
