/*
 * Builds the account tab of the home screen, which shows either a login prompt or the signed-in
 * user's profile, publisher counters and level medal, plus menu rows that open other screens or
 * toggle the mobile-data upload and playback settings. Login state comes from the UserSession
 * singleton, which this fragment observes, and each session change re-runs reflashUserData to
 * rebind the header and refetch publisher info. Publisher info arrives through
 * PublisherInfoPresenter callbacks, is saved through UploadSpHelper and then drives initData.
 * Message and version red dots are kept in a saved RedPointCache and synced with other screens
 * through local broadcasts. The receivers and the observer added in onCreateView are removed in
 * onDestroyView.
 */
package com.dralatec.bf8.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.AboutUsActivity;
import com.dralatec.bf8.activity.ColumnManageActivity;
import com.dralatec.bf8.activity.FeedBackActivity;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.PersonelInfoActivity;
import com.dralatec.bf8.activity.ShowActivity;
import com.dralatec.bf8.activity.StationMessageActivity;
import com.dralatec.bf8.presenter.QianliyanMethodView;
import com.dralatec.bf8.presenter.RedPointPresenter;
import com.dralatec.bf8.presenter.RedPointView;
import com.dralatec.bf8.presenter.RedPointUpdatePresenter;
import com.dralatec.bf8.presenter.RedPointUpdateView;
import com.dralatec.bf8.presenter.PublisherInfoPresenter;
import com.dralatec.bf8.presenter.QianliyanMethodPresenter;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.bf8.model.bean.PublisherInfoEntity;
import com.dralatec.bf8.model.bean.QianliyanMethodData;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadServiceManager;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.NetworkUtil;
import com.dralatec.common.utils.RedPointViewHelper;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.view.FastBlur;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.Observable;
import java.util.Observer;

public class Home4thFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, QianliyanMethodView, RedPointView, RedPointUpdateView, PublisherInfoPresenter.PublisherInfoCallback, Observer {
    private ImageView moren_head_image_iv_id, info_beijing, moren_beijing;
    private TextView login_tv;
    private RelativeLayout user_info, user_login;
    private LinearLayout my_info_uid_ll_id;
    private TextView uid_text;
    private String TAG = Home4thFragment.class.getSimpleName();
    /**
     * Snapshot of the saved red-point flags. It is re-read on every RedPointReceiver broadcast,
     * and onClick uses it to decide whether a read or version update must be sent.
     */
    private RedPointCache mRedPointCache;

    private LinearLayout mMyInfoLl, mAwardLl, mGuizeLi, mMessageLl, mPartManageLl, mStreamInfoLl,
            mStreamVideoInfoLl, mFeedbackLl, mAboutLl;
    private View award_line;//奖励规则分割线
    private RedPointUpdatePresenter mUpdateRedPresenter;
    /**
     * Set only when the message row is opened while the cached message flag is on.
     * updateRedPointSuccess ignores results unless this is set, so the version update sent from
     * the About row does not clear the message dot.
     */
    private boolean mMessageReadPending = false;

    /**
     * Mirrors of the ConfigPreferences switches. They are loaded in onCreateView and flipped in
     * onClick together with the stored preference and the icons, so all three must always change
     * together.
     */
    private boolean isOpen_upload = false;
    private boolean isOpen_play = false;

    private ImageView mHeadImageIv;
    private ImageView mStreamOpenUpload;
    private ImageView mStreamCloseUpload;
    private ImageView mStreamOpenPlay;
    private ImageView mStreamClosePlay;
    private TextView mNicknameTv;
    private TextView mFansNumTv, mPlayCountTv, mLevelCountTv, mUploadTv;
    /**
     * Counters copied from the latest PublisherInfoEntity in showPublisherInfo and formatted there
     * for display.
     */
    private int mFansCount, mPlayCount, mLevelCount, mUploadedCount;
    private ImageView mNewMessageIv;
    private ImageView mNewVersionIv;
    private ImageView mLevelIv;//用户等级

    private RedPointViewHelper mRedPointUtil;

    private PublisherInfoReceiver publisherInfoReceiver;
    private PublisherInfoPresenter mPublisherPresenter;
    private UploadSpHelper spHelper;
    /**
     * Static, so it is shared by every instance of this fragment and overwritten each time a view
     * is created.
     */
    private static int first_netType;//第一次网络类型
    private RedPointPresenter redPointPresenter;//红点
    private RedPointReceiver redPointReceiver;
    private RedPointViewHelper redPointUtil;
    /**
     * The same LocalBroadcastManager registers both receivers in onCreateView and unregisters them
     * in onDestroyView.
     */
    private LocalBroadcastManager manager;
    private PackageManager mPanager;
    private QianliyanMethodPresenter qianliyanMethodPresenter;

    private HomeActivity homeActivity;

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them.
     */
    public static final int REQUEST_LOGIN = 1001;
    public static final int LOGOUT_SUCCESS = 1002;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity. onResume and onPause rely on this reference.
        homeActivity = (HomeActivity) activity;
        homeActivity.hideSohuyiMengceng();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_4th_home, null);
        spHelper = new UploadSpHelper(BF8Application.getAppContext());
        // Views must exist before anything below touches them.
        initView(root);

        if (UserSession.getInstance(getActivity().getApplicationContext()).getUserInfo() != null) {
            initPublisherInfo();
        }

        // Must be created before reflashUserData runs below, because its logged-out path calls
        // initData, which uses redPointPresenter.
        redPointPresenter = new RedPointPresenter(this);

        redPointUtil = new RedPointViewHelper();
        redPointReceiver = new RedPointReceiver();
        // Both actions go to RedPointReceiver, which re-reads the saved flags in either case.
        IntentFilter intent = new IntentFilter();
        intent.addAction("REFRESHED_RED_POINT");
        intent.addAction("CHECKEDMESSAGE");
        manager = LocalBroadcastManager.getInstance(getActivity());
        manager.registerReceiver(redPointReceiver, intent);

        // Restores the saved switch states so the icons are correct before any click.
        isOpen_upload = ConfigPreferences.getMobileUploadTip(getActivity());
        Log.i(TAG, "initData: isOpen_upload======" + isOpen_upload);
        isOpen_play = ConfigPreferences.getMobilePlayTip(getActivity());
        Log.i(TAG, "initData: isOpen_play======" + isOpen_play);
        showSwitchUplaod(isOpen_upload);
        showSwitchPlay(isOpen_play);
        mRedPointUtil = new RedPointViewHelper();
        // RedPointViewHelper decides visibility for the "message" and "version" keys; this
        // fragment only supplies the key and the target view.
        mRedPointUtil.setRedPointVisibility("message", mNewMessageIv);
        mRedPointUtil.setRedPointVisibility("version", mNewVersionIv);
        mRedPointCache = spHelper.getRedPointCache();
        mUpdateRedPresenter = new RedPointUpdatePresenter(this);
        // initNet is done once here, before onClick or updateRedPointSuccess can call
        // updateRedPoint on this presenter.
        mUpdateRedPresenter.initNet();

        manager = LocalBroadcastManager.getInstance(getActivity());
        publisherInfoReceiver = new PublisherInfoReceiver();
        IntentFilter intent2 = new IntentFilter();
        intent2.addAction("NICKCHANGED");
        intent2.addAction("IMGCHANGED");
        // Nickname or avatar changes announced by other screens trigger a fresh publisher-info
        // fetch.
        manager.registerReceiver(publisherInfoReceiver, intent2);

        first_netType = PhoneTrafficNet.getNetworkType(getActivity());

        // A saved "need_update" of "1" forces the version dot on, whatever the helper decided
        // above.
        if (spHelper.getStringPref("need_update").equals("1")) {
            mNewVersionIv.setVisibility(View.VISIBLE);
        }

        reflashUserData();

        // Registered after the first refresh, so later login or logout changes rebind the header
        // through update(). onDestroyView removes it.
        UserSession.getInstance(getActivity().getApplicationContext()).addObserver(this);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PersonelInfoActivity is started with this code. RESULT_OK from it switches the header to
        // the logged-out layout and hides the award row.
        if (LOGOUT_SUCCESS == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                user_info.setVisibility(View.GONE);
                user_login.setVisibility(View.VISIBLE);
                mAwardLl.setVisibility(View.GONE);
                award_line.setVisibility(View.GONE);
            }
        } else if (REQUEST_LOGIN == requestCode) {
            // Login results only get logged here; the UserSession observer performs the actual UI
            // refresh.
            LogUtils2.info(TAG, "onActivityResult REQUEST_LOGIN user?" + UserSession.getInstance(BF8Application.getAppContext()).getUserInfo());
        }

    }

    public void reflashUserData() {
        // With a user, it shows the profile header, the uid and the avatar, then fetches publisher
        // info; getPublisherInfoSuccess later calls initData. Without a user, it shows a blurred
        // default background and calls initData directly.
        LogUtils2.info(TAG, "reflashUserData user " + UserSession.getInstance(BF8Application.getAppContext()).getUserInfo());
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            user_info.setVisibility(View.VISIBLE);
            user_login.setVisibility(View.GONE);
            uid_text.setText(String.valueOf(UserSession.getInstance(BF8Application.getAppContext()).getUserInfo().getUid()));
            bindUserInfoView(UserSession.getInstance(BF8Application.getAppContext()).getUserInfo());
            initPublisherInfo();

        } else {
            user_info.setVisibility(View.GONE);
            user_login.setVisibility(View.VISIBLE);
            // The logged-out branch can run from update() while the fragment is detached, so the
            // Glide load and initData are skipped when there is no activity.
            if (getActivity() != null) {
                // BlurTransformation takes a blur radius of 20 and a downsampling factor of 3,
                // which blurs the default header image.
                Glide.with(getActivity())
                        .load(R.mipmap.morentouxiang_beijing)
                        .centerCrop()
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getActivity(), 20, 3)})
                        .into(moren_beijing);
                uid_text.setText("");
                initData();
            }
        }
    }

    /**
     * Looks up every view and wires clicks to this fragment's onClick. The header visibility is
     * set from the session here so it is already right before reflashUserData runs.
     */
    private void initView(ViewGroup root) {
        moren_head_image_iv_id = (ImageView) getView(root, R.id.moren_head_image_iv_id);
        login_tv = (TextView) getView(root, R.id.login_tv);
        mMyInfoLl = (LinearLayout) getView(root, R.id.ll_my_info);
        user_info = (RelativeLayout) getView(root, R.id.user_info);
        user_login = (RelativeLayout) getView(root, R.id.user_login);
        moren_beijing = (ImageView) getView(root, R.id.moren_beijing);
        info_beijing = (ImageView) getView(root, R.id.info_beijing);
        my_info_uid_ll_id = (LinearLayout) getView(root, R.id.my_info_uid_ll_id);
        uid_text = (TextView) getView(root, R.id.uid_text);
        mAwardLl = (LinearLayout) getView(root, R.id.my_info_award_rule_ll_id);
        award_line = getView(root, R.id.award_line);

        mGuizeLi = (LinearLayout) getView(root, R.id.my_info_part_guize_ll_id);
        mMessageLl = (LinearLayout) getView(root, R.id.my_info_station_message_ll_id);
        mPartManageLl = (LinearLayout) getView(root, R.id.my_info_part_manage_ll_id);
        mStreamInfoLl = (LinearLayout) getView(root, R.id.my_info_mobile_stream_ll_id);
        mStreamVideoInfoLl = (LinearLayout) getView(root, R.id.my_info_mobile_video_stream_ll_id);
        mFeedbackLl = (LinearLayout) getView(root, R.id.my_info_idea_back_ll_id);
        mAboutLl = (LinearLayout) getView(root, R.id.my_info_about_me_ll_id);
        mStreamOpenUpload = (ImageView) getView(root, R.id.iv_stream_open);
        mStreamCloseUpload = (ImageView) getView(root, R.id.iv_stream_close);
        mStreamOpenPlay = (ImageView) getView(root, R.id.iv_video_stream_open);
        mStreamClosePlay = (ImageView) getView(root, R.id.iv_video_stream_close);
        mHeadImageIv = (ImageView) getView(root, R.id.home_head_image_iv_id);
        mLevelIv = (ImageView) getView(root, R.id.home_user_grade_iv);
        mNewMessageIv = (ImageView) getView(root, R.id.iv_new_message);
        mNewVersionIv = (ImageView) getView(root, R.id.iv_new_version);
        mLevelIv = (ImageView) getView(root, R.id.home_user_grade_iv);
        mNicknameTv = (TextView) getView(root, R.id.home_user_name_tv);
        mFansNumTv = (TextView) getView(root, R.id.home_user_info_0_number_tv);
        mPlayCountTv = (TextView) getView(root, R.id.home_user_info_all_play_number_tv);
        mLevelCountTv = (TextView) getView(root, R.id.home_user_info_accept_number_tv);
        mUploadTv = (TextView) getView(root, R.id.home_user_info_0_tv);

        mMyInfoLl.setOnClickListener(this);
        my_info_uid_ll_id.setOnClickListener(this);
        login_tv.setOnClickListener(this);

        mAwardLl.setOnClickListener(this);
        mGuizeLi.setOnClickListener(this);
        mMessageLl.setOnClickListener(this);
        mPartManageLl.setOnClickListener(this);
        mStreamInfoLl.setOnClickListener(this);
        mStreamVideoInfoLl.setOnClickListener(this);
        mFeedbackLl.setOnClickListener(this);
        mAboutLl.setOnClickListener(this);
        moren_head_image_iv_id.setOnClickListener(this);
        // Header layout follows the session: user_info for a signed-in user, user_login otherwise.
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            user_info.setVisibility(View.VISIBLE);
            user_login.setVisibility(View.GONE);
        } else {
            user_info.setVisibility(View.GONE);
            user_login.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new presenter on every call. It is called from onCreateView, reflashUserData,
     * onRefresh and PublisherInfoReceiver, and the result arrives at getPublisherInfoSuccess or
     * getPublisherInfoFail.
     */
    private void initPublisherInfo() {
        mPublisherPresenter = new PublisherInfoPresenter(this);
        mPublisherPresenter.init();
        mPublisherPresenter.fetchPublisherInfo();
    }

    /**
     * Uses a local UploadSpHelper to read saved state; it does not read the spHelper field.
     */
    private void initData() {
        UploadSpHelper uploadSpHelper = new UploadSpHelper(BF8Application.getAppContext());
        Log.i(TAG, "initData: ====need update====" + uploadSpHelper.getStringPref("need_update"));
        if (uploadSpHelper.getStringPref("need_update").equals("1")) {
            mNewVersionIv.setVisibility(View.VISIBLE);
        }

        // The award row depends on the saved publisher level. For example, level 2 shows it, while
        // level 0 or no saved info hides it. Because getPublisherInfoSuccess saves before calling
        // this, the row reflects the fresh level.
        if (uploadSpHelper.getPublisherInfo() != null) {

            if (uploadSpHelper.getPublisherInfo().getLevel() == 0) {
                mAwardLl.setVisibility(View.GONE);
                award_line.setVisibility(View.GONE);
            } else {
                mAwardLl.setVisibility(View.VISIBLE);
                award_line.setVisibility(View.VISIBLE);
            }
        } else {
            mAwardLl.setVisibility(View.GONE);
            award_line.setVisibility(View.GONE);
        }
        // initNet runs on every call, and the red-point request is only sent for a signed-in user.
        redPointPresenter.initNet();

        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            redPointPresenter.requestRedPointUpdate();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Rows for messages, column management and uid copy
        // require a signed-in user and show the login dialog otherwise.
        int id = v.getId();
        if (id == R.id.login_tv) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Started for result with REQUEST_LOGIN; the head image below starts the same screen
            // without a result.
            startActivityForResult(intent, REQUEST_LOGIN);

        } else if (id == R.id.moren_head_image_iv_id) {
            startActivity(new Intent(getActivity(), LoginActivity.class));

        } else if (id == R.id.ll_my_info) {
            startActivityForResult(new Intent(getActivity(), PersonelInfoActivity.class), LOGOUT_SUCCESS);

        } else if (id == R.id.my_info_award_rule_ll_id) {
            // The rules page is a remote web page, so it is only opened when a network is
            // available. Otherwise a toast is shown.
            if (!NetworkUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
                Toast.makeText(getActivity(), R.string.net_is_no, Toast.LENGTH_SHORT).show();
            } else {
                // Opens a fixed rules page in ShowActivity with activity_id 0.
                Intent awardIntent = new Intent(getActivity(), ShowActivity.class);
                awardIntent.putExtra("url", "http://tv.sohu.com/upload/clientapp/static/incentive_rules.html");
                awardIntent.putExtra("title", "奖励规则");
                awardIntent.putExtra("activity_id", 0);
                startActivity(awardIntent);
            }

        } else if (id == R.id.my_info_part_guize_ll_id) {
            getGuizeData();

        } else if (id == R.id.my_info_station_message_ll_id) {
            if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                userLoginDialog();

            } else {
                startActivity(new Intent(getActivity(), StationMessageActivity.class));
                // Only an unread cached flag sends the read update. The pending flag is set before
                // the request so updateRedPointSuccess knows this result should clear the message
                // dot.
                if (mRedPointCache != null && mRedPointCache.isMessage()) {
                    mMessageReadPending = true;
                    mUpdateRedPresenter.updateRedPoint(false, false, true);
                }
            }
        } else if (id == R.id.my_info_part_manage_ll_id) {//栏目管理
            if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                userLoginDialog();
            } else {
                startActivity(new Intent(getActivity(), ColumnManageActivity.class));
            }

        } else if (id == R.id.my_info_mobile_stream_ll_id) {
            // Tapping flips the upload switch. The preference, the field and the icons are updated
            // together.
            if (isOpen_upload) {
                ConfigPreferences.setMobileUploadTip(getActivity(), false);
                isOpen_upload = false;
                showSwitchUplaod(false);
                // When a running upload service exists, it is told through onMobileUploadClosed
                // that mobile uploads were switched off; nothing is sent when it is switched on.
                if (UploadServiceManager.getInstance().getUploadService() != null)
                    UploadServiceManager.getInstance().getUploadService().onMobileUploadClosed(getActivity().getApplicationContext());
            } else {
                ConfigPreferences.setMobileUploadTip(getActivity(), true);
                isOpen_upload = true;
                showSwitchUplaod(true);
            }
            Log.i(TAG, "===open state===" + ConfigPreferences.getMobileUploadTip(getActivity()));

        } else if (id == R.id.my_info_mobile_video_stream_ll_id) {//移动网络视频播放
            // Same flip as the upload switch, but no service is notified.
            if (isOpen_play) {
                ConfigPreferences.setMobilePlayTip(getActivity(), false);
                isOpen_play = false;
                showSwitchPlay(false);

            } else {
                ConfigPreferences.setMobilePlayTip(getActivity(), true);
                isOpen_play = true;
                showSwitchPlay(true);
            }
            Log.i(TAG, "===open state===" + ConfigPreferences.getMobilePlayTip(getActivity()));

        } else if (id == R.id.my_info_idea_back_ll_id) {
            startActivity(new Intent(getActivity(), FeedBackActivity.class));

        } else if (id == R.id.my_info_about_me_ll_id) {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
            // Opening About clears a pending version flag in the in-memory cache, sends the server
            // update and refreshes the dot. It then broadcasts CHECKEDVERSION so other listeners
            // can hide their own version dots.
            if (mRedPointCache != null) {
                if (mRedPointCache.isVersion()) {
                    mRedPointCache.setVersion(false);
                    mUpdateRedPresenter.updateRedPoint(false, true, false);
                    mRedPointUtil.setRedPointVisibility("version", mNewVersionIv);

                    Intent intent = new Intent("CHECKEDVERSION");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }

        } else if (id == R.id.my_info_uid_ll_id) { //复制用户ID
            if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                userLoginDialog();
            } else {
                // uid_text holds the uid set in reflashUserData, which is why this is only reached
                // with a signed-in user.
                copy(uid_text.getText().toString(), getActivity());
            }
        }
    }

    private void getGuizeData() {
        // Creates a new presenter on every click and passes the fixed value 6 with the app's
        // versionName. The reply goes to qianliyanMethodSuccess or qianliyanMethodFail.
        qianliyanMethodPresenter = new QianliyanMethodPresenter(this);
        qianliyanMethodPresenter.initNet();

        mPanager = getActivity().getPackageManager();
        try {
            PackageInfo info = mPanager.getPackageInfo(getActivity().getPackageName(), 0);
            qianliyanMethodPresenter.fetchMethodData(6, info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showSwitchUplaod(boolean isOpen) {
        // Exactly one of the open or closed upload icons is visible at a time.
        if (isOpen) {
            mStreamOpenUpload.setVisibility(View.VISIBLE);
            mStreamCloseUpload.setVisibility(View.GONE);
        } else {
            mStreamOpenUpload.setVisibility(View.GONE);
            mStreamCloseUpload.setVisibility(View.VISIBLE);
        }
    }

    private void showSwitchPlay(boolean isOpenPlay) {
        // Exactly one of the open or closed play icons is visible at a time.
        if (isOpenPlay) {
            mStreamOpenPlay.setVisibility(View.VISIBLE);
            mStreamClosePlay.setVisibility(View.GONE);
        } else {
            mStreamOpenPlay.setVisibility(View.GONE);
            mStreamClosePlay.setVisibility(View.VISIBLE);
        }
    }

    // 用户没有登录时，弹出对话框
    private void userLoginDialog() {
        // A title-less dialog with a transparent window background, so only the layout's own shape
        // shows. OK starts LoginActivity with REQUEST_LOGIN and dismisses the dialog; cancel only
        // dismisses it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_login);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();

        TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                dialog.cancel();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    private void bindUserInfoView(UserInfoEntity user) {
        // The same image is loaded twice. First it is loaded as a bitmap and wrapped in a circular
        // RoundedBitmapDrawable for the avatar; overriding setResource replaces Glide's plain
        // bitmap set with that drawable.
        Glide.with(getActivity()).load(user.getSmallimg()).asBitmap().centerCrop().into(new BitmapImageViewTarget(mHeadImageIv) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), bitmap);
                roundedBitmapDrawable.setCircular(true);
                mHeadImageIv.setImageDrawable(roundedBitmapDrawable);       //此处图片显示到setImageDrawable
            }
        });

        // The second load blurs the same image with radius 20 and downsampling 3 for the header
        // background.
        Glide.with(getActivity())
                .load(user.getSmallimg())
                .centerCrop()
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getActivity(), 20, 3)})
                .into(info_beijing);
        mNicknameTv.setText(user.getNickname());      //昵称
    }

    //显示出品人数据
    public void showPublisherInfo(final PublisherInfoEntity publisherInfoEntity) {
        // Counts are shown in units of ten thousand, using integer division. For example, 25,800
        // becomes 25800/10000 = 2, shown as "2万" with the remainder dropped, while 9,999 is shown
        // as "9999".
        Log.i(TAG, "showPublisherInfo: ============");
        mUploadTv.setText("粉丝");
        mFansCount = publisherInfoEntity.getFansCount();
        mPlayCount = publisherInfoEntity.getPlayCount();
        mLevelCount = publisherInfoEntity.getLevelCount();
        mUploadedCount = publisherInfoEntity.getVideoCount();
        Log.i(TAG, "showPublisherInfo: uploaded count====" + mUploadedCount);
        //1，2，3分为白，银，金的级别， 0 为没有
        int level = publisherInfoEntity.getLevel();
        LogUtils2.info(TAG + "===level===" + level);
        // Level values outside 0 to 3 match no case and leave the medal view unchanged.
        switch (level) {
            case 0:
                mLevelIv.setVisibility(View.GONE);
                break;
            case 1:
                mLevelIv.setVisibility(View.VISIBLE);
                mLevelIv.setImageResource(R.mipmap.first_medal);//白
                break;
            case 2:
                mLevelIv.setVisibility(View.VISIBLE);
                mLevelIv.setImageResource(R.mipmap.middle_medal);//银
                break;
            case 3:
                mLevelIv.setVisibility(View.VISIBLE);
                mLevelIv.setImageResource(R.mipmap.high_medal);//金
                break;
        }

        // Level 0 reuses the fans slot to show the uploaded video count under the label 上传. Any
        // other level shows the fans count under 粉丝.
        if (level == 0) {
            mUploadTv.setText("上传");
            if (mUploadedCount / 10000 >= 1) {
                mFansNumTv.setText((mUploadedCount / 10000 + "万"));
            } else {
                mFansNumTv.setText("" + mUploadedCount);
            }
        } else {
            mUploadTv.setText("粉丝");
            //粉丝数
            if (mFansCount / 10000 >= 1) {
                mFansNumTv.setText((mFansCount / 10000 + "万"));
            } else {
                mFansNumTv.setText("" + mFansCount);
            }
        }

        //播放数
        if (mPlayCount / 10000 >= 1) {
            mPlayCountTv.setText((mPlayCount / 10000 + "万"));
        } else {
            mPlayCountTv.setText("" + mPlayCount);
        }

        if (mLevelCount / 10000 >= 1) {
            mLevelCountTv.setText((mLevelCount / 10000 + "万"));
        } else {
            mLevelCountTv.setText("" + mLevelCount);
        }
    }

    private void updateRedPointCache(Boolean isMessage) {
        // Read, change and write back on the saved cache, so only the message flag changes and the
        // version flag is kept.
        RedPointCache redPointCache = spHelper.getRedPointCache();
        redPointCache.setMessage(isMessage);

        spHelper.saveRedPointCache(redPointCache);
    }

    // 所有消息设置为已读
    @Override
    public void updateRedPointSuccess(Integer integer) {
        // Results are ignored unless the message row started this request. The pending flag is
        // cleared, the saved message flag is turned off and the dot is hidden. CHECKEDMESSAGE then
        // also reaches this fragment's own RedPointReceiver, which re-reads the cache.
        if (!mMessageReadPending) {
            return;
        }
        mMessageReadPending = false;
        RedPointCache redPointCache = spHelper.getRedPointCache();
        redPointCache.setMessage(false);
        mNewMessageIv.setVisibility(View.GONE);
        spHelper.saveRedPointCache(redPointCache);
        mRedPointUtil.setRedPointVisibility("message", mNewMessageIv);
        Intent intent = new Intent("CHECKEDMESSAGE");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * On failure mMessageReadPending stays set, so the next successful update of any kind clears
     * the message dot.
     */
    @Override
    public void updateRedPointFail() {

    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // For a signed-in user it refetches publisher info, whose success calls initData again.
        // initData also runs right away here, using the saved state.
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
            initPublisherInfo();
        }
        initData();
    }

    @Override
    public void getPublisherInfoSuccess(PublisherInfoEntity publisherInfoEntity) {
        Log.i(TAG, "get publisher info success========");
        // Saved before initData runs, because initData reads the saved info to decide whether the
        // award row is visible.
        spHelper.savePublisherInfo(publisherInfoEntity);
        Log.i(TAG, "getPublisherInfoSuccess: data====" + publisherInfoEntity.toString());
        showPublisherInfo(publisherInfoEntity);
        initData();
    }

    @Override
    public void getPublisherInfoFail(String message) {
        LogUtils2.info(TAG + "===get publisher info fail===");
        // A null message shows nothing. A message containing "Unable to resolve host" (the
        // host-lookup failure text) gets the no-network toast, and any other message gets the
        // generic failure toast.
        if (message != null) {
            if (message.contains("Unable to resolve host")) {
                ToastUtils.show(getActivity(), "无法连接网络，请查看网络设置");
            } else {
                ToastUtils.show(getActivity(), "未能获取到出品人信息");
            }
        }
    }


    /**
     * 千里眼招募计划 回调
     */
    @Override
    public void qianliyanMethodSuccess(QianliyanMethodData s) {
        // Opens the page whose address comes in the response; a null response or a missing recruit
        // entry shows a data-error toast instead.
        if (s != null && s.getBf8_recruit() != null) {
            Intent intent = new Intent(getActivity(), ShowActivity.class);
            intent.putExtra("url", s.getBf8_recruit().getStr());
            intent.putExtra("title", "千里眼招募计划");
            intent.putExtra("activity_id", 0);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void qianliyanMethodFail(String s) {
        // Every failure shows the same network-error toast, whatever the message.
        Toast.makeText(getActivity(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share API tied to the hosting activity when the fragment is destroyed.
        UMShareAPI.get(getActivity()).release();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registrations in onCreateView. After this, neither broadcasts nor session
        // changes reach a fragment without a view.
        super.onDestroyView();
        if (manager != null) {
            if (publisherInfoReceiver != null) {
                manager.unregisterReceiver(publisherInfoReceiver);
            }
            if (redPointReceiver != null) {
                manager.unregisterReceiver(redPointReceiver);
            }
        }

        UserSession.getInstance(getActivity().getApplicationContext()).deleteObserver(this);
    }


    /**
     * 更新消息红点 / 客户端是否更新
     */
    @Override
    public void getUpdateSuccess(RedPointCache redPointCache) {
        // Saved first so the helper and the receivers read the new flags. REFRESHED_RED_POINT then
        // also reaches this fragment's own RedPointReceiver.
        spHelper.saveRedPointCache(redPointCache);
        redPointUtil.setRedPointVisibility("version", mNewVersionIv);
        redPointUtil.setRedPointVisibility("message", mNewMessageIv);

        Intent intent = new Intent("REFRESHED_RED_POINT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // As in onCreateView, a saved "need_update" of "1" keeps the version dot visible over the
        // helper's decision.
        if (spHelper.getStringPref("need_update").equals("1")) {
            mNewVersionIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getUpdateFail() {

    }


    /**
     * Updates mRedPointCache so later clicks on the message and About rows decide from the latest
     * saved flags.
     */
    private class RedPointReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to both REFRESHED_RED_POINT and CHECKEDMESSAGE by re-reading the saved flags and the dot state.
            LogUtils2.info(TAG + "===received broadcast===");
            mRedPointCache = spHelper.getRedPointCache();
            mRedPointUtil.setRedPointVisibility("message", mNewMessageIv);
            mRedPointUtil.setRedPointVisibility("version", mNewVersionIv);
            if (spHelper.getStringPref("need_update").equals("1")) {
                mNewVersionIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only refetches publisher info. The nickname and avatar in the header are bound from the
     * session in reflashUserData, not here.
     */
    private class PublisherInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initPublisherInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // hideSohuyiMengceng is called on attach, resume and pause.
        homeActivity.hideSohuyiMengceng();
        // Page tracking under "wode" is started here and ended in onPause, so the two names must
        // match.
        MobclickAgent.onPageStart("wode");
        LogUtils2.debug(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        homeActivity.hideSohuyiMengceng();
        MobclickAgent.onPageEnd("wode");
    }

    @Override
    public void update(Observable observable, Object o) {
        LogUtils2.info(TAG, "update");
        // Only notifications from UserSession rebuild the header. Since instanceof is false for
        // null, the null check does not change the result.
        if (observable != null && observable instanceof UserSession) {
            reflashUserData();
        }
    }

    //复制UID
    public void copy(String content, Context context) {
        // Whitespace is trimmed before the text goes to the clipboard, and the success dialog is
        // shown afterwards.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        showDialog();
    }

    private void showDialog() {
        // The same no-title, transparent, centred dialog style as userLoginDialog, but with one
        // button that only dismisses it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success_single_button);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();

        TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    private void blur(Bitmap bkg, View view, Context context) {
        float scaleFactor = 8;
        float radius = 40;

        // The overlay is the view's size divided by 8. For example, a 1080×600 view gives a 135×75
        // bitmap.
        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // Shifts by the view's position and scales by 1/8, so the full-size background drawn at
        // 0,0 lands in the overlay region that lies behind the view.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        // The blur runs on the small bitmap with radius 40, which is cheaper than blurring at full
        // size.
        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        // View.setBackground exists only from API 16, so below that the blurred bitmap is not
        // applied.
        if (Build.VERSION.SDK_INT >= 16) {
            user_login.setBackground(new BitmapDrawable(context.getResources(), overlay));
        }
    }

    public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius) {
        // Calculate a reduction factor for the bitmap
        float bitmapScale = 0.4f;

        // Calculate the dimensions of the scaled bitmap
        int width = Math.round(image.getWidth() * bitmapScale);
        int height = Math.round(image.getHeight() * bitmapScale);

        // Scale the bitmap to smaller bounds
        image = Bitmap.createScaledBitmap(image, width, height, false);

        // Created from the scaled image, so below API 17 the method returns an unblurred scaled
        // copy.
        Bitmap outputBitmap = Bitmap.createBitmap(image);

        // Initialize the RenderScript runtime and create the blur script
        RenderScript rs = RenderScript.create(context);
        // ScriptIntrinsicBlur exists only from API 17. Its radius must lie in (0, 25], or
        // RenderScript throws. U8_4 expects four bytes per pixel, as in ARGB_8888.
        if (Build.VERSION.SDK_INT >= 17) {
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // Create allocations for input and output
            Allocation tmpIn = Allocation.createFromBitmap(rs, image);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
            // Set the blur radius and input/output allocations
            theIntrinsic.setRadius(blurRadius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            // Copy the output allocation to the output bitmap
            tmpOut.copyTo(outputBitmap);
        }
        return outputBitmap;
    }

}
