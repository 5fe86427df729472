package com.dralatec.bf8.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.PlayVideoWithSohuActivity;
import com.dralatec.bf8.activity.ShowActivity;
import com.dralatec.bf8.activity.StationMessageActivity;
import com.dralatec.bf8.adapter.HomeMyVideoAdapter;
import com.dralatec.bf8.adapter.HomeVideoImageAdapter;
import com.dralatec.bf8.adapter.QianliyanActivityAdapter;
import com.dralatec.bf8.adapter.SettlementAdapter;
import com.dralatec.bf8.presenter.HomePresenter;
import com.dralatec.bf8.presenter.PublisherInfoPresenter;
import com.dralatec.bf8.presenter.RedPointPresenter;
import com.dralatec.bf8.presenter.RedPointUpdatePresenter;
import com.dralatec.bf8.presenter.RedPointUpdateView;
import com.dralatec.bf8.presenter.RedPointView;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.bf8.model.bean.MyVideoEntity;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.SettlementContent;
import com.dralatec.bf8.model.bean.SettlementEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.RedPointViewHelper;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.media.pairing.VideoPairBuilder;
import com.dralatec.bf8.view.SwipeRefresh.SwipeRefreshLayout;
import com.dralatec.bf8.view.popup.SelectVideoPopuWindow;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 首页.
 */
public class Home1stFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, RedPointView, RedPointUpdateView, HomePresenter.HomeView,
        PublisherInfoPresenter.PublisherInfoCallback, SwipeRefreshLayout.OnRefreshListener, Observer {

    private static final String TAG = Home1stFragment.class.getSimpleName();

    private ImageView mTitleBarLeftIv;
    private ImageView mTitleBarRightButton;

    private ImageView mHeadImageIv;
    private ListView activityImageListView;

    private ImageView mLevelIv;
    private TextView mNicknameTv;
    private TextView mUploadTv;

    private TextView mFansNumTv;
    private TextView mPlayCountTv;
    private TextView mLevelCountTv;

    private HomeMyVideoAdapter homeMyNewVideoAdapter;
    private ListView myVideoListView;
    private Gallery fancyCoverFlow;

    private LinearLayout mMyInfoLl;
    private RelativeLayout mShowAllVideoLl;
    private ScrollView mScrollView;
    private ImageView mMessageRedIv;

    private LinearLayout mMyVideoBackgroundLl;

    /**
     * Adapter data for the "my videos" list; showMyNewVideo replaces its contents with one
     * combined entity per load, and initData creates a new list on every call.
     */
    private List<MyVideoEntity> homeMyNewVideoList;
    /**
     * Banner rows used by onItemClick to look up a tapped position; initBanners creates a new list
     * so each load starts empty before showActivityImage appends.
     */
    private List<Banner> homeActivityList;// 活动图片

    private List<SettlementContent> settlementEntityList;//结算

    private SwipeRefreshLayout refreshLayout;

    private TextView my_video_title,all_title,money_count,play_count;
    private LinearLayout user_info_view,settlement_view;
    private SettlementAdapter settlementAdapter;
    private RelativeLayout line5;


    private RedPointPresenter redPointPresenter;
    private HomePresenter mPresenter;
    private RedPointViewHelper mRedPointUtil;
    private RedPointUpdatePresenter mUpdateRedPointPresenter;
    private PublisherInfoPresenter mPublisherPresenter;
    private RedPointViewHelper redPointUtil;
    /**
     * Raw counts from the last publisher info, kept so showPublisherInfo can scale them to 万 for
     * display.
     */
    private int mFansCount; // 粉丝数
    private int mPlayCount; // 播放数总和
    private int mLevelCount;

    /**
     * Screen size in pixels, read once in onAttach; the width is also saved to preferences under
     * "display_width".
     */
    private float mDisplayWidth;
    private float mDisplayHeight;
    private LinearLayout fragment_1st_show_my_all_video_id,fragment_1st_show_new_video_id;
    /**
     * Hot videos passed to the settlement adapter; initData gives it a new list, and showHotVideo
     * appends each result to it.
     */
    private List<MyNewVideoEntity> homeNewVideoList;

    private HomeVideoImageAdapter imageAdapter;
    private UploadSpHelper spHelper;
    private QianliyanActivityAdapter qianliyanActivityAdapter;

    /**
     * Local broadcast manager holding the two receivers registered in onCreateView; onDestroyView
     * unregisters them through this same reference.
     */
    private LocalBroadcastManager manager;
    private RedPointReceiver redPointReceiver;
    private PublisherInfoReceiver publisherInfoReceiver;

    /**
     * Backing list for the cover-flow gallery adapter, cleared and refilled in place by
     * showHotVideo.
     */
    private ArrayList<MyNewVideoEntity> mCutPictureList = new ArrayList<>();
    private SelectVideoPopuWindow window;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs here because the display size is read from the host activity's window manager,
        // which is reachable once super.onAttach has attached the fragment.
        getDisplaySize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order below matters: initView must bind the views before initData touches
        // mMessageRedIv and myVideoListView, and all presenters must exist before initData and
        // initBanners call into them.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_1st_home, null, false);
        Log.i(TAG, "onCreateView: =======");
        spHelper = new UploadSpHelper(BF8Application.getAppContext());
        initView(rootView);
        // Publisher info is only fetched for a signed-in session; signed-out users get the
        // settlement layout, which does not need it.
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {

            initPublisherInfo();

        }
        redPointPresenter = new RedPointPresenter(this);
        redPointUtil = new RedPointViewHelper();
        mUpdateRedPointPresenter = new RedPointUpdatePresenter(
                this);
        mPresenter = new HomePresenter();
        mPresenter.setView(this);
        initData();
        initBanners();     //初始化请求banner数据
        manager = LocalBroadcastManager.getInstance(getActivity());

        // REFRESHED_RED_POINT and CHECKEDMESSAGE are also sent by this fragment's own red-dot
        // callbacks, so this receiver re-applies the message dot whether the change came from here
        // or from elsewhere in the app.
        redPointReceiver = new RedPointReceiver();
        IntentFilter redPointFilter = new IntentFilter();
        redPointFilter.addAction("REFRESHED_RED_POINT");
        redPointFilter.addAction("CHECKEDMESSAGE");
        manager.registerReceiver(redPointReceiver, redPointFilter);

        // A nickname or avatar change elsewhere triggers a fresh publisher-info fetch, so the
        // header picks up the new values.
        publisherInfoReceiver = new PublisherInfoReceiver();
        IntentFilter publisherFilter = new IntentFilter();
        publisherFilter.addAction("NICKCHANGED");
        publisherFilter.addAction("IMGCHANGED");
        manager.registerReceiver(publisherInfoReceiver, publisherFilter);

        // Login and logout are delivered to update(); the matching deleteObserver is in
        // onDestroyView.
        UserSession.getInstance(getActivity().getApplicationContext()).addObserver(this);

        return rootView;
    }


    /**
     * Measures the default display of the host activity and saves its width as a float preference,
     * leaving the height only in mDisplayHeight.
     */
    private void getDisplaySize(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        mDisplayWidth = displaySize.x;
        mDisplayHeight = displaySize.y;

        UploadSpHelper spHelper = new UploadSpHelper(getActivity());
        spHelper.putFloatPref("display_width", mDisplayWidth);

    }

    /**
     * Binds every view, wires click, item-click and refresh listeners to this fragment, then picks
     * the initial layout from the session: signed in shows profile, upload area and "all videos";
     * signed out shows the settlement panel only.
     */
    private void initView(ViewGroup rootView) {
        mMyInfoLl = (LinearLayout) getView(rootView, R.id.ll_my_info);

        activityImageListView = (ListView) getView(rootView,
                R.id.home_activity_list_view_id);   //获取 活动广告（banner 那个位置）的listview

        mTitleBarLeftIv = (ImageView) getView(rootView, R.id.inculde_title_bar_left);
        mTitleBarRightButton = (ImageView) getView(rootView, R.id.inculde_title_bar_right);

        myVideoListView = (ListView) getView(rootView, R.id.home_first_video_lv_id);

        fancyCoverFlow = (Gallery) getView(rootView, R.id.home_new_video_lv_id);

        fragment_1st_show_new_video_id = (LinearLayout) getView(rootView, R.id.fragment_1st_show_new_video_id);

        fragment_1st_show_my_all_video_id = (LinearLayout) getView(rootView, R.id.fragment_1st_show_my_all_video_id);

        mTitleBarRightButton.setImageResource(R.mipmap.message_no_new);
        mTitleBarLeftIv.setImageResource(R.mipmap.logo_big);
        mMessageRedIv = (ImageView) getView(rootView,
                R.id.iv_message_red);

        mHeadImageIv = (ImageView) getView(rootView, R.id.home_head_image_iv_id);
        mLevelIv = (ImageView) getView(rootView, R.id.home_user_grade_iv);
        mNicknameTv = (TextView) getView(rootView, R.id.home_user_name_tv);
        mUploadTv = (TextView) getView(rootView, R.id.home_user_info_0_tv);

        mFansNumTv = (TextView) getView(rootView, R.id.home_user_info_0_number_tv);
        mPlayCountTv = (TextView) getView(rootView, R.id.home_user_info_all_play_number_tv);
        mLevelCountTv = (TextView) getView(rootView, R.id.home_user_info_accept_number_tv);

        mShowAllVideoLl = (RelativeLayout) getView(rootView, R.id.fragment_1st_show_all_video_id);

        mScrollView = (ScrollView) getView(rootView, R.id.fragment_1st_scroll);
        mMyVideoBackgroundLl = (LinearLayout) getView(rootView, R.id.home_first_video_background_id);

        refreshLayout = (SwipeRefreshLayout) getView(rootView, R.id.home_fragment_1st_refresh);


        my_video_title = (TextView) getView(rootView,
                R.id.my_video_title);
        all_title =(TextView) getView(rootView,
                R.id.all_title);

        user_info_view = (LinearLayout)getView(rootView,
                R.id.user_info_view);
        settlement_view = (LinearLayout)getView(rootView,
                R.id.settlement_view);
        money_count = (TextView)getView(rootView,
                R.id.money_count);
        play_count = (TextView)getView(rootView,
                R.id.play_count);

        line5 = (RelativeLayout)getView(rootView,
                R.id.line5);

        // 设置下拉刷新
        refreshLayout.setOnRefreshListener(this);

        mMyInfoLl.setOnClickListener(this);
        activityImageListView.setOnItemClickListener(this);
        myVideoListView.setOnItemClickListener(this);
        mShowAllVideoLl.setOnClickListener(this);
        mTitleBarRightButton.setOnClickListener(this);

        mRedPointUtil = new RedPointViewHelper();

        mTitleBarLeftIv.setOnClickListener(this);
        mMyVideoBackgroundLl.setOnClickListener(this);

        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
            mMyVideoBackgroundLl.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            user_info_view.setVisibility(View.GONE);
            settlement_view.setVisibility(View.VISIBLE);

            fragment_1st_show_my_all_video_id.setVisibility(View.GONE);
            fragment_1st_show_new_video_id.setVisibility(View.VISIBLE);
        } else {
            mMyVideoBackgroundLl.setVisibility(View.VISIBLE);
            user_info_view.setVisibility(View.VISIBLE);
            settlement_view.setVisibility(View.GONE);
            fragment_1st_show_my_all_video_id.setVisibility(View.VISIBLE);
            fragment_1st_show_new_video_id.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new presenter is created on every call, so repeated calls from refresh, broadcasts or
     * login each start a separate fetch that ends in getPublisherInfoSuccess or
     * getPublisherInfoFail.
     */
    private void initPublisherInfo() {
        mPublisherPresenter = new PublisherInfoPresenter(this);
        mPublisherPresenter.init();
        mPublisherPresenter.fetchPublisherInfo();
    }

    /**
     * Re-runnable setup: recreates the data lists and adapters, asks the presenters for red dots
     * and home data, and configures the gallery, so refresh, login and logout can all call it to
     * rebuild the screen.
     */
    private void initData() { // 初始化数据

        redPointPresenter.initNet();
        // Red-dot updates are only requested when signed in; the result arrives in
        // getUpdateSuccess.
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            redPointPresenter.requestRedPointUpdate(); //请求小红点更新
        }
        homeMyNewVideoList = new ArrayList<>();
        homeNewVideoList = new ArrayList<>();
        settlementEntityList = new ArrayList<>();
        // Signed out, the "my videos" list gets no adapter, so it stays empty, and the message dot
        // is hidden.
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
            settlementAdapter = new SettlementAdapter(getContext(), homeNewVideoList);
            mMessageRedIv.setVisibility(View.GONE);
        } else {
            homeMyNewVideoAdapter = new HomeMyVideoAdapter(getContext(),
                    homeMyNewVideoList);
            settlementAdapter = new SettlementAdapter(getContext(), homeNewVideoList);
            myVideoListView.setAdapter(homeMyNewVideoAdapter);
        }

        mUpdateRedPointPresenter.initNet();
        // Starts the home load whose results arrive in showHotVideo, showMyNewVideo or
        // showSettlementSuccess and their failure callbacks.
        mPresenter.loadHomeData();

        fancyCoverFlow.setCameraDistance(90);
        fancyCoverFlow.setSpacing(1);    //设置间距
        fancyCoverFlow.setClipChildren(true);
        // Unselected gallery items are drawn at half opacity so the centered item stands out.
        fancyCoverFlow.setUnselectedAlpha(new Float(0.5));

    } // 初始化数据


    /**
     * Resets the banner list and adapter before requesting banners, so a refresh does not add to
     * banners from an earlier load; the result arrives in showActivityImage.
     */
    private void initBanners() {    //初始化banner图数据
        homeActivityList = new ArrayList<>();
        qianliyanActivityAdapter= new QianliyanActivityAdapter(getActivity());
        LogUtils2.debug(TAG, "homeActivityList =" + homeActivityList);
        activityImageListView.setAdapter(qianliyanActivityAdapter);
        mPresenter.loadBanners();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Every case assumes the host is a HomeActivity, because navigating to other tabs goes through
     * its show* methods.
     */
    @Override
    public void onClick(View v) {
        HomeActivity activity = (HomeActivity) getActivity();
        switch (v.getId()) {
            case R.id.ll_my_info:
                activity.showMyInfoFragment();
                break;
            case R.id.fragment_1st_show_all_video_id: //我的视频"更多"
                if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
                    activity.showVideoBankFragment();
                }
                break;
            case R.id.inculde_title_bar_right:
                // Signed-out users get the login prompt instead of the message screen.
                if ( UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                    userLoginDialog();
                } else {
                    Intent intent = new Intent(getContext(), StationMessageActivity.class);
                    startActivity(intent);

                    // 更新新的消息红点
                    if (spHelper.getRedPointCache().isMessage()) {
                        mUpdateRedPointPresenter.updateRedPoint(false, false, true);
                    }
                }
                break;
            case R.id.home_first_video_background_id: //上传我的视频的布局
                // Tapping the upload placeholder opens the video picker popup; it is made
                // focusable and outside-touchable with a transparent background, so a touch
                // outside dismisses it.
                window = new SelectVideoPopuWindow(getActivity(),getActivity(),0);
                window.setFocusable(true);
                window.setTouchable(true);
                window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                window.setOutsideTouchable(true);
                window.showAtLocation(v);
                break;
        }
    }

    /**
     * Opens the player activity with the banner's video id passed as the long extra "videoId".
     */
    private void playVideo(long videoId) {
        Intent intent = new Intent(getActivity(), PlayVideoWithSohuActivity.class);
        intent.putExtra("videoId", videoId);
        startActivity(intent);
    }

    @Override
    public void loadBannerFailed(String error) {
    }

    /**
     * Fills the signed-out settlement panel with the largest fee and the largest play count.
     * Values under 10000 are grouped, e.g. 9876 becomes "9,876"; values under 100000000 are shown
     * in 万 with one decimal, e.g. 123456 becomes "12.3万"; larger ones are shown in 亿, e.g.
     * 250000000 becomes "2.5亿".
     */
    @Override
    public void showSettlementSuccess(SettlementEntity settlementEntity) {

        if (settlementEntityList != null || settlementEntityList.size() != 0) {
            settlementEntityList.clear();
        }

        DecimalFormat format = new DecimalFormat("#,###");
        long money = settlementEntity.getMaxFee();
        long playCounts = settlementEntity.getMaxPlayCounts();

        if(money < 10000 ) {
            money_count.setText(""+format.format(money));
        }else if(money < 100000000){

            money_count.setText(longTodouble(money,10000)+"万");
        }else{

            money_count.setText(longTodouble(money,100000000)+"亿");
        }

        if(playCounts < 10000) {
            play_count.setText(""+format.format(playCounts));
        }else if(playCounts < 100000000){
            play_count.setText(longTodouble(playCounts, 10000)+"万");
        }else {
            play_count.setText(longTodouble(playCounts,100000000)+"亿");
        }
        // The upload placeholder belongs to the signed-in layout, so it is hidden once settlement
        // data is shown.
        mMyVideoBackgroundLl.setVisibility(View.GONE);
        mScrollView.scrollTo(0, 0);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Divides in double precision and rounds half-up to one decimal, e.g. 15500 and 10000 give
     * 1.55, which rounds to 1.6.
     */
    private double  longTodouble(long a,long b){
        BigDecimal bigDecimal = new BigDecimal((double)a/b);
        double dou = bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP)
                .doubleValue();
        return dou;
    }

    @Override
    public void showSettlementFail(String error) {

    }

    @Override
    public void showHotVideo(List<MyNewVideoEntity> myNewVideoEntityList) {

        // The list is cleared in place rather than replaced, so any adapter still holding this
        // list instance sees the new contents.
        if(mCutPictureList != null && mCutPictureList.size() != 0){
            mCutPictureList.clear();
        }
        mCutPictureList.addAll(myNewVideoEntityList);

        // The result can arrive after the fragment has left its activity; in that case nothing is
        // shown and the spinner is left as it was.
        if(getActivity() != null) {
            imageAdapter = new HomeVideoImageAdapter(getActivity(), mCutPictureList);
            fancyCoverFlow.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();

            fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Tells the adapter which position and view are now centered, so it can style
                    // the selected cover.
                    imageAdapter.setSelectItem(position,arg1);
                    LogUtils2.debug(TAG,"PPSTION = "+position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Starts on the second item, so one neighbor is visible on each side of the centered
            // cover.
            fancyCoverFlow.setSelection(1);//设置初始默认选中项
            LogUtils2.debug(TAG,"mCutPictureList = "+mCutPictureList.size());

            homeNewVideoList.addAll(myNewVideoEntityList);
            mScrollView.scrollTo(0, 0);
            refreshLayout.setRefreshing(false);
        }
    }
    @Override
    public void showHotVideoError() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * The scroll reset runs before super.onResume, so the page is shown from the top each time it
     * resumes.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideShuaxinMengceng();
        }

        mScrollView.scrollTo(0, 0);
        super.onResume();
        // Umeng page tracking for "shouye"; it is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("shouye");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideShuaxinMengceng();
        }
        MobclickAgent.onPageEnd("shouye");
    }

    /**
     * An empty result hides the list and its "more" link and shows the upload placeholder instead;
     * a non-empty one does the reverse.
     */
    @Override
    public void showMyNewVideo(List<MyNewVideoEntity> myNewVideoEntityList) {

        LogUtils2.debug(TAG, "myNewVideoEntityList.size() =" + myNewVideoEntityList.size());
        if (myNewVideoEntityList.size() == 0) {
            myVideoListView.setVisibility(View.GONE);
            mShowAllVideoLl.setVisibility(View.GONE);
            mMyVideoBackgroundLl.setVisibility(View.VISIBLE);
        } else {
            myVideoListView.setVisibility(View.VISIBLE);
            mShowAllVideoLl.setVisibility(View.VISIBLE);
            mMyVideoBackgroundLl.setVisibility(View.GONE);
        }

        // combinePair folds the whole result into one MyVideoEntity, so after this call the
        // adapter list holds exactly one row.
        MyVideoEntity homeMyVideoEntityListNomal = VideoPairBuilder.combinePair(
                myNewVideoEntityList);

        homeMyNewVideoList.clear();
        homeMyNewVideoList.add(homeMyVideoEntityListNomal);

        homeMyNewVideoAdapter.notifyDataSetChanged();

        mScrollView.scrollTo(0, 0);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMyNewVideoFail() {
        myVideoListView.setVisibility(View.GONE);
        mShowAllVideoLl.setVisibility(View.GONE);
        mMyVideoBackgroundLl.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * 显示活动图片
     */

    @Override
    public void showActivityImage(List<Banner> homeActivityEntityList) {
        // Banners are appended to homeActivityList for click lookups, while the adapter receives
        // the list it was given directly.
        if (homeActivityEntityList != null) {
            homeActivityList.addAll(homeActivityEntityList);
            Log.i(TAG, "showActivityImage==2=" + homeActivityList.size());
        }
        qianliyanActivityAdapter.updateActivityList(homeActivityEntityList);
        // The banner ListView sits inside a ScrollView, so it is sized to the full height of its
        // rows rather than scrolling on its own.
        setListViewHeightBasedOnChildren(activityImageListView);
        activityImageListView.setFocusable(false);
        mScrollView.scrollTo(10, 0);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Only banner taps are handled. Positions index homeActivityList, which relies on that list
     * holding the same rows in the same order as the banner adapter. Show types 1 and 2 open
     * ShowActivity with the banner's id, activity_id, title, url and pic; type 3 plays the
     * banner's video, and other types do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == activityImageListView.getId()) {
            if (homeActivityList.get(position).getShowType() == 1) {
                Log.i(TAG, "imageView===" + homeActivityList.get(position).getId());
                // When PhoneTrafficNet reports network type 0, a net_is_no toast is shown in place
                // of opening the banner.
                if (PhoneTrafficNet.getNetworkType(getActivity()) == 0) {
                    Toast.makeText(getActivity(), R.string.net_is_no, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ShowActivity.class);
                    intent.putExtra("id", homeActivityList.get(position).getId());
                    intent.putExtra("activity_id", homeActivityList.get(position).getActivity_id());
                    intent.putExtra("title", homeActivityList.get(position).getTitle());
                    intent.putExtra("url", homeActivityList.get(position).getUrl());
                    intent.putExtra("pic", homeActivityList.get(position).getPic());
                    startActivity(intent);
                }
            } else if (homeActivityList.get(position).getShowType() == 2) {
                if (PhoneTrafficNet.getNetworkType(getActivity()) == 0) {
                    Toast.makeText(getActivity(), R.string.net_is_no, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), ShowActivity.class);
                    intent.putExtra("id", homeActivityList.get(position).getId());
                    intent.putExtra("activity_id", homeActivityList.get(position).getActivity_id());
                    intent.putExtra("title", homeActivityList.get(position).getTitle());
                    intent.putExtra("url", homeActivityList.get(position).getUrl());
                    intent.putExtra("pic", homeActivityList.get(position).getPic());
                    startActivity(intent);
                }
            } else if (homeActivityList.get(position).getShowType() == 3) { //视频播放
                if (PhoneTrafficNet.getNetworkType(getActivity()) == 0) {
                    Toast.makeText(getActivity(), R.string.net_is_no, Toast.LENGTH_SHORT).show();
                } else {
                    playVideo(homeActivityList.get(position).getVid());
                }
            }
        } else if (parent.getId() == myVideoListView.getId()) {
        }
    }


    /**
     * Saves the info to preferences before rendering it, so other screens reading UploadSpHelper
     * see the same values.
     */
    @Override
    public void getPublisherInfoSuccess(PublisherInfoEntity infoEntity) {
        user_info_view.setVisibility(View.VISIBLE);
        spHelper.savePublisherInfo(infoEntity);
        showPublisherInfo(infoEntity);
    }

    /**
     * A message containing "Unable to resolve host" gets the network-settings toast; any other
     * non-null message gets the generic failure toast, and nothing is shown once the fragment is
     * detached.
     */
    @Override
    public void getPublisherInfoFail(String msg) {
        if (msg != null) {
            if (getActivity() != null) {
                if (msg.contains("Unable to resolve host")) {
                    ToastUtils.showToast(getActivity(), "无法连接网络，请查看网络设置");
                } else {
                    ToastUtils.showToast(getActivity(), "未能获取到出品人信息");
                }
            }
        }
    }

    /**
     * Called after the message screen was opened: clears the cached message flag, hides or shows
     * the dot from that cache, and broadcasts CHECKEDMESSAGE so other listeners refresh their dots
     * too.
     */
    @Override
    public void updateRedPointSuccess(final Integer result) {
        updateRedPointCache(false);
        mRedPointUtil.setRedPointVisibility("message", mMessageRedIv);

        Intent i = new Intent("CHECKEDMESSAGE");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    @Override
    public void updateRedPointFail() {
    }

    /**
     * Read-modify-write on the cached red-dot state, changing only its message flag.
     */
    private void updateRedPointCache(Boolean message) {
        RedPointCache cache = spHelper.getRedPointCache();
        cache.setMessage(message);
        spHelper.saveRedPointCache(cache);
    }


    /**
     * Loads the avatar as a bitmap and wraps it in a circular drawable. Level 0 labels the first
     * counter "上传" and shows the video count; levels 1 to 3 show a medal and label the counter
     * "粉丝"; any other level hides the medal.
     */
    public void showPublisherInfo(PublisherInfoEntity infoEntity) {

        if (getActivity() != null) {
            Glide.with(getActivity())
                    .load(infoEntity.getSmallPhoto()).asBitmap().centerCrop()
                    .into(new BitmapImageViewTarget(mHeadImageIv) {

                        @Override
                        protected void setResource(Bitmap loadedImage) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), loadedImage);
                            circularBitmapDrawable.setCircular(true);
                            mHeadImageIv.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        mNicknameTv.setText(infoEntity.getNickname());
        mFansCount = infoEntity.getFansCount();
        mPlayCount = infoEntity.getPlayCount();
        mLevelCount = infoEntity.getLevelCount();

        int level = infoEntity.getLevel();
        switch (level) {
            case 0:
                mUploadTv.setText("上传");
                mLevelIv.setVisibility(View.GONE);
                break;
            case 1:
                mLevelIv.setVisibility(View.VISIBLE);
                mLevelIv.setImageResource(R.mipmap.first_medal);
                break;
            case 2:
                mLevelIv.setVisibility(View.VISIBLE);
                mLevelIv.setImageResource(R.mipmap.middle_medal);
                break;
            case 3:
                mLevelIv.setVisibility(View.VISIBLE);
                mLevelIv.setImageResource(R.mipmap.high_medal);
                break;
            default:
                mLevelIv.setVisibility(View.GONE);
                break;
        }

        if (level == 0) {
            mFansNumTv.setText(infoEntity.getVideoCount() + "");
        } else {  //粉丝数>1W 显示x.万
            mUploadTv.setText("粉丝");
            // Integer division truncates, e.g. 25999 fans shows "2万" and 9999 shows "9999".
            if (mFansCount / 10000 >= 1) {
                mFansNumTv.setText(mFansCount / 10000 + "万");
            } else {
                mFansNumTv.setText(mFansCount + "");
            }
        }
        // Same 万 scaling as the fan count, applied to total plays and then to the level count.
        if (mPlayCount / 10000 >= 1) {
            mPlayCountTv.setText(mPlayCount / 10000 + "万");
        } else {
            mPlayCountTv.setText(mPlayCount + "");
        }
        if (mLevelCount / 10000 >= 1) {
            mLevelCountTv.setText(mLevelCount / 10000 + "万");
        } else {
            mLevelCountTv.setText(mLevelCount + "");
        }

        Log.i(TAG, "===level===" + level);
    }

    /**
     * Re-applies the session-dependent layout, refetches profile and red dots when signed in, then
     * reloads home data and banners; the spinner stops when the presenters' callbacks run.
     */
    @Override
    public void onRefresh() {// 下拉刷新
        LogUtils2.info(TAG, "onRefresh()");
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            my_video_title.setText("我的视频");
            all_title.setVisibility(View.VISIBLE);
            mMyVideoBackgroundLl.setVisibility(View.VISIBLE);
            user_info_view.setVisibility(View.VISIBLE);
            settlement_view.setVisibility(View.GONE);
            line5.setVisibility(View.VISIBLE);
            initPublisherInfo();
            redPointPresenter.requestRedPointUpdate();
        } else {
            all_title.setVisibility(View.GONE);
            mMyVideoBackgroundLl.setVisibility(View.GONE);
            user_info_view.setVisibility(View.GONE);
            settlement_view.setVisibility(View.VISIBLE);
            line5.setVisibility(View.GONE);
        }
        initData();
        initBanners();

    }

    /**
     * Releases the receivers and the session observer registered in onCreateView, so callbacks
     * stop reaching views that have been destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (manager != null) {
            if (redPointReceiver != null) {
                manager.unregisterReceiver(redPointReceiver);
            }
            if (publisherInfoReceiver != null) {
                manager.unregisterReceiver(publisherInfoReceiver);
            }
        }
        UserSession.getInstance(getActivity().getApplicationContext()).deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the popup reference created by the upload click.
        window = null;
    }

    /**
     * Public refresh entry that, unlike onRefresh, does not reload banners; both branches rebuild
     * data through initData, and only the signed-in branch refetches profile and red dots.
     */
    public void reflashHomeData() {
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            my_video_title.setText("我的视频");
            all_title.setVisibility(View.VISIBLE);
            mMyVideoBackgroundLl.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
            user_info_view.setVisibility(View.VISIBLE);
            settlement_view.setVisibility(View.GONE);

            initData();
            initPublisherInfo();
            redPointPresenter.requestRedPointUpdate();
        } else {
            all_title.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            mMyVideoBackgroundLl.setVisibility(View.GONE);
            user_info_view.setVisibility(View.GONE);
            settlement_view.setVisibility(View.VISIBLE);
            initData();
        }
    }

    /**
     * Saves the server's red-dot state, updates the message dot from it, and broadcasts
     * REFRESHED_RED_POINT so other screens re-read the cache.
     */
    @Override
    public void getUpdateSuccess(RedPointCache result) {
        spHelper.saveRedPointCache(result);
        Log.i(TAG, "getUpdateSuccess: =======" + spHelper.getRedPointCache());

        redPointUtil.setRedPointVisibility("message", mMessageRedIv);

        Intent i = new Intent("REFRESHED_RED_POINT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
    }

    @Override
    public void getUpdateFail() {

    }

    /**
     * Re-reads the cached red-dot state into the title-bar dot on REFRESHED_RED_POINT or
     * CHECKEDMESSAGE.
     */
    private class RedPointReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mRedPointUtil.setRedPointVisibility("message", mMessageRedIv);
        }
    }

    private class PublisherInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initPublisherInfo();
        }
    }

    /**
     * Shows a title-less, centered dialog on a transparent background. Its OK button starts
     * LoginActivity for a result under HomeActivity.REQUEST_LOGIN and closes the dialog; cancel
     * only closes it.
     */
    private void userLoginDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_login);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, HomeActivity.REQUEST_LOGIN);
                dialog.cancel();
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
    }


    /**
     * Runs on any UserSession notification: rebuilds data through initData, then switches between
     * the signed-in layout (with profile and red-dot fetches) and the signed-out settlement
     * layout, based on the session's current user.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (observable != null && (observable instanceof UserSession)) {
            UserInfoEntity user = ((UserSession) observable).getUserInfo();
            Log.i(TAG, "user = " + user);
            initData();

            if (user != null) {
                mMyVideoBackgroundLl.setVisibility(View.VISIBLE);
                line5.setVisibility(View.VISIBLE);
                user_info_view.setVisibility(View.VISIBLE);
                initPublisherInfo();
                redPointPresenter.requestRedPointUpdate();
                settlement_view.setVisibility(View.GONE);
                fragment_1st_show_my_all_video_id.setVisibility(View.VISIBLE);
                fragment_1st_show_new_video_id.setVisibility(View.VISIBLE);
            } else {
                mMyVideoBackgroundLl.setVisibility(View.GONE);
                user_info_view.setVisibility(View.GONE);
                settlement_view.setVisibility(View.VISIBLE);
                line5.setVisibility(View.GONE);
                fragment_1st_show_my_all_video_id.setVisibility(View.GONE);
                fragment_1st_show_new_video_id.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sums the measured height of every row, with both dimensions unconstrained, plus one divider
     * between each pair of rows, e.g. 3 rows of 200px with a 2px divider gives 600 + 4 = 604.
     * Returns without change when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView){
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null){
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++){
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() *
                (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}//class end
