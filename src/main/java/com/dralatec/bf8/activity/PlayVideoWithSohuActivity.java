/*
 * Full-screen video player screen: it gets a play URL from a presenter, plays it with the
 * SohuMediaPlayer singleton on a SurfaceView, and overlays controls, touch gestures, a quality
 * picker and a share popup. onCreate reads the intent extras and asks VideoPlayPresenter for play
 * URLs. The presenter answers through updateNextPlayUrl, which starts the player (through initData
 * the first time). The player callbacks onPrepared, onUpdatePlayPosition, onErrorReport and
 * onComplete then drive the UI. Playback state is kept in mPlayStatus, in the static IsPlaying,
 * CurrentPlayPos and Duaration fields, and in the isSeeked/playProgress pair, which resumes at the
 * saved fraction after a restart or a quality change. onStop releases the player and the network
 * receiver, and onRestart rebuilds both.
 */
package com.dralatec.bf8.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.localvideo.DefinitionAdapter;
import com.dralatec.bf8.presenter.VideoBankPresenter;
import com.dralatec.bf8.presenter.VideoPlayPresenter;
import com.dralatec.bf8.model.bean.AddColumnJson;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.bf8.model.bean.PlayVideoInfoNew;
import com.dralatec.bf8.model.bean.VideoBankListEntity;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.DialogFactory;
import com.dralatec.common.utils.DialogUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.NetworkStateChecker;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.view.CustomToastUtil;
import com.dralatec.bf8.view.PlayVideoView;
import com.dralatec.bf8.view.VideoBank1stView;
import com.dralatec.bf8.view.popup.SharePlayPopuWindow;
import com.sohu.player.IDisplayCallback;
import com.sohu.player.SohuMediaPlayer;
import com.sohu.player.SohuMediaPlayerItem;
import com.sohu.player.SohuMediaPlayerListener;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PlayVideoWithSohuActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DefinitionAdapter.OnItemClickListener, VideoPlayPresenter.VideoPlayView, PlayVideoView.PlayerGestureListener, VideoBank1stView, IDisplayCallback, SohuMediaPlayerListener {
    private static final String TAG = PlayVideoWithSohuActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this activity. onUpdatePlayPosition writes it
     * in seconds, and the retry button of the error dialog uses it as the start position.
     */
    private static int CurrentPlayPos = 0;
    /**
     * Duration in whole seconds, set in onPrepared; it is the divisor that turns positions into a
     * 0..1000 progress value.
     */
    private static int Duaration = 0;
    /**
     * 1 while playing and 0 after a pause; the play button and a double tap use it to choose
     * between pause and resume.
     */
    private static int IsPlaying = 1;

    private String mobleType;
    private String systemCode;

    /**
     * Error codes matched in onErrorReport; each one maps to one of the dialog ids below.
     */
    private final static int SOHU_VIDEO_PREPARE_ERROR = 10087;
    private final static int SOHU_VIDEO_NETWORK_ERROR = 10088;
    private final static int SOHU_VIDEO_EMPTY_M3U8_ERROR = 10090;
    /**
     * This is the one error code for which onErrorReport keeps playback running and shows no
     * dialog.
     */
    private static final int MEDIA_ERROR_NOT_SUPPORT_DECODER = 2;

    /**
     * Managed dialog ids passed to showDialog and built in onCreateDialog; current_dialog_id uses
     * 0 to mean that no dialog is shown.
     */
    private static final int DIALOG_ERROR = 1;
    private static final int DIALOG_ERROR_NET = 2;
    private static final int DIALOG_ERROR_M3U8 = 3;
    private static final int DIALOG_MOBILE_NET_ALERT = 4;

    /**
     * Values of mPlayStatus. WAIT_TO_PAUSE records a pause requested while the player is still
     * preparing; onPrepared then carries it out.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_PAUSED = 3;
    private static final int STATUS_WAIT_TO_PAUSE = 4;

    private SohuMediaPlayer player;
    /**
     * Decoder choice supplied by the presenter and copied into each SohuMediaPlayerItem in
     * startPlay.
     */
    private int decodeType;
    private int mPlayStatus = 0;
    /**
     * Id of the dialog currently shown, or 0; onDestroy and the Wi-Fi branch of the receiver use
     * it to dismiss that dialog.
     */
    private int current_dialog_id = 0;
    private TextView mAllPlayTimeTv, mNowPlayTimeTv;
    private SeekBar mSeekBar, mSeekBar_lock;
    /**
     * Whether the overlay controls are visible; the handler flips it, and the share button clears
     * it.
     */
    private boolean isShowing = true;
    private RelativeLayout top_control, bottom_control, mengceng;
    private ImageView mPlayIbtn, play_forword;
    private TextView mPlayShare;
    private SurfaceView mSurfaceView;
    /**
     * Display size in landscape orientation (longer side as width), computed in startPlay before
     * player.init.
     */
    private static int mInitWidth;
    private static int mInitHeight;

    private Date date = new Date();
    private static DisplayMetrics metrics;

    /**
     * Patterns used by castToTime: mm:ss below one hour, HH:mm:ss from one hour on.
     */
    private SimpleDateFormat mmDateFormat = new SimpleDateFormat("mm:ss");
    private SimpleDateFormat HHDateFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Seek position on a 0..1000 scale, kept up to date by onUpdatePlayPosition; onPrepared seeks
     * back to it when isSeeked is 1.
     */
    private int playProgress = 0;

    private PlayVideoView move_view;
    private ImageView lock_button;
    private TextView video_title;
    private ProgressBar progress_bar;
    private TextView loadingTextView;
    private TextView mLoadingSpeedTextview;
    private View loadingLayout;
    private Display display;
    private Intent intent;
    private String targetUrl;
    private String coverUrl;
    private String videoTitle;
    private String description;
    private int AppCode;
    /**
     * Set by doubleTouch so that the pending single-tap message skips its show/hide toggle.
     */
    private boolean is_double;
    /**
     * Taken from the intent; it enables auto-advance in onComplete and the next button, both of
     * which walk videoList.
     */
    private boolean continue_play;
    /**
     * A non-zero tab means the playlist is paged in from VideoBankPresenter instead of being taken
     * from the "allsee" list.
     */
    private int tabStatus;
    private List<VideoBankListEntity> videoBankListEntityList;
    private List<MyNewVideoEntity> list;
    private VideoBankPresenter home2ndPresenter;

    private TextView definition_text;
    private ListView defition_list;
    private RelativeLayout defition_layout;
    private VideoPlayPresenter videoDetailsInfoPresenter;
    /**
     * Ordered ids for continuous play, stored as strings; onComplete and the next button look up
     * videoId here and take the entry after it.
     */
    private List<String> videoList = new ArrayList<>();
    /**
     * When 1, onPrepared seeks to playProgress before playing instead of starting at once; it is
     * reset to 0 after that seek.
     */
    private int isSeeked = 0;

    /**
     * Next page number requested from VideoBankPresenter; it advances after each full page.
     */
    private int page = 1;
    private int position;
    private DefinitionAdapter adapter;
    /**
     * True until the first onComplete. While true, updateNextPlayUrl goes through initData; after
     * that it calls startPlay directly.
     */
    private boolean isFirstPlay = true;
    /**
     * Lock mode hides the main controls, shows the thin seek bar, and blocks the back key and
     * double taps.
     */
    private boolean flag_lock = false;
    private long videoId;
    private SharePlayPopuWindow mShareWindow;
    private DateFormat format;
    private NetworkStateChecker netWorkStateUtil;
    private PackageManager pmanager;
    private PackageInfo info;
    /**
     * Connectivity receiver registered in startPlay. It is set back to null when unregistered,
     * which keeps it from being registered twice.
     */
    private NetworkChangeReceiver mBroadcast;
    private String playUrl;


    /**
     * Message codes handled by mHandler.
     */
    private final int hideView = 0;
    private final int simpleTouch = 1;
    /**
     * Main-thread handler that hides the controls after a timeout and toggles them on a single
     * tap.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Auto-hide message, posted 4000 ms after the controls appear.
                case hideView:
                    isShowing = false;
                    top_control.setVisibility(View.INVISIBLE);
                    bottom_control.setVisibility(View.INVISIBLE);
                    mSeekBar_lock.setVisibility(View.INVISIBLE);
                    lock_button.setVisibility(View.INVISIBLE);
                    mengceng.setVisibility(View.GONE);
                    break;
                // Posted 200 ms after a single tap, so a double tap in between can cancel it
                // through is_double.
                case simpleTouch:
                    if (is_double) {
                        is_double = false;
                        break;
                    }
                    if (isShowing) {
                        // The controls are hidden by hand here, so the auto-hide still pending is
                        // dropped.
                        mHandler.removeMessages(hideView);
                        isShowing = false;
                        top_control.setVisibility(View.INVISIBLE);
                        bottom_control.setVisibility(View.INVISIBLE);
                        mSeekBar_lock.setVisibility(View.INVISIBLE);
                        lock_button.setVisibility(View.INVISIBLE);
                        mengceng.setVisibility(View.GONE);
                    } else {
                        isShowing = true;
                        // In lock mode only the lock button and the thin seek bar come back.
                        if (flag_lock) {
                            top_control.setVisibility(View.INVISIBLE);
                            bottom_control.setVisibility(View.INVISIBLE);
                            mSeekBar_lock.setVisibility(View.VISIBLE);
                            lock_button.setVisibility(View.VISIBLE);
                        } else {
                            top_control.setVisibility(View.VISIBLE);
                            bottom_control.setVisibility(View.VISIBLE);
                            mSeekBar_lock.setVisibility(View.INVISIBLE);
                            lock_button.setVisibility(View.VISIBLE);
                        }
                        // Each reveal re-arms the 4-second auto-hide.
                        mHandler.sendEmptyMessageDelayed(hideView, 4000);
                        mengceng.setVisibility(View.VISIBLE);
                        is_double = false;
                    }
                    break;
            }
        }
    };
    /**
     * True while the quality list is open; the back key then closes the list instead of leaving
     * the screen.
     */
    private boolean definition_show = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "---onCreate===");
        super.onCreate(savedInstanceState);
        // When the caller passes targetUrl, the share data comes from the intent. Otherwise only
        // videoId is used, and the details are fetched.
        intent = getIntent();
        videoId = intent.getLongExtra("videoId", 0);
        targetUrl = intent.getStringExtra("targetUrl");
        coverUrl = intent.getStringExtra("coverUrl");
        videoTitle = intent.getStringExtra("videoTitle");
        description = intent.getStringExtra("description");
        continue_play = intent.getBooleanExtra("continue_play", false);
        tabStatus = intent.getIntExtra("tabStatus", 0);
        // Optional list for continuous play; initData copies its vids into videoList.
        Serializable serializableExtra = intent.getSerializableExtra("allsee");
        if (serializableExtra != null) {
            list = (List<MyNewVideoEntity>) serializableExtra;
        }

        // Keeps the screen on for the whole playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_play_video_with_sohu);

        // Views must exist before the presenter starts, because its callbacks write into them.
        initView();

        // Spaces become underscores, so "A B" is sent as "A_B". The result is passed to
        // loadPlayUrls together with the version code and the OS release.
        mobleType = Build.MODEL.replace(" ", "_");
        systemCode = Build.VERSION.RELEASE;


        pmanager = getPackageManager();
        try {
            info = pmanager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppCode = info.versionCode;

        videoDetailsInfoPresenter = new VideoPlayPresenter(this);
        videoDetailsInfoPresenter.initNet();
        // With targetUrl present, the share button shows at once. Otherwise getPlayUrl also loads
        // the details, and showSuccess fills them in and reveals the button.
        if (targetUrl != null) {
            LogUtils2.debug(TAG, "targetUrl != null");
            videoDetailsInfoPresenter.loadPlayUrls(videoId, AppCode, mobleType, systemCode, this);
            mPlayShare.setVisibility(View.VISIBLE);
        } else {
            LogUtils2.debug(TAG, "targetUrl == null");
            getPlayUrl(videoId);
        }

        // Controls start visible (isShowing is true) and hide after 4 seconds unless tapped.
        mHandler.sendEmptyMessageDelayed(hideView, 4000);

    }

    /**
     * Binds views and listeners. The title from the intent may be null here; showSuccess replaces
     * it later.
     */
    private void initView() {
        Log.i(TAG, "---initView===");
        mSurfaceView = (SurfaceView) findViewById(R.id.activity_play_video_surface_view);
        move_view = (PlayVideoView) findViewById(R.id.play_move_view);
        loadingTextView = (TextView) findViewById(R.id.loading_textview);
        loadingTextView.setText("加载中...");
        mLoadingSpeedTextview = (TextView) findViewById(R.id.loading_speed_textview);
        mLoadingSpeedTextview.setText("0KB/s");
        loadingLayout = findViewById(R.id.loading_layout);
        display = this.getWindowManager().getDefaultDisplay();
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar_lock = (SeekBar) findViewById(R.id.seekBar_lock);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlayIbtn = (ImageView) findViewById(R.id.play_pause);
        mPlayShare = (TextView) findViewById(R.id.top_linear_share);
        mPlayIbtn.setOnClickListener(this);
        mPlayShare.setOnClickListener(this);
        mAllPlayTimeTv = (TextView) findViewById(R.id.video_all_time_id);
        mNowPlayTimeTv = (TextView) findViewById(R.id.video_now_time_id);
        video_title = (TextView) findViewById(R.id.video_title);
        video_title.setSelected(true);
        lock_button = (ImageView) findViewById(R.id.lock_button);
        lock_button.setOnClickListener(this);
        top_control = (RelativeLayout) findViewById(R.id.top_control);
        bottom_control = (RelativeLayout) findViewById(R.id.bottom_control);
        move_view.setPlayerGestureListener(this);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        play_forword = (ImageView) findViewById(R.id.play_forword);
        play_forword.setOnClickListener(this);
        definition_text = (TextView) findViewById(R.id.definition);
        defition_layout = (RelativeLayout) findViewById(R.id.defition_layout);
        definition_text.setOnClickListener(this);
        defition_layout.setOnClickListener(this);
        defition_list = (ListView) findViewById(R.id.defition_list);
        // Quality list adapter; a tap on an entry calls back onItemClick.
        adapter = new DefinitionAdapter(this);
        defition_list.setAdapter(adapter);
        adapter.setOnChangeItemClickListener(this);
        mengceng = (RelativeLayout) findViewById(R.id.mengceng);
        video_title.setText(videoTitle);

    }

    @SuppressLint("LongLogTag")
    private void initData() {
        Log.i(TAG, "---initData===");
        format = DateFormat.getDateTimeInstance();
        startPlay(0);
        netWorkStateUtil = new NetworkStateChecker(this);
        netWorkStateUtil.init();
        // When tabStatus is set, the paged list takes priority over the intent list.
        if (continue_play && tabStatus != 0) {
            if (videoList == null || videoList.size() == 0) {
                getPlayList();
            }
        } else if (continue_play && list != null) {
            if (videoList == null || videoList.size() == 0) {
                for (int i = 0; i < list.size(); i++) {
                    videoList.add(String.valueOf(list.get(i).getVid()));
                }
            }
        }
    }

    /**
     * Loads the playlist from the current page; results arrive in showVideoBank1stList, which
     * requests the following pages itself.
     */
    private void getPlayList() {
        home2ndPresenter = new VideoBankPresenter(this);
        home2ndPresenter.setView1st(this, this);
        home2ndPresenter.loadFirstVideoList(tabStatus, page);
    }

    /**
     * Stops and releases the player singleton and returns the status to idle. The receiver is
     * removed here only when a player existed; onDestroy also removes it in the other case.
     */
    private void stopPlayback() {
        LogUtils2.info(TAG, "---stopPlayback===");
        if (player != null) {
            LogUtils2.info(TAG, "before-player.stop()===");
            player.stop();
            LogUtils2.info(TAG, "before-player.release()===");
            player.release();
            LogUtils2.info(TAG, "after-player.release()===");
            player = null;
            mPlayStatus = STATUS_IDLE;

            if (mBroadcast != null) {
                unregisterReceiver(mBroadcast);
                mBroadcast = null;
            }
        }
    }

    /**
     * Builds a media item from playUrl and decodeType and starts asynchronous preparation;
     * onPrepared continues from there. Example: metrics of 1080x1920 give mInitWidth 1920 and
     * mInitHeight 1080.
     */
    private void startPlay(int startPos) {
        metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        LogUtils2.debug(TAG, "startPlay width ? " + width + "| height ? " + height);
        if (width > height) {
            mInitWidth = width;
            mInitHeight = height;
        } else {
            mInitWidth = height;
            mInitHeight = width;
        }

        // If the singleton comes back null, nothing starts and mPlayStatus is left unchanged.
        player = SohuMediaPlayer.getInstance();
        if (player != null) {
            player.setDisplay(mSurfaceView);
            player.setPlayListener(this);
            player.setDisplayCallback(this);
            // The display view is first sized to the full landscape area; onPrepared later fits
            // the surface to the video's aspect ratio.
            player.getDisplayView().getLayoutParams().height = mInitHeight;
            player.getDisplayView().getLayoutParams().width = mInitWidth;
            SohuMediaPlayerItem item = new SohuMediaPlayerItem();
            item.path = playUrl;
            Log.i(TAG, "---item.path===" + item.path);
            player.init(mInitWidth, mInitHeight);
            item.decodeType = decodeType;
            LogUtils2.debug(TAG, "item.decodeType = " + item.decodeType);
            item.is360Vr = false;
            player.setDataSource(item);
            // Callers here pass 0 or CurrentPlayPos. Resuming after a restart or a quality change
            // goes through the seek in onPrepared instead.
            player.prepareAsync(startPos);
            // From this point a pause request is deferred as STATUS_WAIT_TO_PAUSE.
            mPlayStatus = STATUS_PREPARING;

            // Registered once while a player is active; stopPlayback clears it, so the next
            // startPlay registers a fresh receiver.
            if (mBroadcast == null) {
                IntentFilter filter = new IntentFilter();

                mBroadcast = new NetworkChangeReceiver();

                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(mBroadcast, filter);
            }
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "---onPause===");
        super.onPause();
        // Page-timing analytics, paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("bofangyemian");

    }

    @Override
    protected void onResume() {
        Log.i(TAG, "---onResume===");
        super.onResume();
        MobclickAgent.onPageStart("bofangyemian");
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "---onStart===");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "---onRestart===");
        super.onRestart();
        LogUtils2.debug(TAG, "mPlayStatus_onRestart = " + mPlayStatus);
        // onStop released the player, so it is rebuilt here. isSeeked 1 makes onPrepared jump back
        // to the saved playProgress.
        isSeeked = 1;
        initData();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "---onStop===");
        super.onStop();
        // Leaving the screen releases the player; onRestart recreates it.
        stopPlayback();
    }

    @Override
    public void showVideoBank1stList(List<VideoBankListEntity> list) {
        LogUtils2.debug(TAG, "showVideoBank1stList = " + list.size());
        for (int i = 0; i < list.size(); i++) {
            VideoBankListEntity videoBankListEntity = list.get(i);
            if (videoBankListEntity.getStatus() == 40) {
                videoList.add(videoBankListEntity.getId());
            }
        }
        if (list.size() == 20) {
            page++;
            LogUtils2.debug(TAG, "page = " + page);
            home2ndPresenter.loadFirstVideoList(tabStatus, page);
        } else {
            for (int i = 0; i < videoList.size(); i++) {
                LogUtils2.debug(TAG, "vid_playlist = " + videoList.get(i));
            }
        }
    }

    /**
     * Requests play URLs, which come back through updateNextPlayUrl and playVideoInfoList, and the
     * video details, which come back through showSuccess.
     */
    private void getPlayUrl(long videoId) {
        LogUtils2.debug(TAG, "getPlayUrl_videoId=" + videoId);
        videoDetailsInfoPresenter.loadPlayUrls(videoId, AppCode, mobleType, systemCode, PlayVideoWithSohuActivity.this);
        videoDetailsInfoPresenter.loadVideoDetails(videoId);
    }


    @Override
    public void showMessage(String msg) {
        if (msg.contains("Unable to resolve host")) {
        }
    }

    @Override
    public Context getViewContext() {
        return null;
    }

    @Override
    public void showSuccess(VideoDetailsInfoEntity videoDetailsInfoEntity) {
        LogUtils2.debug(TAG, "VIDEO_DETAIL_INFO =" + videoDetailsInfoEntity.getTitle());
        targetUrl = videoDetailsInfoEntity.getPlayUrl();
        coverUrl = videoDetailsInfoEntity.getCoverUrl();
        videoTitle = videoDetailsInfoEntity.getTitle();
        video_title.setText(videoTitle);
        description = videoDetailsInfoEntity.getIntroduction();
        mPlayShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateNextPlayUrl(String playUrl, int decodeType, int definition) {
        this.playUrl = playUrl;
        this.decodeType = decodeType;
        LogUtils2.debug(TAG, "playUrl_new = " + playUrl);
        LogUtils2.debug(TAG, "decodeType_new = " + decodeType);
        LogUtils2.debug(TAG, "isFirstPlay = " + isFirstPlay);
        LogUtils2.debug(TAG, "definition_new = " + definition);
        if (StringUtils2.isEmpty(playUrl)) {
            CustomToastUtil.makeShortText(PlayVideoWithSohuActivity.this, "获取播放信息失败");
            finish();
        }
        // The first play goes through initData, which also sets up the network checker and the
        // playlist. Later videos, reached through onComplete or the next button, start directly.
        if (isFirstPlay) {
            initData();
        } else {
            startPlay(0);
        }
        String definitionText = "";
        // Same code-to-label table as in updateChangeDefition.
        if (definition == 21) {
            definitionText = "超清";
        } else if (definition == 1) {
            definitionText = "高清";
        } else if (definition == 2) {
            definitionText = "流畅";
        } else if (definition == 31) {
            definitionText = "原画";
        }
        definition_text.setText(definitionText);
        adapter.setPosition(definition);
    }

    @Override
    public void updateChangeDefition(String playUrl, int decodeType, int definition) {
        String definitionText = "";
        if (definition == 21) {
            definitionText = "超清";
        } else if (definition == 1) {
            definitionText = "高清";
        } else if (definition == 2) {
            definitionText = "流畅";
        } else if (definition == 31) {
            definitionText = "原画";
        }
        definition_text.setText(definitionText);
        adapter.setPosition(definition);
        // The singleton is stopped, not released; startPlay below reuses it.
        player.stop();
        loadingLayout.setVisibility(View.VISIBLE);
        this.playUrl = playUrl;
        this.decodeType = decodeType;
        LogUtils2.debug(TAG, " CurrentPlayPos= " + CurrentPlayPos);
        isSeeked = 1;
        startPlay(0);
        defition_layout.performClick();
    }

    @Override
    public void playVideoInfoList(List<PlayVideoInfoNew> playVideoInfoNewList) {
        LogUtils2.debug(TAG, "playVideoInfoList.size=" + playVideoInfoNewList.size());
        List<Integer> definitionList = new ArrayList<>();
        List<PlayVideoInfoNew> playVideoInfoNews = new ArrayList<>();
        definitionList.add(31);
        definitionList.add(21);
        definitionList.add(1);
        definitionList.add(2);
        for (int i = 0; i < definitionList.size(); i++) {
            for (int j = 0; j < playVideoInfoNewList.size(); j++) {
                if (definitionList.get(i) == playVideoInfoNewList.get(j).getDefinition()) {
                    playVideoInfoNews.add(playVideoInfoNewList.get(j));
                }
            }
        }
        adapter.setInfoList(playVideoInfoNews);
    }

    @Override
    public void showFail(String msg) {
        LogUtils2.debug(TAG, "VIDEODETAIL = " + msg);
        Toast.makeText(this, "获取数据异常", Toast.LENGTH_SHORT).show();
        loadingLayout.setVisibility(View.GONE);
        finish();
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void editInfoSuccess(AddColumnJson addColumnJson) {

    }

    @Override
    public void editInfoFail() {

    }

    @Override
    public void updateVolumn(int process, int max, boolean isSilence) {
        LogUtils2.debug(TAG, "updateVolumn");
        findViewById(R.id.gesture_layout_volumn).setVisibility(View.VISIBLE);
        if (isSilence) {
            ((ImageView) findViewById(R.id.gesture_icon_volumn)).setImageResource(R.mipmap.player_silence);
        } else {
            ((ImageView) findViewById(R.id.gesture_icon_volumn)).setImageResource(R.mipmap.player_volume);
        }
        progress_bar.setProgress(process * 100 / max);
        mengceng.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVolumn(boolean isSeek, boolean mFFReason) {
        findViewById(R.id.gesture_layout_volumn).setVisibility(View.GONE);
        mengceng.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (flag_lock) {
            CustomToastUtil.makeShortText(this, "请先解除锁定！");
        } else if (definition_show){
            defition_layout.performClick();
        } else  {
            super.onBackPressed();
        }
    }

    @Override
    public void updateLight(int process, int max, boolean isSeek) {
        LogUtils2.debug(TAG, "updateLight");
        findViewById(R.id.gesture_layout_volumn).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.gesture_icon_volumn)).setImageResource(R.mipmap.player_light);
        progress_bar.setProgress(process * 100 / max);
        mengceng.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLight(boolean isSeek, boolean mFFReason) {
        hideVolumn(isSeek, mFFReason);
    }

    @Override
    public void simpleTouch() {
        LogUtils2.debug(TAG, "simpleTouch=" + System.currentTimeMillis());
        mHandler.sendEmptyMessageDelayed(simpleTouch, 200);
    }

    @Override
    public void doubleTouch() {
        LogUtils2.debug(TAG, "doubleTouch=" + System.currentTimeMillis());
        if (!flag_lock) {
            is_double = true;
            if (IsPlaying == 1) {
                videoPause();
            } else {
                videoPlay();
            }
        }
    }

    @Override
    public void onItemClick(PlayVideoInfoNew playVideoInfoNew) {
        videoDetailsInfoPresenter.resolvePlayUrl(playVideoInfoNew, this, 1);

    }

    @Override
    public void finish() {
        super.finish();
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        LogUtils2.info(TAG, "---onDestroy===");
        super.onDestroy();
        if (mShareWindow != null && mShareWindow.isShowing()) {
            mShareWindow.dismiss();
        }
        stopPlayback();
        if (current_dialog_id != 0) {
            dismissDialog(current_dialog_id);
            // Cleared so that no later code tries to dismiss the same dialog again.
            current_dialog_id = 0;
        }

        if (mBroadcast != null) {
            unregisterReceiver(mBroadcast);
            mBroadcast = null;
        }
    }

    // DisplayCallback interface begin

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // These surface callbacks only log; the player manages the surface itself.
        Log.i(TAG, "---surfaceCreated===");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "---surfaceChanged===" + format + "===" + width + "===" + height);
    }

    @Override
    public void surfaceDestoryed(SurfaceHolder holder) {
        Log.i(TAG, "---surfaceDestoryed===");
    }

    @Override
    public void textureCreated(SurfaceTexture surface) {

    }

    @Override
    public void textureChanged(SurfaceTexture surface, int width, int heigth) {

    }

    @Override
    public void textureDestoryed(SurfaceTexture surface) {

    }

    // DisplayCallback interface end

    // SohuMediaPlayerListener begin

    @Override
    public void onPrepared() {
        // Hides the loading layer, fits the surface to the video's aspect ratio inside a landscape
        // screen, records the duration, and then plays or pauses according to the pending state.
        Log.i(TAG, "onPrepared: =============");
        if (loadingLayout.getVisibility() != View.GONE) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (player != null) {

            int videoH = player.getVideoHeight();
            int videoW = player.getVideoWidth();
            // Screen height and width are swapped so that the target area is landscape.
            int targetWidth = BF8Application.screenHeight;
            int targetHeight = BF8Application.screenWidth;
            float videoMeasureRate = (float) videoH / (float) videoW;
            float screenMeasureRate = (float) targetHeight / (float) targetWidth;

            // With a 1920x1080 target (rate 0.5625), a 640x480 video has rate 0.75 and is
            // relatively taller, so it keeps full height and gets width 1080/0.75 = 1440. A
            // 1280x720 video (rate 0.5625) keeps full width and gets height 1920*0.5625 = 1080.
            if (videoMeasureRate > screenMeasureRate) {
                targetWidth = (int) ((float) targetHeight / videoMeasureRate);
            } else {
                targetHeight = (int) ((float) targetWidth * videoMeasureRate);
            }
            LogUtils2.debug(TAG, "videoH ? " + videoH);
            LogUtils2.debug(TAG, "videoW ? " + videoW);
            LogUtils2.debug(TAG, "videoMeasureRate ? " + videoMeasureRate);
            LogUtils2.debug(TAG, "screenMeasureRate ? " + screenMeasureRate);
            LogUtils2.debug(TAG, "targetWidth ? " + targetWidth);
            LogUtils2.debug(TAG, "targetHeight ? " + targetHeight);

            // The only rule is horizontal centering, so the surface sits at the top of its parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mSurfaceView.setLayoutParams(params);

            // getDuration is in milliseconds; dividing by 1000 gives seconds.
            int duration = (int) player.getDuration() / 1000;
            Duaration = duration;
            // Starts at once when no resume is pending; the branches below may call play again.
            if (isSeeked == 0) {
                player.play();
            }

            String time = castToTime(duration);
            mAllPlayTimeTv.setText(time);

            LogUtils2.debug(TAG, "isSeeked = " + isSeeked);
            LogUtils2.debug(TAG, "mPlayStatus = " + mPlayStatus);
            // Carries out a pause that was requested while the player was preparing.
            if (mPlayStatus == STATUS_WAIT_TO_PAUSE) {
                mPlayStatus = STATUS_PLAYING;
                videoPause();
            } else {
                mPlayStatus = STATUS_PLAYING;
                IsPlaying = 1;
                // Resume example: playProgress 300 with Duaration 600 gives seek_int 180 and
                // seekTo(180000) ms. When playProgress is 0, isSeeked stays 1.
                if (playProgress > 0 && isSeeked == 1) {
                    int seek_int = (int) ((playProgress / 1000.0) * Duaration);
                    player.seekTo(seek_int * 1000);
                    isSeeked = 0;
                    player.play();
                } else {
                    player.play();
                }
                mPlayIbtn.setImageBitmap(null);
                mPlayIbtn.setImageResource(R.mipmap.video_pause_button);
            }

        }

    }

    /**
     * Closes the screen; it takes a View so that it can serve as a click handler.
     */
    public void onFinish(View view) {
        finish();
    }


    /**
     * Turns seconds into display text, using the shared date object: under 3600 seconds it uses
     * mm:ss, otherwise HH:mm:ss with a fixed time zone set on that formatter.
     */
    private String castToTime(int duration) {
        HHDateFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
        date.setTime(duration * 1000);
        if (duration < 3600) {
            return mmDateFormat.format(date);
        } else {
            return HHDateFormat.format(date);
        }

    }

    @Override
    public void onBufferingStart() {
        LogUtils2.debug(TAG, "onBufferingStart");
    }

    @Override
    public void onBufferingUpdate(int percent, int speedKbps) {
        loadingTextView.setText("加载中..." + percent + "%");
        mLoadingSpeedTextview.setText(speedKbps + "KB/s");
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorReport(int errCode, int errExta) {
        LogUtils2.debug(TAG, "onError errCode:" + errCode + " errExta:" + errExta);
        if (errCode != MEDIA_ERROR_NOT_SUPPORT_DECODER)
            stopPlayback();
        switch (errCode) {
            case SOHU_VIDEO_PREPARE_ERROR: {
                safeShowDialog(DIALOG_ERROR);
                current_dialog_id = DIALOG_ERROR;
                break;
            }
            case SOHU_VIDEO_NETWORK_ERROR: {
                safeShowDialog(DIALOG_ERROR_NET);
                current_dialog_id = DIALOG_ERROR_NET;
                break;
            }
            case SOHU_VIDEO_EMPTY_M3U8_ERROR: {
                safeShowDialog(DIALOG_ERROR_M3U8);
                current_dialog_id = DIALOG_ERROR_M3U8;
                break;
            }
            case MEDIA_ERROR_NOT_SUPPORT_DECODER: {
                break;
            }
            default: {
                safeShowDialog(DIALOG_ERROR);
                current_dialog_id = DIALOG_ERROR;
                break;
            }
        }
    }

    @Override
    public void onDecodeTypeChange(int decodeType) {

    }

    /**
     * Skips showing a dialog once the activity is finishing.
     */
    protected void safeShowDialog(int dialogId) {
        if (!isFinishing())
            showDialog(dialogId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.createErrorTryAgainDialog(this,
                        onErrorDialogListener);
                break;
            case DIALOG_ERROR_NET:
                dialog = DialogFactory.createNetErrorDialog(this,
                        onErrorDialogListener);
                break;
            case DIALOG_ERROR_M3U8:
                dialog = DialogFactory.createM3u8ErrorDialog(this,
                        onErrorDialogListener);
                break;
            case DIALOG_MOBILE_NET_ALERT:
                dialog = DialogFactory.createMobileNetAlertDialog(this, mobileNetAlertDialogListener);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    /**
     * Button 0 leaves the screen; button 1 resumes playback on mobile data.
     */
    private final DialogUtils.ButtonCallback mobileNetAlertDialogListener = new DialogUtils.ButtonCallback() {
        @Override
        public void onButtonClick(DialogInterface dialog, int button, int button_id) {
            switch (button_id) {
                case 0:
                    dialog.dismiss();
                    finish();
                    current_dialog_id = 0;
                    break;
                case 1:
                    videoPlay();
                    dialog.dismiss();
                    current_dialog_id = 0;
                    break;
            }
        }
    };
    /**
     * Button 0 quits. Button 1 retries with a new startPlay from CurrentPlayPos, which is needed
     * because onErrorReport released the player.
     */
    private final DialogUtils.ButtonCallback onErrorDialogListener = new DialogUtils.ButtonCallback() {
        @Override
        public void onButtonClick(DialogInterface dialog, int button, int button_id) {
            switch (button_id) {
                case 0:
                    dialog.dismiss();
                    current_dialog_id = 0;
                    finish();
                    break;
                case 1:
                    dialog.dismiss();
                    current_dialog_id = 0;
                    startPlay(CurrentPlayPos);
                    break;
            }
        }
    };

    @Override
    public void onComplete() {
        if (player == null) {
            if (!isFinishing()) {
                finish();
            }
        } else {

            Log.i(TAG, "---onComplete===");
            video_title.setText("");
            isFirstPlay = false;
            // Same type codes as in NetworkChangeReceiver: 0 no network, 1 Wi-Fi, 2 mobile data.
            int i = PhoneTrafficNet.getNetworkType(this);
            if (i == 2) {
                player.stop();
                player.release();
                player = null;
                finish();
            } else {
                if (i == 0) {
                    Toast.makeText(this, "网络异常，请稍后重试 ", Toast.LENGTH_SHORT).show();
                }
                // && binds tighter than ||, so this reads (continue_play && tabStatus != 0) ||
                // (continue_play && list != null).
                if (continue_play && tabStatus != 0 || continue_play && list != null) {
                    player.stop();
                    loadingLayout.setVisibility(View.VISIBLE);
                    LogUtils2.debug(TAG, "videoList.size() = " + videoList.size());
                    LogUtils2.debug(TAG, "videoId_onComplete = " + videoId);
                    for (int i1 = 0; i1 < videoList.size(); i1++) {
                        if (videoList.get(i1).equals(String.valueOf(videoId))) {
                            LogUtils2.debug(TAG, "i = " + i1);
                            LogUtils2.debug(TAG, "videoId = " + videoId);
                            if ((i1 + 1) < videoList.size()) {
                                position = i1 + 1;
                                videoId = Long.valueOf(videoList.get(position));
                                LogUtils2.debug(TAG, "position = " + position);
                                LogUtils2.debug(TAG, "videoId = " + videoId);
                                getPlayUrl(videoId);
                                return;
                            } else {
                                player.stop();
                                player.release();
                                player = null;
                                finish();
                            }
                        }
                    }
                    if (!isFinishing()) {
                        finish();
                    }

                } else {
                    player.stop();
                    player.release();
                    player = null;
                    finish();
                }
            }
        }

    }

    @Override
    public void onUpdatePlayPosition(int position) {
        CurrentPlayPos = position / 1000;
        String message = "Current : " + CurrentPlayPos + "        ";
        playProgress = (int) (((double) CurrentPlayPos / Duaration) * 1000);
        mSeekBar.setMax(1000);
        mSeekBar.setProgress(playProgress);
        mSeekBar_lock.setMax(1000);
        mSeekBar_lock.setProgress(playProgress);
        String time = castToTime(CurrentPlayPos);
        mNowPlayTimeTv.setText(time);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Log.i(TAG, "---onVideoSizeChanged===");
    }

    @Override
    public void onCatonAnalysis(String content) {

    }

    @Override
    public void onDecoderStatusReport(int error, String err_stream) {

    }

    @Override
    public void onUpdateDuration(int duration) {
        Log.i(TAG, "---onUpdateDuration===" + duration);
    }

    @Override
    public void onDLNANewVideoUrl(String url) {

    }

    // OnSeekBarChangeListener interface begin

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int seek_int = (int) ((double) seekBar.getProgress() / seekBar.getMax() * Duaration);
        if (player != null) {
            player.seekTo(seek_int * 1000);
        }
        IsPlaying = 1;
        mPlayIbtn.setImageBitmap(null);
        mPlayIbtn.setImageResource(R.mipmap.video_pause_button);
    }

    /**
     * Toggles according to IsPlaying: 1 pauses, 0 resumes.
     */
    private void onClickBtn() {
        if (IsPlaying == 1) {
            videoPause();
        } else {
            videoPlay();
        }
    }

    /**
     * While preparing, this only records the request, and onPrepared applies it; IsPlaying stays
     * unchanged in that case. Otherwise it pauses the player and switches the icon to the play
     * symbol.
     */
    private void videoPause() {
        Log.i(TAG, "---videoPause===");
        if (mPlayStatus == STATUS_PREPARING) {
            mPlayStatus = STATUS_WAIT_TO_PAUSE;
        } else if (player != null) {
            player.pause();
            mPlayStatus = STATUS_PAUSED;
            IsPlaying = 0;
            mPlayIbtn.setImageBitmap(null);
            mPlayIbtn.setImageResource(R.mipmap.video_play_button);
        }
        LogUtils2.debug(TAG, "mPlayStatus_videoPause = " + mPlayStatus);
    }

    /**
     * Does nothing when the player has been released.
     */
    private void videoPlay() {
        Log.i(TAG, "---videoPlay===");
        if (player != null) {
            player.play();
            mPlayStatus = STATUS_PLAYING;
            IsPlaying = 1;
            mPlayIbtn.setImageBitmap(null);
            mPlayIbtn.setImageResource(R.mipmap.video_pause_button);
        }
    }

    @Override
    public void onClick(View view) {
        if (PhoneTrafficNet.getNetworkType(getApplicationContext()) == 0) {
            Toast.makeText(this, "无网络，请稍后重试", Toast.LENGTH_LONG).show();
            return;
        }
        int id = view.getId();
        if (id == R.id.play_pause) {
            onClickBtn();
        } else if (id == R.id.top_linear_share) {
            popupShare(mSurfaceView);
            isShowing = false;
            top_control.setVisibility(View.INVISIBLE);
            bottom_control.setVisibility(View.INVISIBLE);
            mSeekBar_lock.setVisibility(View.INVISIBLE);
            lock_button.setVisibility(View.INVISIBLE);
        } else if (id == R.id.lock_button) {
            // The flag is toggled and passed to move_view on every click. The icon and the
            // visibility changes apply only on API 16 or higher, where setBackground exists.
            if (!flag_lock) {
                flag_lock = true;
                if (Build.VERSION.SDK_INT >= 16) {
                    lock_button.setBackground(getResources().getDrawable(R.mipmap.lock));
                    top_control.setVisibility(View.INVISIBLE);
                    bottom_control.setVisibility(View.INVISIBLE);
                    mSeekBar_lock.setVisibility(View.VISIBLE);
                }

            } else {
                flag_lock = false;
                if (Build.VERSION.SDK_INT >= 16) {
                    lock_button.setBackground(getResources().getDrawable(R.mipmap.unlock));
                    top_control.setVisibility(View.VISIBLE);
                    bottom_control.setVisibility(View.VISIBLE);
                    mSeekBar_lock.setVisibility(View.INVISIBLE);
                }
            }
            move_view.setFlag_lick(flag_lock);
        } else if (id == R.id.play_forword) {
            // Needs continue_play and a loaded list. If the current id is not in videoList,
            // nothing happens.
            if (!continue_play) {
                CustomToastUtil.makeShortText(PlayVideoWithSohuActivity.this, "没有了，换个分类试试！");
            } else if (videoList.size() == 0) {
                CustomToastUtil.makeShortText(PlayVideoWithSohuActivity.this, "正在加载视频列表，请稍后");
            } else {
                for (int j = 0; j < videoList.size(); j++) {
                    LogUtils2.debug(TAG, videoList.get(j) + ",");
                    if (videoList.get(j).equals(String.valueOf(videoId))) {
                        LogUtils2.debug(TAG, "j = " + j);
                        LogUtils2.debug(TAG, "videoId = " + videoId);
                        if ((j + 1) < videoList.size()) {
                            video_title.setText("");
                            // The singleton is stopped, not released; updateNextPlayUrl restarts
                            // it once the next URL arrives.
                            player.stop();
                            loadingLayout.setVisibility(View.VISIBLE);
                            position = j + 1;
                            videoId = Long.valueOf(videoList.get(position));
                            LogUtils2.debug(TAG, "position = " + position);
                            LogUtils2.debug(TAG, "videoId = " + videoId);
                            getPlayUrl(videoId);
                            return;
                        } else {
                            CustomToastUtil.makeShortText(PlayVideoWithSohuActivity.this, "没有了，换个分类试试！");
                        }
                    }
                }
            }
        } else if (id == R.id.definition) {
            // Opening the quality panel hides the other controls; a tap on the panel background
            // (defition_layout) closes it again.
            definition_show = true;
            defition_layout.setVisibility(View.VISIBLE);
            top_control.setVisibility(View.INVISIBLE);
            bottom_control.setVisibility(View.INVISIBLE);
            mSeekBar_lock.setVisibility(View.INVISIBLE);
            lock_button.setVisibility(View.INVISIBLE);
        } else if (id == R.id.defition_layout) {
            LogUtils2.debug(TAG, "defition_layout_click");
            definition_show = false;
            defition_layout.setVisibility(View.GONE);
        }
    }

    private void popupShare(View v) {
        // Kept in mShareWindow so that onDestroy can dismiss it; it shows the current share fields
        // centered over the video surface.
        mShareWindow = new SharePlayPopuWindow(this);
        mShareWindow.setTargetUrl(targetUrl);
        mShareWindow.setCoverUrl(coverUrl);
        mShareWindow.setTitle(videoTitle);
        mShareWindow.setDescription(description);
        mShareWindow.setFocusable(true);
        mShareWindow.setTouchable(true);
        mShareWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mShareWindow.setOutsideTouchable(true);
        mShareWindow.showAtLocation(mSurfaceView, Gravity.CENTER, 0, 0);
    }

    /**
     * On each connectivity broadcast, re-reads the network type, updates the checker's flags and
     * re-initialises it. Wi-Fi dismisses any dialog on screen. Mobile data pauses playback and
     * asks the user, unless the stored preference is already set.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override

        public void onReceive(Context context, Intent intent) {
            LogUtils2.debug(TAG, "getNetworkType  = " + PhoneTrafficNet.getNetworkType(getApplicationContext()));
            switch (PhoneTrafficNet.getNetworkType(getApplicationContext())) {
                case 0:
                    Log.i(TAG, "没有网络");
                    netWorkStateUtil.connected4g = false;
                    netWorkStateUtil.connectedWifi = false;
                    netWorkStateUtil.init();
                    Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Log.i(TAG, "WIFI网络");
                    netWorkStateUtil.connectedWifi = true;
                    netWorkStateUtil.connected4g = false;
                    netWorkStateUtil.init();
                    Toast.makeText(context, "Wifi网络已连接", Toast.LENGTH_LONG).show();
                    // Only the Wi-Fi case clears a shown error or alert dialog.
                    if (current_dialog_id != 0) {
                        dismissDialog(current_dialog_id);
                        current_dialog_id = 0;
                    }
                    break;
                case 2:
                    Log.i(TAG, "移动流量");
                    netWorkStateUtil.connected4g = true;
                    netWorkStateUtil.connectedWifi = false;
                    netWorkStateUtil.init();
                    Toast.makeText(context, "正在使用移动流量", Toast.LENGTH_LONG).show();
                    // The prompt is skipped when the preference returns true; button 1 of the
                    // alert resumes playback.
                    if (!ConfigPreferences.getMobilePlayTip(PlayVideoWithSohuActivity.this)) {
                        videoPause();
                        safeShowDialog(DIALOG_MOBILE_NET_ALERT);
                        current_dialog_id = DIALOG_MOBILE_NET_ALERT;
                    }

                    break;
            }
        }


    }
}
