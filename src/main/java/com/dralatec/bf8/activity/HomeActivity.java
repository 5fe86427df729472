/*
 * Hosts four tab fragments in one frame and switches between them when their radio buttons are
 * checked; each fragment is created on its first use and refreshed on later visits. The second and
 * third tabs need a stored user, and without one a login dialog appears and selection returns to
 * the first tab. Intents reaching onCreate or onNewIntent are routed by upload state, a "PushData"
 * payload or an "addView" extra to a tab, the video-selection popup, an H5 page or playback.
 * Videos picked through the popup come back in onActivityResult and go on to the edit screen, or
 * to the publish screen when they are not .mp4. The activity also checks for a newer app version,
 * refreshes red-point badges on local broadcasts, and on back shows an exit toast that opens a
 * five-second window in which a second back press closes it.
 */
package com.dralatec.bf8.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.fragment.Home1stFragment;
import com.dralatec.bf8.fragment.Home2ndFragment;
import com.dralatec.bf8.fragment.Home3rdFragment;
import com.dralatec.bf8.fragment.Home4thFragment;
import com.dralatec.bf8.passport.login.LoginManager;
import com.dralatec.bf8.presenter.QianliyanMethodPresenter;
import com.dralatec.bf8.presenter.QianliyanMethodView;
import com.dralatec.bf8.presenter.RedPointUpdatePresenter;
import com.dralatec.bf8.presenter.RedPointUpdateView;
import com.dralatec.bf8.presenter.VersionUpdatePresenter;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.bf8.model.bean.NewVersionEntity;
import com.dralatec.bf8.model.bean.PushData;
import com.dralatec.bf8.model.bean.QianliyanMethodData;
import com.dralatec.bf8.model.bean.UploadVideoInfoEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.cache.RedPointCache;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadManager;
import com.dralatec.bf8.upload.UploadService;
import com.dralatec.bf8.upload.UploadServiceManager;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.Counter;
import com.dralatec.common.utils.FilePathUtil;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.RedPointViewHelper;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.common.utils.ToastUtils;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.view.CustomToastUtil;
import com.dralatec.bf8.view.popup.SelectVideoPopuWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页, 负责承载Home1stFragment/Home2ndFragment/Home3rdFragment/Home4thFragment
 */

public class HomeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        QianliyanMethodView, RedPointUpdateView, VersionUpdatePresenter.VersionUpdateView {
	
	/**
	 * Holds the most recently created instance; initDataFromUploadService hands it to the upload
	 * service, so it must be set before bindService is called in onCreate.
	 */
	public static HomeActivity homeActivity;

    public static final int REQUEST_LOGIN  = 1001;
    /**
     * 5 * 1000 = 5000 ms, the window in which a second back press exits; ActivityHandler clears
     * isExitToastShowing when it ends.
     */
    public static final long EIXT_TOAST_SHOWING_DURATION = 5 * 1000; // ms
    /**
     * The only message code ActivityHandler acts on.
     */
    public static final int MSG_RESET_EXIT_TOAST_SHOWING = 0x01;

    private static final String TAG = HomeActivity.class.getSimpleName();

    // 首页导航标签
    private static final int TYPE_FRAGMENT_1ST = 0;
    private static final int TYPE_FRAGMENT_2ND = 1;
    private static final int TYPE_FRAGMENT_3RD = 2;
    private static final int TYPE_FRAGMENT_4TH = 3;

    // 首页所包含的 Fragment
    private Home1stFragment mHome1stFragment;
    /**
     * Like mHome1stFragment, these stay null until switchFragment first adds them, and later
     * switches call the fragment's own refresh method instead of adding it again.
     */
    private Home2ndFragment mHome2ndFragment;
    private Home3rdFragment mHome3rdFragment;
    private Home4thFragment mHome4thFragment;

    // 当前使用的 Fragment
    private Fragment mCurrentFragment;

    /**
     * Set by showExitToast and cleared by ActivityHandler after EIXT_TOAST_SHOWING_DURATION; while
     * true, onBackPressed falls through to the default back behaviour.
     */
    private boolean isExitToastShowing = false;

    // 启动相机拍摄前的选择对话框
    private SelectVideoPopuWindow window;

    private RadioButton mHome1stRb;
    private RadioButton mHome2ndRb;
    private RadioButton mHome3rdRb;
    private RadioButton mHome4thRb;

    private ImageButton mAddIbtn;
    private ImageView mNewVideoIv, close_btn;
    private RelativeLayout close_layout;
    private RelativeLayout shouyi_mengceng, shuaxin_mengceng, xialashuaxin;
    private ImageView mNewVerOrMsgIv;
    /**
     * Reloaded from UploadSpHelper on every onCheckedChanged; doPushWork reads whatever was last
     * loaded and skips the badge step while it is null.
     */
    private RedPointCache mRedPointCache;

    // 服务、线程
    private UploadService mUploadService;
    private RedPointUpdatePresenter mUpdateRedPointPresenter; // 刷新红点状态逻辑
    private VersionUpdatePresenter mPresenter;
    private QianliyanMethodPresenter qianliyanMethodPresenter;// 获取千里眼方法的presenter

    /**
     * The handler gets only a weak reference, so a delayed exit-toast message still queued does
     * not keep a destroyed activity reachable.
     */
    private WeakReference<HomeActivity> mActivityWeakReference = new WeakReference<>(this);

    private Handler mHandler = new ActivityHandler(mActivityWeakReference);
    private PackageManager packageManager;
    
    /**
     * sver and plat are the version name and platform code passed to checkNewVersion; plat is
     * always set to 6, the same value getGuizeData sends.
     */
    private String sver;
    private int plat;
    
    private RedPointViewHelper mRedPointUtil;

    private LocalBroadcastManager manager;
    private RedPointReceiver redPointReceiver;
    /**
     * Kept so RedPointReceiver can set the version badge visible again after the helper has set
     * it, whenever needupdate is 1.
     */
    private NewVersionEntity newVersion;// 最新版本
    
    // 线下邀请码
    private FrameLayout tishi_layout;
    private TextView fangfa, guize;
    private PackageManager mPanager;
    private PackageInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.info(TAG, "onCreate");
        // The layout must be set before initView looks up views, and initView must run before
        // initData and doPushWork, which both check radio buttons.
        setContentView(R.layout.activity_home);
        loginWithToken();
        homeActivity = this;
        initView();
        initData();
        Log.i(TAG, "onCreate getApplication() ? " + getApplication());
        UploadServiceManager manager = UploadServiceManager.getInstance();
        // mUploadService stays null until this listener is called, and showExitToast falls back to
        // the plain hint while it is null.
        manager.bindService(new UploadServiceManager.ServiceBindListener() {
            @Override
            public void onUploadServiceBound(UploadService service) {
                mUploadService = service;
                initDataFromUploadService(service);
            }
        });
        Intent intent = getIntent();
        if(intent != null) {
        	doPushWork(intent);
        }
    }
    
    private void initDataFromUploadService(UploadService service) {

        //-------------------------------------------------------------------------------
            /* To support updating UI by uploading tasks.*/
        service.setHomeActivity(homeActivity);
        //-------------------------------------------------------------------------------

        EventBus.getDefault().post(new Counter());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Upload handling runs first because it dismisses any open popup; getAddview runs last, so
        // an "addView" intent leaves a fresh popup open.
        handleUploadingIntent(intent);
        //对每一次推送请求进行处理
        doPushWork(intent);
        getAddview(intent);
    }
    
    private void getAddview(Intent intent) {
		String addView = intent.getStringExtra("addView");
		// Only the exact extra value "addView" opens the popup, anchored at the add button; a
		// missing extra gives null and nothing happens.
		if (addView != null && addView.equals("addView")) {
			window = new SelectVideoPopuWindow(HomeActivity.this, HomeActivity.this, 0);
			window.setFocusable(true);// 获取焦点,否则无法点击
			window.setTouchable(true);// 设置popupwindow可点击
			window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			window.setOutsideTouchable(true);// 解决解决点击外部不隐藏弹框
			window.showAtLocation(mAddIbtn);
		}
	}
    
	/**
	 * 对每一次的push推送进行workThread
	 *
	 * @param intent
	 */
	private void doPushWork(Intent intent)
	{
		// No "PushData" extra means nothing is done, and an empty action returns early; an action
		// matching none of the branches below is ignored.
		PushData pushData = (PushData) intent.getSerializableExtra("PushData");
		if(pushData != null) {
			String action = pushData.getAction();
			LogUtils2.debug(TAG, "action = " + action);
			if (StringUtils2.isEmpty(action)) return;
			// 当前播放页面，视频库
			if (action.equals("videopage")) {
				// Checking a radio button fires onCheckedChanged only when it was not already
				// checked; that callback performs the fragment switch and its own login check.
				if (null == UserSession.getInstance(BF8Application.getAppContext()).getUserInfo()) {
					userLoginDialog();
				} else {
					mHome2ndRb.setChecked(true);
					if (mRedPointCache != null) {
						// When the cache marks the video badge, a new presenter reports the badge
						// as read with updateRedPoint(true, false, false), the local flag is
						// cleared and the helper re-applies the badge; the video badge is then
						// hidden either way.
						if (mRedPointCache.isVideo()) {
							mUpdateRedPointPresenter = new RedPointUpdatePresenter(this);
							mUpdateRedPointPresenter.initNet();
							mRedPointUtil = new RedPointViewHelper();
							mUpdateRedPointPresenter.updateRedPoint(true, false, false);
							mRedPointCache.setVideo(false);
							mRedPointUtil.setRedPointVisibility("video", mNewVideoIv);
						}
						mNewVideoIv.setVisibility(View.GONE);
					}
				}
			}
			// 收益详情页面
			else if (action.equals("profitpage")) {
				if (null == UserSession.getInstance(BF8Application.getAppContext()).getUserInfo()) {
					userLoginDialog();
				} else {
					mHome3rdRb.setChecked(true);
				}
			}
			// 个人中心页面
			else if (action.equals("userpage")) {
				mHome4thRb.setChecked(true);
			}
			// 弹出拍摄视频页面
			else if (action.equals("addpage")) {
				window = new SelectVideoPopuWindow(HomeActivity.this, HomeActivity.this, 0);
				window.setFocusable(true);// 获取焦点,否则无法点击
				window.setTouchable(true);// 设置popupwindow可点击
				window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
				window.setOutsideTouchable(true);// 解决解决点击外部不隐藏弹框
				window.showAtLocation(mAddIbtn);
			}
			// H5页面
			else if (action.equals("h5page")) {
				int netWorkType = (PhoneTrafficNet.getNetworkType(this));
				// A network type of 0 is treated as no connection, and a toast is shown instead of
				// opening ShowActivity.
				if (0 == netWorkType) {
					CustomToastUtil.makeShortText(this, "网络异常，请稍后重试");
				} else {
					String url = pushData.getH5_url();
					Intent showIntent = new Intent(HomeActivity.this, ShowActivity.class);
					showIntent.putExtra("url", url);// 跳转的h5地址
					// activity_id must be a decimal integer string, since Integer.parseInt throws
					// NumberFormatException otherwise.
					showIntent.putExtra("activity_id", Integer.parseInt(pushData.getActivity_id()));
					showIntent.putExtra("title", pushData.getTitle());// 分享的title
					showIntent.putExtra("pic", pushData.getPic());
					startActivity(showIntent);
				}
			}
			// 打开第1页首页
			else if (action.equals("homepage")) {
				mHome1stRb.setChecked(true);
			}
			// 播放视频
			else if (action.equals("playpage")) { 
				// vid must parse as a long, since Long.valueOf throws NumberFormatException
				// otherwise.
				long vid = Long.valueOf(pushData.getVid());
				playVideo(vid);
			}else if(action.equals("aboutpage")){
				Intent intent2 = new Intent(HomeActivity.this,AboutUsActivity.class);
				startActivity(intent2);
			}
		}

	}
	
	private void playVideo(long vid) {
        // The id travels as the long extra "videoId".
        Intent intent = new Intent(this, PlayVideoWithSohuActivity.class);
        intent.putExtra("videoId", vid);
        startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    private void initView() {

        mHome1stRb = (RadioButton) getView(R.id.home_first_rb_id);
        mHome2ndRb = (RadioButton) getView(R.id.home_second_rb_id);
        mHome3rdRb = (RadioButton) getView(R.id.home_third_rb_id);
        mHome4thRb = (RadioButton) getView(R.id.home_fourth_rb_id);
        mAddIbtn = (ImageButton) getView(R.id.home_main_ib_id);
        mNewVideoIv = (ImageView) getView(R.id.iv_new_video);
        close_btn = (ImageView)getView(R.id.close_btn);
        close_layout = (RelativeLayout)getView(R.id.close_layout);
        
        // 线下邀请码
        fangfa = (TextView) getView(R.id.fangfa);
        guize = (TextView) getView(R.id.guize);
        tishi_layout = (FrameLayout) getView(R.id.tishi_layout);
        mNewVerOrMsgIv = (ImageView) getView(R.id.iv_new_version_or_message);
        shouyi_mengceng = (RelativeLayout) getView(R.id.shouyi_mengceng);
        shuaxin_mengceng = (RelativeLayout) getView(R.id.shuaxin_mengceng);
        xialashuaxin = (RelativeLayout) getView(R.id.shuaxin_mengceng);
        
        // onClick has cases only for close_btn, shuaxin_mengceng, fangfa and close_layout; clicks
        // on guize or shouyi_mengceng match no case and are just consumed.
        close_btn.setOnClickListener(this);
        fangfa.setOnClickListener(this);
        guize.setOnClickListener(this);
        xialashuaxin.setOnClickListener(this);
        shuaxin_mengceng.setOnClickListener(this);
        shouyi_mengceng.setOnClickListener(this);

        // 添加点击事件监听器
        mHome1stRb.setOnCheckedChangeListener(this);
        mHome2ndRb.setOnCheckedChangeListener(this);
        mHome3rdRb.setOnCheckedChangeListener(this);
        mHome4thRb.setOnCheckedChangeListener(this);
        //线下邀请码的监听器
        close_layout.setOnClickListener(this);
        //线下邀请码 end

        mAddIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup with activity id 0 is built on every tap and kept in window, so
                // onActivityResult can read its activity id and dismiss it.
                window = new SelectVideoPopuWindow(HomeActivity.this, HomeActivity.this, 0);
                window.setFocusable(true);
                window.setTouchable(true);
                window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                window.setOutsideTouchable(true);
                window.showAtLocation(view);
            }
        });

        // Checked after the listeners are attached, so that when the button changes state
        // onCheckedChanged adds Home1stFragment as the initial content.
        mHome1stRb.setChecked(true);
    }

    /**
     * 在 onCreate() 、 onNewIntent() 中处理上传进度逻辑
     * @param intent
     */
    private void handleUploadingIntent(Intent intent) {
        if (intent != null) {
            // Only the value 2 starts an upload; a missing extra reads as 0 and is ignored.
            int action = intent.getIntExtra("uploading", 0); // 默认 0
            //在用户发布完视频后应该释放拍摄视图
            if(window != null){
                window.dismiss();
                window = null;
            }

            long videoId = intent.getLongExtra("video_id", 0); // 默认 0
            LogUtils2.debug(TAG, "handleUploadingIntent action ? " + action);
            if (action == 2) { // 上传中
                // 上传中,启动上传任务
                if (UploadServiceManager.getInstance().getUploadService() != null) {
                    UploadVideoInfoEntity videoInfo = UploadManager.getInstance(getApplicationContext()).getUploadVideo(videoId);
                    UploadServiceManager.getInstance().getUploadService().startUpload(videoInfo);
                }

                Bundle bundle = new Bundle();
                bundle.putString("UPLOADING", "uploading");

                // An attached fragment gets the bundle through updateArguments; otherwise
                // switchFragment creates or shows it and setArguments is called right after the
                // transaction is committed, while the fragment is not yet attached.
                if (mHome2ndFragment != null && mHome2ndFragment.isAdded()) {
                    if (mCurrentFragment != mHome2ndFragment) {
                        switchFragment(TYPE_FRAGMENT_2ND);
                        mHome2ndRb.setChecked(true);
                    }
                    mHome2ndFragment.updateArguments(bundle);
                } else {
                    switchFragment(TYPE_FRAGMENT_2ND);
                    mHome2ndRb.setChecked(true);
                    mHome2ndFragment.setArguments(bundle);
                }
            }
        }
    }

    private void initData() {
    	// Resets the cached package info so that getNewVersion reads it fresh.
    	info=null;
    	packageManager=getPackageManager();
        handleUploadingIntent(getIntent());
        mUpdateRedPointPresenter = new RedPointUpdatePresenter(this);
        mUpdateRedPointPresenter.initNet();
        mRedPointUtil = new RedPointViewHelper();
        
        manager = LocalBroadcastManager.getInstance(this);
        redPointReceiver = new RedPointReceiver();
        IntentFilter filter = new IntentFilter();
        // All three actions are handled the same way by RedPointReceiver; the receiver is
        // registered locally here and unregistered in onDestroy.
        filter.addAction("CHECKEDMESSAGE");
        filter.addAction("CHECKEDVERSION");
        filter.addAction("REFRESHED_RED_POINT");
        manager.registerReceiver(redPointReceiver, filter);
        // Both tip flags are reset to false on every creation of this activity.
        ConfigPreferences.setMobileUploadTip(getApplicationContext(), false);
        ConfigPreferences.setMobilePlayTip(getApplicationContext(), false);
        
        // 获取版本更新检查
        mPresenter = new VersionUpdatePresenter(this);
        // The presenter must be initialised before getNewVersion, which calls checkNewVersion on
        // it.
        mPresenter.init();
        this.getNewVersion();
    }
    
    public void getNewVersion(){
    	
    		// If the package lookup fails, info keeps its earlier value, which is null on the
    		// first call from initData, and no version check is sent.
    		try {
    			info=packageManager.getPackageInfo(getPackageName(), 0);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
    	 if(info!=null){
    		sver = info.versionName;
   			plat = 6;
    		mPresenter.checkNewVersion(plat, sver);
    	} 
    }
    
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs for both checked and unchecked events; an unchecked event only reloads the cache.
		mRedPointCache = new UploadSpHelper(this).getRedPointCache();
		if(isChecked){			
			if(mHome1stRb == buttonView) {
				switchFragment(TYPE_FRAGMENT_1ST);
			} else if(mHome2ndRb == buttonView) {
				// Without a stored user the dialog is shown instead of the fragment; both of its
				// buttons check the first tab again.
				if (null == UserSession.getInstance(BF8Application.getAppContext()).getUserInfo()) {
					userLoginDialog();
				} else {
					switchFragment(TYPE_FRAGMENT_2ND);
					if (mRedPointCache != null) {
						if (mRedPointCache.isVideo()) {
							mUpdateRedPointPresenter = new RedPointUpdatePresenter(this);
							mUpdateRedPointPresenter.initNet();
							mRedPointUtil = new RedPointViewHelper();
							mUpdateRedPointPresenter.updateRedPoint(true, false, false);
							mRedPointCache.setVideo(false);
							mRedPointUtil.setRedPointVisibility("video", mNewVideoIv);
						}
						mNewVideoIv.setVisibility(View.GONE);
					}
				}
			} else if(mHome3rdRb == buttonView) {
				if (null == UserSession.getInstance(BF8Application.getAppContext()).getUserInfo()) {
					userLoginDialog();
				} else {
					switchFragment(TYPE_FRAGMENT_3RD);
				}
			} else if(mHome4thRb == buttonView) {
				switchFragment(TYPE_FRAGMENT_4TH);
			}
		}
	}
    /**
     * The OK button re-checks the first tab and then starts LoginActivity as a plain activity, not
     * for a result; cancel only re-checks the first tab.
     */
    private void userLoginDialog() {
        final Dialog dialog = new Dialog(this); // 对话框
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_login);
        Window window = dialog.getWindow();
        // A transparent window background lets the dialog_user_login layout draw its own shape.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHome1stRb.setChecked(true);
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.cancel();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHome1stRb.setChecked(true);
                dialog.cancel();
            }
        });

        window.setGravity(Gravity.CENTER);
    }

    // 转换显示 Fragment
    private void switchFragment(int fragmentType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (fragmentType) {
            case TYPE_FRAGMENT_1ST : {
                // The first, second and fourth tabs clear the shouyi overlay; the third tab leaves
                // it as it is and instead re-validates the session through loginWithToken.
                hideSohuyiMengceng();
                if (mHome1stFragment == null) {
                    mHome1stFragment = new Home1stFragment();
                    fragmentTransaction.add(R.id.frame_home_activity_id, mHome1stFragment);
                } else {
                    mHome1stFragment.reflashHomeData();
                }
                // 隐藏其他 Fragment
                hideOtherFragment(fragmentTransaction, mHome1stFragment);
                fragmentTransaction.show(mHome1stFragment);
                // commit() runs the transaction asynchronously, so a newly added fragment is not
                // attached when this method returns.
                fragmentTransaction.commit();
                mCurrentFragment = mHome1stFragment;
                break;
            }
            case TYPE_FRAGMENT_2ND : {
                hideSohuyiMengceng();
                if (mHome2ndFragment == null) {
                    mHome2ndFragment = new Home2ndFragment();
                    fragmentTransaction.add(R.id.frame_home_activity_id, mHome2ndFragment);
                } else {
                    mHome2ndFragment.reflashData();
                }

                // 隐藏其他 Fragment
                hideOtherFragment(fragmentTransaction, mHome2ndFragment);

                fragmentTransaction.show(mHome2ndFragment);
                fragmentTransaction.commit();
                mCurrentFragment = mHome2ndFragment;
                break;
            }
            case TYPE_FRAGMENT_3RD : {
               LogUtils2.info(TAG, "switchFragment TYPE_FRAGMENT_3RD");
                loginWithToken();
                if (mHome3rdFragment == null) {
                    mHome3rdFragment = new Home3rdFragment();
                    fragmentTransaction.add(R.id.frame_home_activity_id, mHome3rdFragment);
                } else {
                	mHome3rdFragment.startInitData();
                }
                // 隐藏其他 Fragment
                hideOtherFragment(fragmentTransaction, mHome3rdFragment);
                fragmentTransaction.show(mHome3rdFragment);
                fragmentTransaction.commit();
                mCurrentFragment = mHome3rdFragment;
                break;
            }
            case TYPE_FRAGMENT_4TH : {
                hideSohuyiMengceng();
                if (mHome4thFragment == null) {
                	LogUtils2.debug(TAG,"mHome4thFragment == null");
                    mHome4thFragment = new Home4thFragment();
                    fragmentTransaction.add(R.id.frame_home_activity_id, mHome4thFragment);
                } else {
                	LogUtils2.debug(TAG,"mHome4thFragment !== null");
                    mHome4thFragment.reflashUserData();
                }
                // 隐藏其他 Fragment
                hideOtherFragment(fragmentTransaction, mHome4thFragment);
                fragmentTransaction.show(mHome4thFragment);
                fragmentTransaction.commit();

                mCurrentFragment = mHome4thFragment;
                break;
            }

            default : break;
        }
    }

    // 隐藏其他 Fragment
    private void hideOtherFragment(FragmentTransaction fragmentTransaction, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only fragments the manager already knows are hidden; a fragment added in the
        // still-uncommitted transaction is not listed yet, so it is not hidden. The null check
        // covers a missing list.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != fragment) {
                    fragmentTransaction.hide(f);
                }
            }
        }
    }

//--------------------更新红点状态----------------------------------

    @Override
    public void updateRedPointSuccess(Integer data) {
        LogUtils2.info(TAG, "更新红点成功");
    }

    @Override
    public void updateRedPointFail() {
    	// Only the failure is shown to the user; success is only logged.
    	ToastUtils.showToast(HomeActivity.this, "更新站内消息失败");
        LogUtils2.info(TAG, "更新红点失败");
    }

//-----------------------UI 版本更新 --------------------------------
    @Override
    public void getNewVersionSuccess(NewVersionEntity newVersionEntity) {
        Log.i(TAG, "getNewVersionSuccess: =======" + newVersionEntity.toString());
        newVersion = newVersionEntity;
        // needupdate is stored as a string preference, for example "1" or "0"; the badge is shown
        // only for 1 and is never hidden here.
        new UploadSpHelper(BF8Application.getAppContext()).putStringPref("need_update", "" + newVersion.getNeedupdate());
        if (newVersion != null && newVersion.getNeedupdate() == 1) {
            mNewVerOrMsgIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getNewVersionFail(String msg) {
        Log.i(TAG, "getNewVersionFail: =======");
        // The presenter's message is shown as is.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.close_btn:
            	hideSohuyiMengceng();
                break;
            case R.id.shuaxin_mengceng:
                hideShuaxinMengceng();
                break;
            case R.id.fangfa:
            	getGuizeData();
            	break;
            case R.id.close_layout:
            	// The hint and its close layer are hidden together, and only while the hint is
            	// visible.
            	if(tishi_layout.getVisibility() == View.VISIBLE){
            		tishi_layout.setVisibility(View.GONE);
            		close_layout.setVisibility(View.GONE);
            	}
            	break;
        }
    }
    /**
     * 线下邀请码    规则   方法
     */ 
    private void getGuizeData(){
    	// A new presenter is created per tap; fetchMethodData gets platform 6 and the current
    	// version name, and the result arrives in qianliyanMethodSuccess or qianliyanMethodFail.
    	qianliyanMethodPresenter = new QianliyanMethodPresenter(this);
        qianliyanMethodPresenter.initNet();
        mPanager = getPackageManager();
        PackageInfo info = null;
        try {
        	// 拿到应用版本号
        	info = mPanager.getPackageInfo(getPackageName(), 0);
        	qianliyanMethodPresenter.fetchMethodData(6,info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    public void qianliyanMethodSuccess(QianliyanMethodData data) {
    	if (data != null) {
    		if(data.getBf8_method()!= null){
    			// Opens the H5 method page with a fixed title and activity id 0; null data and a
    			// missing method entry show the same toast.
    			Intent showIntent = new Intent(HomeActivity.this, ShowActivity.class);
    			showIntent.putExtra("url", data.getBf8_method().getStr());// 跳转的h5地址
    			showIntent.putExtra("title", "成为千里眼方法");
    			showIntent.putExtra("activity_id", 0);
    			startActivity(showIntent);
    		}else{
    			Toast.makeText(this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
    		}
    	} else {
    		Toast.makeText(this, "数据异常，请稍后再试", Toast.LENGTH_SHORT).show();
    	}
    }

    @Override
    public void qianliyanMethodFail(String msg) {
    	int net = PhoneTrafficNet.getNetworkType(this);
    	// Only a network type of 0 gives feedback; other failures show nothing.
    	if(net == 0){
    		Toast.makeText(this, "网络异常，请稍后重试 ", Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // manager and redPointReceiver are set in initData, which onCreate always runs.
        manager.unregisterReceiver(redPointReceiver);
        window = null;
    }

    public void showExitToast() {

        // 如果有后台任务在执行，就提示用户
        if (!this.isFinishing()) {
            if (mUploadService != null && mUploadService.hasPendingTasks()) {
                showExitToast(getResources().getString(R.string.exit_hint_with_upload_task));
            } else {
                showExitToast(getResources().getString(R.string.exit_hint));
            }
        }
    }

    private void showExitToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        isExitToastShowing = true;
        // The delayed message closes the exit window after 5000 ms, for example a first back press
        // at 0 ms and a second at 3000 ms exits, while one at 6000 ms starts the window again.
        mHandler.sendEmptyMessageDelayed(MSG_RESET_EXIT_TOAST_SHOWING, EIXT_TOAST_SHOWING_DURATION);
    }

    @Override
    public void onBackPressed() {
    	 if (isExitToastShowing) {
             super.onBackPressed();
         } else {
        	// While the third fragment has its popup or dialog open, back closes both and does not
        	// open the exit window.
        	if (mHome3rdFragment != null) {
        		LogUtils2.debug("12345","mHome3rdFragment != null");
        		 if(mHome3rdFragment.getPopWindow() != null || mHome3rdFragment.getPopWindowDia() != null){
        			 mHome3rdFragment.dissmissPop();
        			 mHome3rdFragment.dissmissDia();
        		 }else{
        			 showExitToast();
        		 }
        	}else {
        		if (isExitToastShowing) {
                    super.onBackPressed();
                } else {
                    showExitToast();
                }
			}
         }
    }

    public void showShuaxinMengceng() {
        // The first call shows the refresh overlay and stores "is_first_shuaxin" as "yes"; every
        // later call hides the overlay instead.
        String isFirstShuaxin = new UploadSpHelper(this).getStringPref("is_first_shuaxin");
        if ("yes".equals(isFirstShuaxin)) {
            hideShuaxinMengceng();
        } else {
            shuaxin_mengceng.setVisibility(View.VISIBLE);
            new UploadSpHelper(this).putStringPref("is_first_shuaxin", "yes");
        }
    }

    public void showSohuyiMengceng() {
        // The overlay appears only for a stored user; while it shows, all four tab buttons and the
        // add button stop taking clicks until hideSohuyiMengceng restores them.
        if (null == UserSession.getInstance(BF8Application.getAppContext()).getUserInfo()) {
            hideSohuyiMengceng();
        } else {
            shouyi_mengceng.setVisibility(View.VISIBLE);
            mHome1stRb.setClickable(false);
            mHome2ndRb.setClickable(false);
            mHome3rdRb.setClickable(false);
            mHome4thRb.setClickable(false);
            mAddIbtn.setClickable(false);
        }
    }

    public void hideSohuyiMengceng() {
        // The null check allows calls from outside before initView has looked up the overlay.
        if (shouyi_mengceng != null) {
            shouyi_mengceng.setVisibility(View.GONE);
            mHome1stRb.setClickable(true);
            mHome2ndRb.setClickable(true);
            mHome3rdRb.setClickable(true);
            mHome4thRb.setClickable(true);
            mAddIbtn.setClickable(true);
        }
    }

    /**
     * Static so that the handler keeps no implicit reference to the activity; it reaches it only
     * through the weak reference.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<HomeActivity> activityRef;

        ActivityHandler(WeakReference<HomeActivity> ref) {
            this.activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {

            // Once the activity has been collected, messages are dropped.
            if (activityRef.get() != null) {
                HomeActivity activity = activityRef.get();

                switch (msg.what) {

                    case MSG_RESET_EXIT_TOAST_SHOWING: {
                        activity.isExitToastShowing = false;
                        break;
                    }
                }
            }
        }
    }

    public void hideShuaxinMengceng() {
        shuaxin_mengceng.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils2.debug(TAG, "onResume");
        // The shouyi overlay is cleared on both resume and pause, so it never survives leaving the
        // screen.
        hideSohuyiMengceng();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.debug(TAG, "onPause");
        hideSohuyiMengceng();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The popup's activity id is read before the popup is dismissed and dropped; with no popup
        // it stays 0.
        int aitiviyt_id = 0;
        if(window != null){
            aitiviyt_id = window.getActivityId();
        }
        if(window != null){
            window.dismiss();
            window = null;
        }
        // 从相册里获取视频文件
        if (requestCode == SelectVideoPopuWindow.SAVE_VIDEO_SUCCESS) {
            Intent intent = new Intent();
            intent.putExtra("activity_id", aitiviyt_id);
            intent.setClass(this, VideoEditActivity.class);

            String path = null;
            String savepath = null;
            if (data != null) {
                // Only a path that exists goes on; an .mp4 ending, matched case-insensitively,
                // goes to editing, so "clip.MP4" is edited while "clip.mov" is published directly.
                path = FilePathUtil.getFilePath(this, data.getData());
                intent.putExtra("FILE_PATH", path);
            	if (MediaFiles.fileExists(path)) {
					//判断当前视频是否支持
					String videos = path;
					String jpg = ".mp4";
					if (videos.toLowerCase().endsWith(jpg)) {
						SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						Long now = Long.valueOf(System.currentTimeMillis());
						
						// Output name is "qly" plus a 17-digit yyyyMMddHHmmssSSS timestamp plus
						// "edit.mp4"; KEY_SAVED_PATH is added only when StorageHelper returns a
						// file.
						String t = "qly"+dateFmt.format(new Date(now)) + "edit.mp4";
						String newFilename = t;
						File temp = StorageHelper.getDownloadFile(newFilename);
						if (!TextUtils.isEmpty(newFilename) && temp != null) {
							savepath = temp.getAbsolutePath();
						}
						if (!TextUtils.isEmpty(savepath)) {
							intent.putExtra("KEY_SAVED_PATH", savepath);
						}
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), "此视频不支持剪辑，直接发布", Toast.LENGTH_SHORT).show();
						startPublishVideoActivity(path);
					}
				}
                LogUtils2.info(TAG, "---data.getData===" + "path===" + path);
                LogUtils2.info(TAG, "---data.getData===" + "savepath==" + savepath);
            } else {
                LogUtils2.info(TAG, "onActivityResult: video file is null========");
            }
        } else if (requestCode == 5) {
            Intent intent = new Intent();
            intent.putExtra("activity_id", aitiviyt_id);
            intent.setClass(this, VideoEditActivity.class);
            String path = null;
            String savepath = null;
            Uri uri = null;

            if (data != null) {
                uri = data.getData();
                LogUtils2.info(TAG, "---uri===" + uri);
                path = FilePathUtil.getFilePath(this, uri);
                LogUtils2.info(TAG, "---path===" + path);

                // The name is the path's last segment without its extension, worked through in
                // getFileName.
                intent.putExtra("name", getFileName(path));
                intent.putExtra("FILE_PATH", path);
                
                if (MediaFiles.fileExists(path)) {
                	//判断当前视频是否支持
					String videos = path;
					String jpg = ".mp4";
					if (videos.toLowerCase().endsWith(jpg)) {
						SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						Long now = Long.valueOf(System.currentTimeMillis());
						
						String t = "qly"+dateFmt.format(new Date(now)) + "edit.mp4";
						String newFilename = t;
						if (!TextUtils.isEmpty(newFilename)) {
							// The edit screen still starts without KEY_SAVED_PATH when no download
							// file is returned.
							File temp = StorageHelper.getDownloadFile(newFilename);
							if (temp != null) {
								savepath = temp.getAbsolutePath();
							}
						}
						if (!TextUtils.isEmpty(savepath)) {
							intent.putExtra("KEY_SAVED_PATH", savepath);
						}
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), "此视频不支持剪辑，直接发布", Toast.LENGTH_SHORT).show();
						startPublishVideoActivity(path);
					}
				}
            }
        }
    }
    
 // 无法裁剪时 直接发布
 	private void startPublishVideoActivity(String path) {
 		// The publish screen always gets activity id 0, whatever id the popup carried.
 		Intent intent = new Intent(this, PublishVideoActivity.class);
 		intent.putExtra("FILE_PATH", path);
 		intent.putExtra("activity_id", 0);
 		intent.putExtra("name", MediaFiles.fileNameOf(path));
 		startActivity(intent);
 	}

    /**
     * 获取文件名
     *
     * @param pathandname
     * @return
     */
    private String getFileName(String pathandname) {
        Log.i(TAG, "---path===" + pathandname);
        // For "/a/b/clip.mp4", start is 4 + 1 = 5 and end is 9, giving "clip"; for "/a.b/clip" the
        // dot at 2 is before start 5, so the rest "clip" is returned.
        int start = pathandname.lastIndexOf("/") + 1;
        int end = pathandname.lastIndexOf(".");
        String b;
        if (end > start) {
            b = pathandname.substring(start, end);
        } else {
            b = pathandname.substring(start);
        }
        Log.i(TAG, "---path===b===" + b);
        return b;
    }

    /**
     * 调用登录接口，如果 session 失效，会跳转到登陆界面
     */
    private void loginWithToken() {
    	
        LogUtils2.info(TAG, "loginWithToken");
        // Runs only for a stored user, from onCreate and on each switch to the third tab; a
        // successful refresh does nothing.
        UserInfoEntity un = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
        if (un != null) {
            LoginManager.refreshUserInfo(un, new LoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                @SuppressWarnings("deprecation")
                public void onCaptchaRequired() {
                    // session 失效，关闭第3方登录，清除所有用户信息，跳转到登录界面
                    UserInfoEntity userInfoEntity = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                    // onCaptchaRequired is handled as an expired session: third-party auth is
                    // revoked and the session cleared, analytics signs off, uploads are stopped
                    // and their saved progress removed, then login opens for REQUEST_LOGIN.
                    if (userInfoEntity != null) {
                        LoginManager.revokeThirdPartyAuth(userInfoEntity, HomeActivity.this);
                        LoginManager.clearSession(HomeActivity.this.getApplicationContext());
                    }
                    MobclickAgent.onProfileSignOff();
                    // 清除所有后台任务
                    if (UploadServiceManager.getInstance().getUploadService() != null) {
                        UploadServiceManager.getInstance().getUploadService().stopAllUploadTasks();
                    }
                    // 清除本地上传进度信息
                    UploadManager.getInstance(BF8Application.getAppContext()).clearAllUploadData();
                    // 跳转到登陆界面
                    Toast.makeText(getApplicationContext(), "用户信息失效，请重新登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                }
            });
        }
    }

    public void showVideoBankFragment() {
        // Checking the button goes through onCheckedChanged, so the login check and badge clearing
        // apply as for a tap.
        mHome2ndRb.setChecked(true);
    }


    public void showMyInfoFragment() {
        mHome4thRb.setChecked(true);
    }

    private class RedPointReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mRedPointUtil exists because initData creates it before registering this receiver;
            // each broadcast re-applies the "VersionOrMessage" and "video" badges, and the version
            // badge is then forced visible when an update is needed.
            LogUtils2.info(TAG + "===received broadcast===");
            mRedPointUtil.setRedPointVisibility("VersionOrMessage", mNewVerOrMsgIv);
            mRedPointUtil.setRedPointVisibility("video", mNewVideoIv);
            if (newVersion != null && newVersion.getNeedupdate() == 1) {
                mNewVerOrMsgIv.setVisibility(View.VISIBLE);
            }
        }
    }
}
