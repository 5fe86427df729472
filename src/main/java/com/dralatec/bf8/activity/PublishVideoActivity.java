/*
 * Publishes a local video. The screen gathers a title, description, column, optional activity and
 * location, and a cover chosen from frames grabbed off the video or from a user picture, then
 * hands them to PublishVideoPresenter. Cover bitmaps in mCutPictureList and their files in
 * mCutPictureFileList stay index-aligned: slot 0 is kept for the choose-picture image or a custom
 * picture, and a background task appends the frames after it. Publishing runs as a chain:
 * publish-button checks, then a network check or mobile-data confirmation, optional transcoding,
 * cover upload, then createVideo. The createVideo success callback posts the location and hands
 * off to HomeActivity. When no cover can be used, a dialog offers to create the video with an
 * empty cover URL instead.
 */
package com.dralatec.bf8.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.SingleOptionPickerAdapter;
import com.dralatec.bf8.config.DeviceInfo;
import com.dralatec.bf8.passport.login.PassportApi;
import com.dralatec.bf8.fragment.PgcDialogFragment;
import com.dralatec.bf8.model.BaseSubscribeEvent;
import com.dralatec.bf8.model.bean.ActivityListJson;
import com.dralatec.bf8.model.bean.CityCodeJson;
import com.dralatec.bf8.model.bean.ColumnEntity;
import com.dralatec.bf8.model.bean.PassportCookieResult;
import com.dralatec.bf8.model.bean.SingleColumnEntity;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.model.net.passportnet.PassportCookieNet;
import com.dralatec.bf8.presenter.ColumnPresenter;
import com.dralatec.bf8.presenter.PublishVideoPresenter;
import com.dralatec.bf8.presenter.SingleColumnView;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.CookieUtils;
import com.dralatec.common.utils.FilePathUtil;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.view.CompressDialog;
import com.dralatec.bf8.view.GalleryView.FancyCoverFlow;
import com.dralatec.bf8.view.GalleryView.FancyCoverFlowItemWrapper;
import com.dralatec.bf8.view.GalleryView.FancyCoverFlowSampleAdapter;
import com.dralatec.bf8.view.ImageSelectPopup;
import com.dralatec.bf8.view.WeelView.PublishVideoView;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;
import com.prirotor.app.engine.net.Callback;
import com.sohu.uploadsdk.model.SUCreateInfoInput;
import com.sohu.uploadsdk.model.SUCreateInfoOutput;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the presenter view interfaces and the listener interfaces of the popup, the
 * transcoding dialog and the cover flow, so all their callbacks land in this one activity and
 * share the fields below.
 */
public class PublishVideoActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        SingleColumnView, CompressDialog.TranscodeListen, ImageSelectPopup.OnSelectedListener, PublishVideoView {
    private static final String TAG = PublishVideoActivity.class.getSimpleName();
    /**
     * Path of the video being published. It starts as the FILE_PATH extra, is replaced by the
     * transcoder output in success() and by an edited file in onActivityResult, and is what both
     * frame grabbers and getVideoFile read.
     */
    private String videoUrl;
    private PublishVideoPresenter publishVideoPresenter;
    private LinearLayout ll_video_description;

    private EditText mVideoTitleEt;
    private EditText mDespEt;
    /**
     * Description captured at the start of uploadVideoImage and reused by uploadVideo and
     * uploadNormalPicVideo, so the later steps send the text as it was when publishing began.
     */
    private String desp;
    private TextView mLocationInfoTv;
    private TextView mChooseActivityTv;
    private TextView mChooseAlbumTv;
    private TextView mEditTv;
    private String mVideoName;
    private TextView cropBtn;

    /**
     * Created in onCreate after the views exist, because startLocation and the receiver both write
     * to mLocationInfoTv.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new LocationReceiver();
    /**
     * Address from the last location fix; it is sent as the location only while needLocate is
     * false.
     */
    private String loca;
    private RelativeLayout mLocationRl;
    private RelativeLayout mActiveRl;
    private RelativeLayout mAlbumRl;
    private RelativeLayout rl_compress;
    private CheckBox mLocationSwithIb;
    private TextView mLeftWords;

    private boolean visable = false;
    private OptionsPopupWindow popupWindow;
    /**
     * Cover file picked in uploadVideoImage from the selected slot of mCutPictureFileList and
     * passed to uploadCoverImage.
     */
    private File myCaptureFile = null;
    private TextView mRightTv;
    private TextView mLeftTv;
    private SingleOptionPickerAdapter arrayAdapter;
    private AlertDialog dialog;

    /**
     * Activity titles, kept in the same order as the ids in mActionIdList so a popup index maps to
     * an id.
     */
    private ArrayList<String> mActivityList = new ArrayList<>();

    /**
     * Stays -1 until a column is chosen or restored; uploadVideoImage stops with a toast while
     * this or pid is still -1.
     */
    private int cateCode = -1;
    private int activityId;
    /**
     * Activity id sent with the cover and video requests; -1 means none was picked. It is set from
     * the activity popup or from a matching activity_id extra.
     */
    private int actLabel = -1;
    /**
     * Id of the chosen column (ColumnEntity.getId), always set together with cateCode.
     */
    private long pid = -1;
    private long columnId;
    private Intent intent;
    private String fileName;

    /**
     * Title of the chosen column. It is saved under save_albumname after a publish and used by
     * popupAlbum to preselect a row.
     */
    private String alumName = "";
    private CheckBox ibtn_compress_switch;
    /**
     * Duration in milliseconds read in cutPicture. If it cannot be read it stays 0, and then every
     * frame request falls back to time -1.
     */
    private long videoLength;

    private List<CityCodeJson> cityCodeList;
    private String provinceCode;
    private String cityCode;
    private String province;
    private String city;
    private String lbs;
    private String areaCode;

    private RelativeLayout mTypeRl;
    /**
     * Cover files in the same order as mCutPictureList. Slot 0 is null until a custom picture is
     * chosen, and later slots are the PNGs written by saveFile. Changes are made under the
     * mCutPictureList monitor because the frame task appends from a worker thread.
     */
    private ArrayList<File> mCutPictureFileList = new ArrayList<File>();
    /**
     * Cover bitmaps the adapter shows once the frames are ready: the choose-picture image or the
     * custom picture in slot 0, then one scaled frame per successful grab.
     */
    private ArrayList<Bitmap> mCutPictureList = new ArrayList<>();
    /**
     * Interim list the adapter shows while frames load: the choose-picture image followed by five
     * copies of a fixed drawable.
     */
    private ArrayList<Bitmap> mFiestCutPictureList = new ArrayList<>();
    private SUCreateInfoInput sUCreateInfoInput;

    /**
     * Column titles in the same order as columnEntityList; popupAlbum relies on this order when it
     * maps a row back to a column.
     */
    private ArrayList<String> mAlbumNameList = new ArrayList<>();
    /**
     * Activity ids parallel to mActivityList.
     */
    private ArrayList<Integer> mActionIdList = new ArrayList<>();
    private ArrayList<ColumnEntity> columnEntityList;

    private UploadSpHelper spHelper;
    private ArrayList<String> contents;
    private ColumnPresenter columnPresenter;
    private AssetManager assetManager;

    private FancyCoverFlowSampleAdapter adapter;
    /**
     * Starts at baseDir; cutPicture appends to it and onItemClick builds lastBitmapFile from it.
     */
    private String lastBitmapPath = BF8Application.baseDir;
    private Bitmap lastBitmap;
    /**
     * Inverted flag: false means location is on and loca is sent, true means the user switched it
     * off. onCreate starts locating and then sets it to false.
     */
    private boolean needLocate = true;
    /**
     * When true, publishing first opens CompressDialog and continues from success() or fail().
     */
    private boolean needCompress = false;
    private FancyCoverFlow fancyCoverFlow;
    /**
     * Number of frames grabbed for covers; it also splits the duration into equal steps.
     */
    private int cutPictureNumber = 5;
    private int index = 0;
    /**
     * Prefix of the camera output path. takePicture and onActivityResult both append fileName plus
     * ".jpg", so the two must build the same path.
     */
    private static final String IMAGE_FILE_LOCATION = BF8Application.baseDir + "temp.jpg";
    /**
     * Custom cover after rotation and scaling; onSaveInstanceState stores it so onCreate can put
     * it back into slot 0.
     */
    private Bitmap returnBm;

    private static final int REQUEST_CODE_SELECT_FROM_ALBUM = 1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private Uri imageUri;
    private ImageSelectPopup mImageSelectPopup;
    /**
     * True once slot 0 holds a user picture. The selection listener then highlights position 0 and
     * shows its text view.
     */
    private boolean hasSetCustomPicture = false;

    private RelativeLayout mGalleryLayout;
    /**
     * File behind the custom cover, saved in instance state so slot 0 of the file list can be
     * restored.
     */
    private File mLastBitMapfile;
    private String file_path = "";
    private File lastBitmapFile;
    private CompressDialog compressDialog;
    private int limitWords;
    private int inputWords;

    public static final String VIDEO_ID = "video_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before initData and cutPicture, which use its views and
        // adapter. cutPicture rebuilds the cover lists before the saved custom cover overwrites
        // slot 0 below.
        super.onCreate(savedInstanceState);
        LogUtils2.info(TAG, "onCreate");
        setRootContentView(R.layout.activity_video_publish_info);
        setTitle("发布");
        setRightView("发布");
        intent = getIntent();
        // Both extras come from the launching intent; initView calls methods on videoUrl and
        // fileName, so both are expected to be non-null.
        videoUrl = intent.getStringExtra("FILE_PATH");
        LogUtils2.info(TAG, "videoUrl ? " + videoUrl);
        fileName = intent.getStringExtra("name");
        LogUtils2.info(TAG, "fileName ? " + fileName);
        initView();
        initData();
        cutPicture();
        if (savedInstanceState != null) {
            LogUtils2.debug(TAG, "savedInstanceState != null");
            returnBm = savedInstanceState.getParcelable("return_bm");
            // cutPicture has just put the choose-picture image in slot 0, so add(0) followed by
            // remove(1) swaps in the saved cover without changing the list size.
            synchronized (mCutPictureList) {
                if (returnBm != null) {
                    mCutPictureList.add(0, returnBm);
                    mCutPictureList.remove(1);
                    if (adapter != null) {
                        adapter.setHasSetCustomPicture(true);
                        adapter.updateCutPictureList(mCutPictureList);
                    }
                }
            }

            String last_bitmap_file_path = savedInstanceState.getString("last_bitmap_file_path");
            LogUtils2.debug(TAG, "last_bitmap_file_path ? " + last_bitmap_file_path);
            // The saved custom cover file replaces the null in slot 0 the same way, keeping the
            // file list aligned with the bitmaps.
            if (StringUtils2.isNotEmpty(last_bitmap_file_path)) {
                mLastBitMapfile = new File(last_bitmap_file_path);
                synchronized (mCutPictureList) {
                    mCutPictureFileList.add(0, mLastBitMapfile);
                    mCutPictureFileList.remove(1);
                }
            }

            // Restores the column choice. These keys are written only when cateCode or pid was
            // set; if they are missing, getInt and getLong return 0.
            cateCode = savedInstanceState.getInt("cate");
            pid = savedInstanceState.getLong("pid");
            alumName = savedInstanceState.getString("alumName");
            mChooseAlbumTv.setText(savedInstanceState.getString("title"));
        }

        // Registers the receiver before start(), then applies the options; the first fix arrives
        // later in LocationReceiver.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        initLocation();
        startLocation();
        // Checkbox states match needLocate being false and needCompress being false.
        mLocationSwithIb.setChecked(true);
        ibtn_compress_switch.setChecked(false);
        needLocate = false;

        // The title's left button acts like back: it reopens the editor when it can, then
        // finishes.
        getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoEditActivity(true);
            }
        });
    }

    @Override
    public boolean useEventBus() {
        // Opts this screen into the base class's event-bus switch; subscribeEvent is the
        // @Subscribe handler here.
        return true;
    }

    @Override
    public void onBackPressed() {
        LogUtils2.debug(TAG, "onBackPressed = ");
        // Back goes through startVideoEditActivity(true), which finishes this screen after
        // possibly reopening the editor.
        startVideoEditActivity(true);
    }

    private void initData() {
        // Also runs again when AddColumnActivity returns (request 3). That rebuilds both
        // presenters, requests activities and columns again and creates a new ImageSelectPopup.
        spHelper = new UploadSpHelper(this);
        publishVideoPresenter = new PublishVideoPresenter(this);
        publishVideoPresenter.fetchPublishActivities(this);
        publishVideoPresenter.loadAlbumList();
        // A nonzero activity_id locks the activity choice: the activity row then only shows a
        // toast, and getPublishActivityList preselects the activity.
        activityId = getIntent().getIntExtra("activity_id", 0);
        LogUtils2.debug(TAG, "activityId = " + activityId);
        assetManager = getAssets();

        columnPresenter = new ColumnPresenter();
        columnPresenter.setSingleColumnCallback(PublishVideoActivity.this);
        columnPresenter.initNet();

        mImageSelectPopup = new ImageSelectPopup(getApplicationContext());
        mImageSelectPopup.setListener(PublishVideoActivity.this);
    }

    private void initView() {
        mRightTv = (TextView) getView(R.id.sfl_title_right);
        mLeftTv = (TextView) getView(R.id.sfl_title_right);
        cropBtn = (TextView) getView(R.id.sfl_title_right_extra);
        // The edit button is wired only on API 18 and above and when the path ends in "mp4",
        // ignoring case.
        if (Build.VERSION.SDK_INT >= 18 && videoUrl.toLowerCase().endsWith("mp4")) {
            cropBtn.setText(getString(R.string.video_edit));
            cropBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(PublishVideoActivity.this, "edit_enter_button");
                    startVideoEditActivity(false);
                }
            });
        }

        mVideoTitleEt = (EditText) getView(R.id.et_video_name);
        mLeftWords = (TextView) getView(R.id.tv_left_words);
        mGalleryLayout = (RelativeLayout) findViewById(R.id.gallery_layout);
        ll_video_description = (LinearLayout) findViewById(R.id.ll_video_description);
        // Forces the gallery height to LayoutConstants.thumbHeight so covers scaled to the thumb
        // sizes fit.
        ViewGroup.LayoutParams lay = mGalleryLayout.getLayoutParams();
        lay.height = LayoutConstants.thumbHeight;
        mGalleryLayout.setLayoutParams(lay);
        mVideoTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. Each change that leaves the title above 50 characters
                // opens another dialog, so typing a 51st and then a 52nd character shows two.
                limitWords = 50;
                inputWords = s.length();
                if (limitWords - s.length() < 0) {
                    showAlertDialog(limitWords, inputWords);
                }
            }
        });
        mDespEt = (EditText) getView(R.id.et_video_description);
        mDespEt.addTextChangedListener(textWatcher);


        fancyCoverFlow = (FancyCoverFlow) getView(R.id.gallery_video_cover);
        fancyCoverFlow.setOnItemClickListener(this);

        adapter = new FancyCoverFlowSampleAdapter();
        fancyCoverFlow.setAdapter(adapter);

        mLocationRl = (RelativeLayout) getView(R.id.rl_location);
        rl_compress = (RelativeLayout) getView(R.id.rl_compress);
        LogUtils2.info(TAG, "308 fileName ? " + fileName);
        // Names starting with "qly" get a 580-pixel description area and no compress row; any
        // other name gets 450 pixels and a visible compress switch.
        if (fileName.startsWith("qly")) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 580);
            ll_video_description.setLayoutParams(params);
            rl_compress.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 450);
            ll_video_description.setLayoutParams(params);
            rl_compress.setVisibility(View.VISIBLE);
        }
        mActiveRl = (RelativeLayout) getView(R.id.rl_active);
        mAlbumRl = (RelativeLayout) getView(R.id.rl_album);

        mLocationInfoTv = (TextView) getView(R.id.et_get_location);
        mChooseActivityTv = (TextView) getView(R.id.et_active);
        mChooseAlbumTv = (TextView) getView(R.id.tv_albun);

        mLocationSwithIb = (CheckBox) getView(R.id.ibtn_location_switch);
        ibtn_compress_switch = (CheckBox) getView(R.id.ibtn_compress_switch);

        mLocationSwithIb.setOnClickListener(this);
        ibtn_compress_switch.setOnClickListener(this);
        mLocationRl.setOnClickListener(this);
        mActiveRl.setOnClickListener(this);
        mAlbumRl.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        contents = new ArrayList<>();

        // Moves the red highlight from the previously selected cover to the newly selected one.
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Returns early unless the view wraps a child whose tag is an adapter ViewHolder.
                if (view != null && view instanceof FancyCoverFlowItemWrapper) {
                    FancyCoverFlowItemWrapper mFancyCoverFlowItemWrapper = (FancyCoverFlowItemWrapper) view;
                    if (mFancyCoverFlowItemWrapper.getChildAt(0) == null || mFancyCoverFlowItemWrapper.getChildAt(0).getTag() == null) {
                        return;
                    }
                    FancyCoverFlowSampleAdapter.ViewHolder viewHolder = (FancyCoverFlowSampleAdapter.ViewHolder) mFancyCoverFlowItemWrapper.getChildAt(0)
                            .getTag();
                    // Clears the background of the cover highlighted last, using the layout the
                    // adapter remembered.
                    if (adapter != null && adapter.getLastCoverLayout() != null) {
                        LogUtils2.debug(TAG, "adapter.getLastCoverLayout() ? " + adapter.getLastCoverLayout());
                        adapter.getLastCoverLayout().setBackgroundColor(
                                getResources().getColor(R.color.video_edit_menu_background));
                        adapter.getLastCoverLayout().invalidate();
                    }

                    // Position 0 is highlighted only when it holds a custom picture, so the bare
                    // choose-picture image never turns red. With a custom picture, the holder's
                    // text view is also handed to the adapter and shown.
                    if (hasSetCustomPicture || !(position == 0)) {
                        if (hasSetCustomPicture && position == 0) {
                            viewHolder.coverLayout.setBackgroundColor(getResources().getColor(R.color.red_background));
                            adapter.setEdit_text(viewHolder.text);
                            if (adapter.getEdit_text() != null) {
                                adapter.getEdit_text().setVisibility(View.VISIBLE);
                            }
                        } else {
                            viewHolder.coverLayout.setBackgroundColor(getResources().getColor(R.color.red_background));
                        }
                    }

                    // Stores the selected position and layout so the next selection can clear this
                    // highlight.
                    if (adapter != null) {
                        adapter.setSelectedPosition(position);
                        adapter.setLastCoverLayout(viewHolder.coverLayout);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showAlertDialog(int limitWords, int inputWords) {
        // Simple modal notice showing the limit and the current count; used by both the title and
        // description watchers.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("").setIcon(android.R.drawable.stat_notify_error);
        builder.setMessage("限制输入" + limitWords + "字，您已输入" +
                inputWords + "字");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_active:
                // Activity row: a preset activity blocks the choice. Otherwise the popup opens, or
                // the list is fetched again when it is still empty, which needs another tap to
                // open.
                if (activityId != 0) {
                    showLongToast("您已选择了活动类型");
                } else {
                    // 点击活动，弹出活动列表pop
                    if (mActivityList.size() > 0) {
                        popupActive(v, mActivityList);
                    } else {
                        publishVideoPresenter.fetchPublishActivities(PublishVideoActivity.this);
                    }
                }
                break;
            // Column row: with no network (type 0) or no logged-in user it only shows a toast.
            // Otherwise an empty name list triggers a reload. The popup opens if names exist. With
            // no names, a user who has neither a mobile number nor the bind flag is asked to bind
            // a phone, and anyone else is sent to AddColumnActivity with request code 3.
            case R.id.rl_album:
                // 没有网络时提示网络异常
                if (PhoneTrafficNet.getNetworkType(PublishVideoActivity.this) == 0) {
                    Toast.makeText(PublishVideoActivity.this, "网络异常，请稍候重试", Toast.LENGTH_SHORT).show();
                } else if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                    Toast.makeText(PublishVideoActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    if (mAlbumNameList.size() == 0 && publishVideoPresenter != null) {
                        publishVideoPresenter.loadAlbumList();
                    }
                    // 点击专辑，弹出专辑列表pop
                    final UserInfoEntity userInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                    if (mAlbumNameList.size() > 0) {
                        popupAlbum(v, mAlbumNameList);
                    } else if (StringUtils2.isEmpty(userInfo.getMobile()) && !userInfo.isBindMobile()) {
                        new AlertDialog.Builder(PublishVideoActivity.this)
                                .setTitle("请先绑定手机号").setNegativeButton("取消", null).setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getLoginCookie(userInfo);
                            }
                        }).show();
                    } else {
                        Toast.makeText(PublishVideoActivity.this, "栏目为空，请先添加栏目", Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(PublishVideoActivity.this, AddColumnActivity.class), 3);
                    }
                }
                break;
            case R.id.ibtn_location_switch:
                // Turning location on restarts the client. Until an address has arrived, the
                // failure text replaces the in-progress text, and LocationReceiver overwrites it
                // when a fix comes in.
                if (needLocate) {
                    startLocation();
                    needLocate = false;
                    if (loca == null || loca.equals("")) {
                        mLocationInfoTv.setText("获取失败，请到系统设置调整");
                    }
                } else {
                    // Turning location off only changes the label and the flag; uploads then send
                    // an empty location.
                    mLocationInfoTv.setText("开启位置");
                    mLocationInfoTv.setTextColor(getResources().getColor(R.color.transparent_black));
                    needLocate = true;
                }
                break;

            case R.id.ibtn_compress_switch:
                // Only flips needCompress; the checkbox toggles its own checked state.
                if (needCompress) {
                    needCompress = false;
                } else {
                    needCompress = true;
                }
                break;

            case R.id.sfl_title_right:
                // Ignores taps within 2000 ms of the last accepted publish. The timestamp is
                // updated only after the login and phone checks pass, so taps rejected there do
                // not start the window.
                if (System.currentTimeMillis() - mPublishBtnClickTimeMillis < 2000) return;
                UserInfoEntity userInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
                if (userInfo == null) {
                    Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A user with neither a mobile number nor the bind flag must bind a phone through
                // getLoginCookie before publishing.
                if (StringUtils2.isEmpty(userInfo.getMobile()) && !userInfo.isBindMobile()) {
                    new AlertDialog.Builder(PublishVideoActivity.this)
                            .setTitle("请先绑定手机号").setNegativeButton("取消", null).setPositiveButton("现在绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getLoginCookie(userInfo);
                        }
                    }).show();
                    return;
                }
                mPublishBtnClickTimeMillis = System.currentTimeMillis();
                LogUtils2.debug(TAG, "mVideoTitleEt.getText().toString().trim().length() ="
                        + mVideoTitleEt.getText().toString().trim().length());
                // Title, column label and description must all pass. On Wi-Fi publishing goes
                // ahead, with transcoding first if needCompress is set; other networks go through
                // showTip. The analytics event below fires for every tap that reaches this point,
                // valid or not.
                if (isLegalTitle(mVideoTitleEt.getText().toString().trim())
                        && isLegalAlbumTv(mChooseAlbumTv.getText().toString())
                        && isLegalDescription(mDespEt.getText().toString().trim())) {
                    if (PhoneTrafficNet.isWifi(this)) {
                        if (needCompress) {
                            compressDialog();
                        } else {
                            uploadVideoImage();
                        }
                    } else {
                        showTip();
                    }

                }
                // 上传事件
                MobclickAgent.onEvent(this, "upload_video");
                break;
            case R.id.rl_location:
                break;

        }
    }

    /**
     * Time of the last accepted publish tap, used for the 2000 ms guard.
     */
    private long mPublishBtnClickTimeMillis = 0;

    private void getLoginCookie(final UserInfoEntity userInfo) {
        // Exchanges the stored passport and auth token for web cookies, writes them with root path
        // for the quick-bind-phone URL and opens that page in PgcDialogFragment. A status of 40110
        // only shows the re-login toast. The bind result is read in setMobileFromWebViewCookie
        // once the dialog fragment is dismissed.
        new PassportCookieNet().getCookie(userInfo.getPassport(), userInfo.getAuth_token(), new Callback<PassportCookieResult>() {
            @Override
            public void onSuccess(PassportCookieResult result) {
                if (result.getStatus() == 40110) {
                    Toast.makeText(PublishVideoActivity.this, "登录用户过期，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Path", "/");
                    map.put("Domain", ".sohu.com");
                    map.put("sstoken", userInfo.getAuth_token());
                    map.put("gidinf", DeviceInfo.getInstance().getGid2());
                    map.put("ppinf", result.getPpinf());
                    map.put("pprdig", result.getPprdig());
                    map.put("ppsmu", result.getPpsmu());
                    CookieUtils.setCookies(PassportApi.getQuickBindPhoneUrl(), map);
                    PgcDialogFragment.newInstanceAndShow(PublishVideoActivity.this, PassportApi.getQuickBindPhoneUrl(), false, "");
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(PublishVideoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe
    public void subscribeEvent(BaseSubscribeEvent event) {
        // Only DISMISS_DIALOG_FRAGMENT_EVENT matters here; it marks the end of the phone-binding
        // page.
        LogUtils2.info(TAG, "subscribeEvent event.getTag() ? " + event.getTag());
        if (event.getTag() == BaseSubscribeEvent.Tag.DISMISS_DIALOG_FRAGMENT_EVENT) {
            setMobileFromWebViewCookie();
        }
    }

    private void setMobileFromWebViewCookie() {
        // Reads the secure mobile value from the WebView cookies of the bind page, then clears
        // cookies whatever the result. A non-empty value updates the in-memory session user so the
        // next phone check passes; an empty value only shows a toast.
        String secMobile = CookieUtils.getSecMobileCookie(CookieManager.getInstance().getCookie(PassportApi.getQuickBindPhoneUrl()));
        CookieUtils.clearCookies();
        LogUtils2.info(TAG, "secMobile ? " + secMobile);
        // 更新 appUserInfo session
        if (StringUtils2.isEmpty(secMobile)) {
            Toast.makeText(getApplicationContext(), "绑定手机号失败", Toast.LENGTH_SHORT).show();
        } else {
            UserInfoEntity appUserInfo = UserSession.getInstance(BF8Application.getAppContext()).getUserInfo();
            if (appUserInfo != null) {
                appUserInfo.setSecMobile(secMobile);
                appUserInfo.setBindMobile(true);
                Toast.makeText(getApplicationContext(), "绑定手机号成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showTip() {
        // When the mobile-upload-tip preference is false, network type 0 shows a toast, 1 only
        // logs and 2 asks through showDialog. When the preference is true, the check is skipped
        // and publishing continues as on Wi-Fi.
        Log.i(TAG, "showTip: is open warn====" + ConfigPreferences.getMobileUploadTip(this));
        int netWorkState = PhoneTrafficNet.getNetworkType(this);
        if (!ConfigPreferences.getMobileUploadTip(this)) {
            switch (netWorkState) {
                // 未连接网络
                case 0:
                    Log.i(TAG, "没有网络");
                    Toast.makeText(PublishVideoActivity.this, "当前无网络可用，请稍后再试", Toast.LENGTH_LONG)
                            .show();
                    break;
                // wifi连接
                case 1:
                    Log.i(TAG, "WIFI网络");
                    break;
                // 使用移动流量
                case 2:
                    Log.i(TAG, "移动流量");
                    showDialog();
                    break;
            }
        } else {
            if (needCompress) {
                compressDialog();
            } else {
                uploadVideoImage();
            }
        }
    }

    private void showNetTip() {
        // Same decision as showTip, but for the default-cover path: Wi-Fi, or a true preference,
        // goes straight to uploadNormalPicVideo, and mobile data asks through showNetDialog.
        Log.i(TAG, "showTip: is open warn====" + ConfigPreferences.getMobileUploadTip(this));
        int netWorkState = PhoneTrafficNet.getNetworkType(this);
        if (!ConfigPreferences.getMobileUploadTip(this)) {
            switch (netWorkState) {
                // 未连接网络
                case 0:
                    Log.i(TAG, "没有网络");
                    Toast.makeText(PublishVideoActivity.this, "当前无网络可用，请稍后再试", Toast.LENGTH_LONG)
                            .show();
                    break;
                // wifi连接
                case 1:
                    Log.i(TAG, "WIFI网络");
                    uploadNormalPicVideo();
                    break;
                // 使用移动流量
                case 2:
                    Log.i(TAG, "移动流量");
                    showNetDialog();
                    break;
            }
        } else {
            uploadNormalPicVideo();
        }
    }

    private void showNetDialog() {
        // Confirmation for the default-cover path; "continue" creates the video with no cover.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您正在使用非wifi网络").setMessage("继续将产生流量费用");
        builder.setCancelable(true);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.setNeutralButton("继续",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadNormalPicVideo();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showDialog() {
        // Confirmation for the normal path; "continue" transcodes first when needCompress is set
        // and otherwise uploads the cover.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您正在使用非wifi网络").setMessage("继续将产生流量费用");
        builder.setCancelable(true);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.setNeutralButton("继续",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (needCompress) {
                            compressDialog();
                        } else {
                            uploadVideoImage();
                        }
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 上传封面
     */
    private void uploadVideoImage() {
        desp = mDespEt.getText().toString();

        // Checks run in this order. No selection or no files yet asks the user to wait. A null
        // file at the selected slot opens the default-thumbnail dialog; that covers slot 0 without
        // a custom picture and any frame slot with a null entry.
        int position = fancyCoverFlow.getSelectedItemPosition();
        Log.i(TAG, "---position===" + position);
        Log.i(TAG, "---position===" + mCutPictureFileList.size());
        if (position == -1 || mCutPictureFileList.size() == 0) {
            Toast.makeText(this, "请稍后，视频封面尚未生成", Toast.LENGTH_SHORT).show();
            return;
        } else if ((position == 0 && mCutPictureFileList.get(0) == null)) {
            showImageFailDialog();
            return;
        } else if (position != 0 && position < mCutPictureFileList.size() && mCutPictureFileList.get(position) == null) {
            showImageFailDialog();
            return;
        }

        // The column must be chosen before the cover is uploaded; both ids are sent with it.
        if (cateCode == -1 || pid == -1) {
            Toast.makeText(this, "请选择栏目", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mCutPictureFileList.size() == 0) {
            Toast.makeText(this, "请选择封面", Toast.LENGTH_SHORT).show();
            return;
        }

        // Frames are saved in the background, so the selected index can run past the file list.
        // For example, with three frames saved the list holds 4 entries, and choosing position 5
        // opens the default-thumbnail dialog.
        if (position >= mCutPictureFileList.size()) {
            showImageFailDialog();
            return;
        }

        myCaptureFile = mCutPictureFileList.get(position);
        if (null != myCaptureFile) {
            showProgressDialog("", "正在上传视频封面，请稍候");
            String blocation = "";

            // An empty location is sent when the user switched location off.
            if (!needLocate) {
                blocation = loca;
            } else {
                blocation = "";
            }
            Log.i(TAG, "blocation = " + blocation);
            Log.i(TAG, "videoLength = " + videoLength);
            // Results come back through uploadImageSuccess or uploadImageFail, which both dismiss
            // the progress dialog shown above.
            publishVideoPresenter.uploadCoverImage(myCaptureFile, cateCode, pid, actLabel, desp, blocation);
        }

    }

    /**
     * 将位图写入文件
     *
     * @param bm
     * @param url
     * @throws IOException
     */
    public File saveFile(Bitmap bm, String url) throws IOException {
        // Writes the bitmap as "<url>.png" under baseDir. The file is appended to
        // mCutPictureFileList before the write, so list order follows the order of calls from the
        // frame task. PNG is lossless, so Bitmap.compress ignores the quality 80.
        File myCaptureFile = new File(BF8Application.baseDir + url + ".png");
        synchronized (mCutPictureList) {
            mCutPictureFileList.add(myCaptureFile);
        }
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        if (null != bos) {
            bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
            bos.close();
        }
        return myCaptureFile;
    }

    /**
     * 开启定位
     */
    private void startLocation() {
        // Can be called again after a fix, because LocationReceiver stops the client after each
        // result.
        mLocationClient.start();
        mLocationInfoTv.setText("正在确定位置……");
        mLocationInfoTv.setTextColor(getResources().getColor(R.color.transparent_black));
        Log.i(TAG, "start");
    }

    /**
     * 设置定位参数
     */
    private void initLocation() {
        // The scan span is 1000 ms, but only the first result is used, because the receiver stops
        // the client.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);// 设置发起定位请求的间隔
        option.setIsNeedAddress(true);// 设置需要地址信息
        option.setOpenGps(true);// 设置使用gps
        option.setLocationNotify(true);// 设置gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果
        option.setIsNeedLocationPoiList(true);// 设置需要POI结果
        option.setIgnoreKillProcess(false);// 设置stop的时候是否杀死定位进程
        option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
        option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    /**
     * 转码完成，开始上传封面
     */
    @Override
    public void success(String videoUrl) {
        // Transcoding finished: its output path replaces videoUrl before the cover upload starts.
        this.videoUrl = videoUrl;
        uploadVideoImage();
    }

    @Override
    public void fail() {
        // If transcoding fails, publishing still goes on with the unchanged videoUrl.
        uploadVideoImage();
    }

    /**
     * 显示提示信息
     */
    @Override
    public void showMessage(String msg) {
        // Presenter error path: closes any progress dialog and shows the message as a toast.
        dismissProgressDialog();
        Log.i(TAG, "showMessage: " + msg);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void uploadImageSuccess(String videoImgUrl) {
        // Cover URL received; the video record is created with it next.
        dismissProgressDialog();
        LogUtils2.debug(TAG, "上传封面成功");
        uploadVideo(videoImgUrl);
    }

    /**
     * 上传视频的基本信息
     */
    public void uploadVideo(String videoImgUrl) {
        String blocation = "";
        // Creates the video record with the uploaded cover URL. It then stores the current column
        // as the default for the next publish, and deletes the plain files directly inside the bf8
        // folder on external storage; subfolders are left.
        if (!needLocate) {
            blocation = loca;
        } else {
            blocation = "";
        }
        LogUtils2.debug(TAG, "picurl = " + videoImgUrl + ",cateCode = " + cateCode + ",pid =" + pid
                + ",actLabel = " + actLabel);
        // The outcome arrives in createVideoInfoSuccess or createVideoInfofail.
        publishVideoPresenter.createVideo(videoImgUrl, cateCode, pid, actLabel, desp, blocation, videoLength);

        UploadSpHelper sp = new UploadSpHelper(this);
        sp.putStringPref("save_albumname", alumName);
        sp.putIntPref("save_catecode", cateCode);
        sp.putLongPref("save_pid", pid);
        File path = new File(Environment.getExternalStorageDirectory() + "/" + "bf8");
        File[] files = path.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    File test = new File(files[i].getPath());
                    Log.d("photoPath -->> ", test.getPath());
                    test.delete();
                }
            }
        }
    }

    @Override
    public void uploadImageFail() {
        dismissProgressDialog();
        Toast.makeText(PublishVideoActivity.this, "上传视频封面失败，请重试", Toast.LENGTH_SHORT).show();
        // After a failed cover upload the user can still publish with the default thumbnail.
        showImageFailDialog();
    }

    private void showImageFailDialog() {
        // The dialog is shown first and then its window content is replaced with dialog_off_wifi.
        // OK continues through showNetTip with no cover; cancel only closes the dialog.
        final Dialog dialog = new AlertDialog.Builder(this).create(); // 创建对话框
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();
            Log.i(TAG, "dialog.isShowing");
        }
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_off_wifi);
        TextView textView = (TextView) window
                .findViewById(R.id.dialog_text);
        textView.setText("是否使用视频默认缩略图？");
        window.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消
                        dialog.dismiss();
                    }
                }
        );

        window.findViewById(R.id.dialog_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils2.debug(TAG, "picurl = " + "" + ",cateCode = " + cateCode + ",pid =" + pid
                                + ",actLabel = " + actLabel);
                        showNetTip();
                        // 继续
                        dialog.dismiss();
                    }
                }
        );
    }

    public void uploadNormalPicVideo() {
        // Creates the video with an empty cover URL. It is reached only from the default-thumbnail
        // flow, through showNetTip or showNetDialog.
        String blocation = "";
        if (!needLocate) {
            blocation = loca;
        } else {
            blocation = "";
        }
        LogUtils2.debug(TAG, "picurl = " + "" + ",cateCode = " + cateCode + ",pid =" + pid
                + ",actLabel = " + actLabel + "blocation = " + blocation);
        publishVideoPresenter.createVideo("", cateCode, pid, actLabel, desp, blocation, videoLength);
    }

    @Override
    public void getPublishActivityList(List<ActivityListJson> list) {
        // An empty list shows a toast. Titles and ids are appended in matching order, so index i
        // in mActivityList and mActionIdList is the same activity.
        if (list.size() == 0) {
            Toast.makeText(this, "暂无活动列表", Toast.LENGTH_SHORT).show();
        }
        for (ActivityListJson activityListJson : list) {
            mActivityList.add(activityListJson.getTitle());
            mActionIdList.add(activityListJson.getId());
        }

        // Preselects the activity passed as activity_id when the fetched list contains it;
        // otherwise actLabel stays -1.
        if (activityId != 0) {
            if (mActionIdList.contains(activityId)) {
                whichActivity = mActionIdList.indexOf(activityId);
                mChooseActivityTv.setText(mActivityList.get(whichActivity));
                actLabel = activityId;
            }
        }
    }

    @Override
    public void createVideoInfoSuccess(long id) {
        // Posts the location for the new id only while location is on. It then opens HomeActivity
        // with the id and uploading=2 and finishes this screen.
        Log.i(TAG, "needLocate == " + needLocate);
        LogUtils2.debug(TAG, "loca = " + loca + ",lbs = " + lbs);
        if (!needLocate) {
            publishVideoPresenter.publishLocation(this, id, loca, provinceCode, cityCode, lbs);
        }

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(VIDEO_ID, id);
        intent.putExtra("uploading", 2);
        startActivity(intent);
        finish();
    }

    @Override
    public void createVideoInfofail(SUCreateInfoOutput sUCreateInfoOutput) {

    }

    /**
     * 显示专辑列表信息
     */
    @Override
    public void showAlbumList(ArrayList<ColumnEntity> columnEntityList) {
        // Null or empty results are ignored. Otherwise the column list and names are replaced and
        // a column is chosen. With no saved name, the first column is chosen and saved. If the
        // saved cateCode is in the new list, the saved name and pid are restored. If it is
        // missing, the first column is chosen and overwrites the saved values.
        if (columnEntityList != null && columnEntityList.size() > 0) {
            if (this.columnEntityList != null && this.columnEntityList.size() != 0) {
                this.columnEntityList.clear();
            }
            if (mAlbumNameList != null && mAlbumNameList.size() != 0) {
                mAlbumNameList.clear();
            }

            this.columnEntityList = columnEntityList;
            for (ColumnEntity columnEntity : columnEntityList) {
                mAlbumNameList.add(columnEntity.getTitle());
            }
            UploadSpHelper sp = new UploadSpHelper(this);
            if ("".equals(sp.getStringPref("save_albumname"))) {
                Log.d(TAG, "sp.getString(SpHelper.SAVE_ALBUMNAME) = " + sp.getStringPref("save_albumname") + "@@@");
                sp.putStringPref("save_albumname", mAlbumNameList.get(0));
                sp.putIntPref("save_catecode", this.columnEntityList.get(0).getCateCode());
                sp.putLongPref("save_pid", this.columnEntityList.get(0).getId());

                mChooseAlbumTv.setText(mAlbumNameList.get(0));
                alumName = mAlbumNameList.get(0);
                cateCode = this.columnEntityList.get(0).getCateCode();
                pid = this.columnEntityList.get(0).getId();
            } else {
                cateCode = sp.getIntPref("save_catecode");
                // x becomes 1 when any column has the saved cateCode. For example, saved 12 with
                // columns 5 and 12 keeps the saved choice, while columns 5 and 7 reset to the
                // first column.
                int x = 0;
                for (int i = 0; i < this.columnEntityList.size(); i++) {
                    if (cateCode == this.columnEntityList.get(i).getCateCode()) {
                        x = 1;
                    }
                }
                if (x == 1) {
                    mChooseAlbumTv.setText(sp.getStringPref("save_albumname"));
                    alumName = sp.getStringPref("save_albumname");
                    pid = sp.getLongPref("save_pid");
                } else {
                    sp.putStringPref("save_albumname", mAlbumNameList.get(0));
                    sp.putIntPref("save_catecode", this.columnEntityList.get(0).getCateCode());
                    sp.putLongPref("save_pid", this.columnEntityList.get(0).getId());

                    mChooseAlbumTv.setText(mAlbumNameList.get(0));
                    cateCode = this.columnEntityList.get(0).getCateCode();
                    pid = this.columnEntityList.get(0).getId();
                    alumName = mAlbumNameList.get(0);
                }
            }

        }
    }

    @Override
    public String getVideoFile() {
        return videoUrl;
    }

    @Override
    public String getVideoTitle() {
        // Returns null after a toast when the title is empty; callers must handle null.
        mVideoName = mVideoTitleEt.getText().toString();
        if (TextUtils.isEmpty(mVideoName)) {
            showLongToast("请输入视频名称");
            return null;
        } else {
            return mVideoName;
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public Context getmContext() {
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 点击第一项时弹出图片选择
        if (position == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            lastBitmapFile = new File(lastBitmapPath);
            if (view != null && !isFinishing()) {
                mImageSelectPopup.showAtLocation(view);
            }
        }
    }

    @Override
    public void takePicture() {
        // Deletes any earlier capture at the path onActivityResult reads, then asks the camera app
        // to write the photo there through EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File outPutFile3 = new File(IMAGE_FILE_LOCATION + fileName + ".jpg");
        if (outPutFile3.exists()) {
            outPutFile3.delete();
        }
        Uri URL = Uri.fromFile(outPutFile3);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, URL);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    public void selectFromAlbum() {
        // 相册
        Intent localIntent = new Intent();
        // Any image type through ACTION_GET_CONTENT; onActivityResult turns the returned Uri into
        // a file path with FilePathUtil.
        localIntent.setType("image/*");
        localIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(localIntent, REQUEST_CODE_SELECT_FROM_ALBUM);

    }


    private void addBitmapToCutPictureListFromFile(File mLastBitMapfile) {
        // Decodes a sampled bitmap, rotates it by its EXIF angle and scales it the way frames are
        // scaled (taller than wide to thumbShortSide, otherwise thumbLongSide). It is then swapped
        // into slot 0 of both lists, keeping them aligned. A null decode changes nothing;
        // exceptions are only logged.
        try {
            lastBitmap = ImageUtils.decodeSampledFile(mLastBitMapfile, LayoutConstants.thumbLongSide, LayoutConstants.thumbWidth);
            if (lastBitmap != null) {
                Log.d(TAG, "lastBitmap.getHeight() = " + lastBitmap.getHeight() + ", lastBitmap.getWidth()=" + lastBitmap.getWidth());
                int degree = getBitmapDegree(mLastBitMapfile.getPath());
                Log.d(TAG, "imageFile.getPath()? " + mLastBitMapfile.getPath());
                if (degree == 0) {
                    returnBm = lastBitmap;
                } else {
                    // For example, a 400x300 photo tagged ORIENTATION_ROTATE_90 becomes 300x400
                    // and is then scaled as portrait.
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    returnBm = Bitmap.createBitmap(lastBitmap, 0, 0, lastBitmap.getWidth(), lastBitmap
                            .getHeight(), m, true);
                    Log.d(TAG, "xhuanlastBitmap.getHeight() = " + returnBm.getHeight() + ", zhuanlastBitmap.getWidth()=" + returnBm
                            .getWidth());
                }
                if (returnBm.getHeight() > returnBm.getWidth()) {
                    returnBm = ImageUtils.scaleBitmap(returnBm, LayoutConstants.thumbShortSide, LayoutConstants.thumbWidth);
                } else {
                    returnBm = ImageUtils.scaleBitmap(returnBm, LayoutConstants.thumbLongSide, LayoutConstants.thumbWidth);
                }
                synchronized (mCutPictureList) {
                    mCutPictureList.add(0, returnBm);
                    mCutPictureList.remove(1);
                    if (adapter != null) {
                        hasSetCustomPicture = true;
                        adapter.setHasSetCustomPicture(true);
                        adapter.updateCutPictureList(mCutPictureList);
                    }
                    mCutPictureFileList.add(0, mLastBitMapfile);
                    mCutPictureFileList.remove(1);
                }
                // Kept so onSaveInstanceState can save the custom cover's path.
                this.mLastBitMapfile = mLastBitMapfile;
            }
        } catch (Exception e) {
            LogUtils2.error(e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, including cancelled captures and cancelled
        // picks.
        if (resultCode == RESULT_OK) {
            synchronized (mCutPictureList) {
                // When the file list holds more than six entries, the one at index 6 is dropped:
                // one for slot 0 plus five frames.
                if (mCutPictureFileList.size() > 6) {
                    mCutPictureFileList.remove(6);
                }
            }
            File imageFile = null;
            if (requestCode == REQUEST_CODE_SELECT_FROM_ALBUM) {
                Uri selectedImage = data.getData();
                String imagePath = FilePathUtil.getPath(PublishVideoActivity.this, selectedImage);
                imageFile = new File(imagePath);
                addBitmapToCutPictureListFromFile(imageFile);
            } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                Log.i(TAG, "requestCode == REQUEST_CODE_TAKE_PICTURE");
                imageFile = new File(IMAGE_FILE_LOCATION + fileName + ".jpg");
                addBitmapToCutPictureListFromFile(imageFile);
            } else if (requestCode == 3) {
                initData();
            } else if (requestCode == 1002) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String outputVideo = bundle.getString("KEY_SAVED_PATH");
                    String name = intent.getStringExtra("name");
                    if (!TextUtils.isEmpty(outputVideo)) {
                        videoUrl = outputVideo;
                        if (TextUtils.isEmpty(name)) {
                            fileName = MediaFiles.fileNameOf(videoUrl);
                        }
                        synchronized (mCutPictureList) {
                            mCutPictureList.clear();
                            mFiestCutPictureList.clear();
                            mCutPictureFileList.clear();
                        }
                        cutPicture();
                        if (adapter != null) {
                            fancyCoverFlow.setSelection(0);
                            adapter.setSelectedPosition(0);
                            adapter.notifyDataSetChanged();
                            LogUtils2.debug(TAG, "ONACTIVITYRESULT_EDIT");
                        }
                    }
                }

            }
        }
        Log.i(TAG, "mCutPictureList SIZE =" + mCutPictureList.size());
    }

    private void popupActive(View v, final ArrayList<String> options) {
        // The chosen index is looked up in mActionIdList, which relies on the order built in
        // getPublishActivityList.
        arrayAdapter = new SingleOptionPickerAdapter(this, options, 0);
        popupWindow = new OptionsPopupWindow(this);
        popupWindow.setTitleTv("活动");
        popupWindow.setAdapter(arrayAdapter);
        popupWindow
                .setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(View v, int position,
                                                int option2, int option3) {
                        mChooseActivityTv.setText(options.get(position));
                        actLabel = mActionIdList.get(position);
                    }
                });
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 定义弹窗
     */
    private void popupAlbum(View v, final ArrayList<String> options) {
        // 得到专辑名称
        UploadSpHelper sp = new UploadSpHelper(this);
        // Preselects the row matching the saved column name; the last match wins and 0 is used
        // when none matches. The chosen index also reads columnEntityList, so options must be
        // mAlbumNameList in the same order.
        alumName = sp.getStringPref("save_albumname");

        int alumNum = 0;
        for (int i = 0; i < options.size(); i++) {
            if (alumName.equals(options.get(i))) {
                alumNum = i;
            }
        }
        arrayAdapter = new SingleOptionPickerAdapter(this, options, alumNum);
        popupWindow = new OptionsPopupWindow(this);
        popupWindow.setTitleTv("栏目");
        popupWindow.setAdapter(arrayAdapter);
        popupWindow
                .setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(View v, int position,
                                                int option2, int option3) {
                        mChooseAlbumTv.setText(options.get(position));
                        String title = columnEntityList.get(position).getTitle();
                        cateCode = columnEntityList.get(position).getCateCode();
                        pid = columnEntityList.get(position).getId();
                        alumName = options.get(position);
                    }
                });

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 位置刷新
     */
    public class LocationReceiver implements BDLocationListener {
        /**
         * Fills loca, province and city and builds lbs from the coordinates; for example, latitude
         * 30.5 and longitude 114.3 give "%2B30.5%2B114.3/". Region codes are looked up in
         * city.json. The client is stopped after this first callback.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            loca = location.getAddrStr();
            province = location.getProvince();
            city = location.getCity();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            lbs = "%2B" + latitude + "%2B" + longitude + "/";
            Log.i(TAG, "lbs====" + lbs.toString());
            mLocationInfoTv.setText(location.getAddrStr());
            mLocationInfoTv.setTextColor(getResources().getColor(R.color.black));
            provinceCode = getProvinceCode(province);
            cityCode = getCityCode(city);
            mLocationClient.stop();
            // An empty address replaces the label with the failure text, and uploads then send an
            // empty location.
            if (loca == null || loca.equals("")) {
                mLocationInfoTv.setText("获取失败，请到系统设置调整");
            }

        }
    }

    /**
     * 截取视频，生成封面图
     */
    private void cutPicture() {
        LogUtils2.debug(TAG, "cutPicture");
        // Reads the duration and styles the cover flow. It then seeds slot 0 with the
        // choose-picture image and a null file, shows the interim list and starts the frame task.
        // It must run on the main thread because it touches views and the adapter.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoUrl);
            // If the duration cannot be read or parsed, the exception is swallowed and videoLength
            // keeps its current value.
            videoLength = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            try { mmr.release(); } catch (IOException ignored) { } // release() throws IOException since API 29
        }
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        fancyCoverFlow.setUnselectedScale(0.7f);
        fancyCoverFlow.setScaleDownGravity(0.5f);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setSpacing(10);
        fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

        // Appends to the current value; with fileName "clip" the first call gives baseDir +
        // "clip_51".
        lastBitmapPath = lastBitmapPath + fileName + "_" + cutPictureNumber + "" + 1;

        lastBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chooes_video_cut_picture);

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.zhangweitu1);

        mCutPictureList.add(lastBitmap);
        if (adapter != null) {
            hasSetCustomPicture = false;
            adapter.setHasSetCustomPicture(false);
            mFiestCutPictureList.add(lastBitmap);
            mFiestCutPictureList.add(b);
            mFiestCutPictureList.add(b);
            mFiestCutPictureList.add(b);
            mFiestCutPictureList.add(b);
            mFiestCutPictureList.add(b);
            adapter.updateCutPictureList(mFiestCutPictureList);
        }
        // The null keeps the file list aligned with the bitmap at slot 0 until a custom picture
        // replaces it.
        mCutPictureFileList.add(0, null);

        Log.i(TAG, "---cutPicture===" + mCutPictureList.size());

        // 异步执行截取封面
        new LoadCutPicturesTask().execute();

    }


    /**
     * Grabs cutPictureNumber frames off the main thread. Each full-size frame is saved with
     * saveFile before being scaled for display, and the scaled bitmaps are appended under the list
     * lock. Null frames are skipped, so fewer than five covers can appear.
     */
    private class LoadCutPicturesTask extends AsyncTask<Integer, Integer, Void> {

        int frameIndex;

        @Override
        protected Void doInBackground(Integer... params) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoUrl);
                Bitmap bitmap = null;
                for (frameIndex = 0; frameIndex < cutPictureNumber; frameIndex++) {
                    // Times are evenly spaced in milliseconds: a 10000 ms video gives 0, 2000,
                    // 4000, 6000 and 8000. getFrameAtTime takes microseconds, hence the
                    // multiplication by 1000. Time 0 is passed as -1, which lets the retriever
                    // choose a representative frame.
                    long timems = (videoLength / cutPictureNumber) * frameIndex;
                    Log.i(TAG, "---doInBackground===" + frameIndex);
                    try {
                        bitmap = mmr.getFrameAtTime((timems) * 1000 == 0 ? -1 : (videoLength / cutPictureNumber) * frameIndex * 1000);
                        if (bitmap != null) {
                            // Frames are saved as fileName plus "_" plus the index, for example
                            // "clip_2.png".
                            String impressName = fileName + "_" + frameIndex;
                            //截取封面存到本地
                            saveFile(bitmap, impressName);
                            LogUtils2.debug(TAG, "doInBackground bitmap " + bitmap.getWidth() + "*" + bitmap.getHeight());
                            if (bitmap.getHeight() > bitmap.getWidth()) {
                                bitmap = ImageUtils.scaleBitmap(bitmap, LayoutConstants.thumbShortSide, LayoutConstants.thumbWidth);
                            } else {
                                bitmap = ImageUtils.scaleBitmap(bitmap, LayoutConstants.thumbLongSide, LayoutConstants.thumbWidth);
                            }

                            synchronized (mCutPictureList) {
                                mCutPictureList.add(bitmap);
                            }
                            LogUtils2.info(TAG, "---cutPicture_add" + mCutPictureList.size());
                        }
                    } catch (IOException e) {
                        Log.i(TAG, "---doInBackground==IOException=" + frameIndex);
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                LogUtils2.debug(ex.toString());
            } finally {
                try { mmr.release(); } catch (IOException ignored) { } // release() throws IOException since API 29
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so the adapter is updated here rather than from
            // doInBackground.
            super.onPostExecute(aVoid);
            Log.i(TAG, "---onPostExecute===");
            synchronized (mCutPictureList) {
                adapter.updateCutPictureList(mCutPictureList);
            }

        }

    }

    //流转换为字符串
    public static String inputStream2String(InputStream is) throws IOException {
        // Reads one byte at a time and decodes with the platform default charset; the stream is
        // not closed here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = is.read()) != -1) {
            baos.write(i);
        }
        return baos.toString();
    }

    private int whichActivity;

    //将json转换为集合对象
    public List<CityCodeJson> getCityCodeJson() {
        // Reads and parses the whole of city.json on every call. On IOException it returns the
        // previous cityCodeList, which is null before the first successful read.
        assetManager = getAssets();
        try {
            InputStream open = assetManager.open("city.json");
            String adcodeJson = inputStream2String(open);
            Log.i(TAG, "adcodeJson: =====city json" + adcodeJson);
            //创建
            Gson gson = new Gson();
            cityCodeList = gson.fromJson(adcodeJson, new TypeToken<List<CityCodeJson>>() {
            }.getType());
            Log.i(TAG, "getProvinceCode: city code list=====" + cityCodeList.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityCodeList;
    }

    public String getProvinceCode(String provinceName) {
        // Scans level-1 entries for an exact name match, and the last match wins. With no match
        // the field's previous value is returned unchanged.
        List<CityCodeJson> cityCodeJsons = getCityCodeJson();
        for (int i = 0; i < cityCodeJsons.size(); i++) {
            CityCodeJson cityCodeJson = cityCodeJsons.get(i);
            if (cityCodeJson.getLevel() == 1) {
                if (cityCodeJson.getName().equals(provinceName)) {
                    provinceCode = cityCodeJson.getCode();
                }
            }
        }
        return provinceCode;
    }

    public String getCityCode(String cityName) {
        // Same lookup as getProvinceCode, over level-2 entries for cities.
        List<CityCodeJson> cityCodeJsons = getCityCodeJson();
        for (int i = 0; i < cityCodeJsons.size(); i++) {
            CityCodeJson cityCodeJson = cityCodeJsons.get(i);
            if (cityCodeJson.getLevel() == 2) {
                if (cityCodeJson.getName().equals(cityName)) {
                    cityCode = cityCodeJson.getCode();
                }
            }
        }
        return cityCode;
    }

    @Override
    public void getSingleColumnSuccess(SingleColumnEntity singleColumnEntity) {
        Log.i(TAG, "getSingleColumnSuccess: ==========");
        // Adds the fetched column title to the name list, which is the same list the column popup
        // uses.
        mAlbumNameList.add(singleColumnEntity.getTitle());
    }

    @Override
    public void getSingleColumnFail() {
        Log.i(TAG, "getSingleColumnFail: ==============");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, ended in onPause.
        MobclickAgent.onPageStart("shangchuanshipin");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("shangchuanshipin");
    }

    public static int getBitmapDegree(String path) {
        // Returns 0, 90, 180 or 270 from the EXIF orientation.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("exif", "orientation" + orientation);
            // Flipped and transposed orientations, and any read error, give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the picture popup, then deletes the plain files directly inside the bf8
        // folder, as uploadVideo also does.
        super.onDestroy();
        LogUtils2.debug(TAG, "onDestroy");
        if (mImageSelectPopup != null && mImageSelectPopup.isShowing()) {
            mImageSelectPopup.dismiss();
        }
        File path = new File(Environment.getExternalStorageDirectory() + "/" + "bf8");
        File[] files = path.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    File test = new File(files[i].getPath());
                    Log.d("photoPath -->> ", test.getPath());
                    test.delete();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the custom cover bitmap and its path, and the column when cateCode or pid is set.
        // onCreate restores them after cutPicture has rebuilt the lists.
        super.onSaveInstanceState(outState);
        // 保存view与Bitmap现场
        if (returnBm != null) {
            outState.putParcelable("return_bm", returnBm);
        }
        if (mLastBitMapfile != null) {
            outState.putString("last_bitmap_file_path", mLastBitMapfile.getPath());
        }
        if (cateCode != -1 || pid != -1) {
            outState.putInt("cate", cateCode);
            outState.putLong("pid", pid);
            outState.putString("title", mChooseAlbumTv.getText().toString());
            outState.putString("alumName", alumName);
        }
    }

    private void startVideoEditActivity(boolean finishAfter) {
        // Opens VideoEditActivity with the current file only when it exists and ends in ".mp4",
        // ignoring case. finishAfter finishes this screen either way.
        if (MediaFiles.fileExists(videoUrl) && videoUrl.toLowerCase().endsWith(".mp4")) {
            Intent intent = new Intent(PublishVideoActivity.this, VideoEditActivity.class);
            intent.putExtra("FILE_PATH", videoUrl);
            startActivity(intent);
        }
        if (finishAfter) {
            finish();
        }
    }

    private void compressDialog() {
        LogUtils2.info(TAG, "compressDialog");
        // The dialog is not cancelable. This activity is passed as its TranscodeListen, and
        // success or fail continues the upload.
        compressDialog = new CompressDialog(this, videoUrl, this);
        compressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        compressDialog.setCancelable(false);
        compressDialog.show();
    }

    /**
     * 当EditText输入改变时的监听事件
     */
    TextWatcher textWatcher = new TextWatcher() {

        // Updates the remaining count from 200 on every change. For example, 205 characters shows
        // -5 in the warning color and opens the limit dialog, which opens again on each further
        // change while the text stays over.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 刷新剩余数字
            mLeftWords.setText(Integer.toString(200 - s.length()));
            // 当有效字数小于0时，红色提示超出限制
            if (200 - s.length() < 0) {
                mLeftWords.setTextColor(Color.parseColor("#ca2f40"));
                showAlertDialog(200, s.length());
            } else {
                mLeftWords.setTextColor(Color.parseColor("#000000"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }


    };

    private boolean isLegalDescription(String description) {
        // Empty text is allowed; only more than 200 trimmed characters is rejected.
        if (!TextUtils.isEmpty(description) && description.trim().length() > 200) {
            Toast.makeText(this, "描述最多200字，您已输入" + description.trim().length()
                    + "字", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isLegalAlbumTv(String albumName) {
        // Only checks that the column label is not empty; cateCode and pid are checked later in
        // uploadVideoImage.
        if (TextUtils.isEmpty(albumName)) {
            Toast.makeText(this, "栏目不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isLegalTitle(String title) {
        // 判断标题是否不为空
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // 判断标题字数是否超过50个
        if (title.length() > 50) {
            Toast.makeText(this, "标题最多50字，您已输入" + mVideoTitleEt.getText().toString().trim().length()
                    + "字", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back first dismisses an open option popup and consumes the key. popupWindow is then set
        // to null so the next back goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils2.debug("12345", "keyCode == KeyEvent.KEYCODE_BACK");
            if (popupWindow != null) {
                LogUtils2.debug("12345", "popupWindow != null");
                popupWindow.dismiss();
                popupWindow = null;
                result = true;
            } else {
                LogUtils2.debug("12345", "onKeyDown(keyCode, event)");
                result = super.onKeyDown(keyCode, event);
            }

        } else {
            LogUtils2.debug("12345", "nKeyDown(keyCode, event");
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
