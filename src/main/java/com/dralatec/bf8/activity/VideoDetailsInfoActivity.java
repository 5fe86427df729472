/*
 * Shows the details of one uploaded video, loaded by the id from the launching intent, and lets
 * the user play, share, retitle, replace or move it to another column. onCreate reads the intent
 * extras and builds the views. It then asks VideoPlayPresenter for the details and, when a user is
 * logged in, PublishVideoPresenter for the column list. Results arrive through showSuccess and
 * showAlbumList, which fill the views and the fields that play, popupShare and popupAlbum read
 * later. A TITLECHANGED local broadcast, a successful URL change and a successful column edit each
 * reload the details for the same videoId. The entity's status and level decide what the title-bar
 * button does and set level_tag, which blocks column editing and is passed to the overflow menu.
 */
package com.dralatec.bf8.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.SingleOptionPickerAdapter;
import com.dralatec.bf8.presenter.PublishVideoPresenter;
import com.dralatec.bf8.presenter.VideoPlayPresenter;
import com.dralatec.bf8.model.bean.ActivityListJson;
import com.dralatec.bf8.model.bean.AddColumnJson;
import com.dralatec.bf8.model.bean.ColumnEntity;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.bf8.model.bean.PlayVideoInfoNew;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.model.net.PhoneTrafficNet;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.common.utils.ImageUtils;
import com.dralatec.common.utils.LayoutConstants;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.dralatec.bf8.view.ChangeTitleDialog;
import com.dralatec.bf8.view.ChangeVideoUrlDialog;
import com.dralatec.bf8.view.CustomToastUtil;
import com.dralatec.bf8.view.FramedPhoto;
import com.dralatec.bf8.view.VidepDetailOverflowPopupWindow;
import com.dralatec.bf8.view.WeelView.PublishVideoView;
import com.dralatec.bf8.view.popup.OptionsPopupWindow;
import com.dralatec.bf8.view.popup.SharePopupWindow;
import com.sohu.uploadsdk.model.SUCreateInfoOutput;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailsInfoActivity extends BaseActivity implements View.OnClickListener, VideoPlayPresenter.VideoPlayView, ChangeVideoUrlDialog.changeVideoUrlSuccessCallBack, PublishVideoView {

    /**
     * Created in onCreate after the receiver is registered; the receiver, the URL-change callback
     * and editInfoSuccess all call it, so they rely on onCreate having run.
     */
    private VideoPlayPresenter videoDetailsInfoPresenter;

    /**
     * Last entity delivered by showSuccess; null until the first load succeeds, and play and
     * popupShare check for that before using it.
     */
    private VideoDetailsInfoEntity videoDetailsEntity;

    private final static String TAG = VideoDetailsInfoActivity.class.getSimpleName();

    private TextView titleTv, videoTitleTv, videoTimmeTv,   getVideoPlayCountTv,videoStatusTv, videoPlayCountTv, videoIntrodctionTv, activityTitleTv, playListTitleTv, categoryNameTv,locationTv,video_length;

    private ImageView videoPicIv,videoPicShuTuIv, mPlayBtn, titleRightIv, titleLeftIv, iv_right;

    private RelativeLayout ic_back, location_view, album_layout, line_view,line_view1;



    /**
     * videoId comes from the "vid" extra (0 when absent) and keys every reload; id is the entity's
     * own record id, set in showVideoInfo and sent with column edits.
     */
    private long videoId, id;

    private String videoTitle;

    /**
     * Cover handed to sharing and playback: the entity's new cover when it is non-null and
     * non-empty, else its plain cover URL.
     */
    private String coverUrl;

    /**
     * The entity's play URL, passed as the target URL to both sharing and playback.
     */
    private String targetUrl;

    private String playVideoUrl;

    private String description;

    /**
     * Sent as the "decodeType" extra; nothing in this class changes it from 1.
     */
    private int mPlayVideoType = 1;

    private OptionsPopupWindow popupWindow_lanmu;

    //登陆状态
    private String login_tag;
    //连续播放  默认false 不播放  true 连续播放
    private boolean continue_play;
    //该集合是 频道 与 我的   图片播放集合
    private List<MyNewVideoEntity> list;
    //频道 与 我的   图片播放Tab位置
    private int tabStatus;
    //分享弹出页
    private SharePopupWindow mShareWindow;

    //审核状态
    private boolean level_tag = false;

    private LinearLayout video_layout,ll_title_bar_right,item_video_bank_1st_bottom_ll_id;

    /**
     * Created lazily by showOverflowPopup and reused; onKeyDown dismisses and nulls it on Back, so
     * the next open builds a new one with the current level_tag.
     */
    private VidepDetailOverflowPopupWindow popupWindow;

    private ChangeTitleDialog changeTitleDialog;

    private ChangeVideoUrlDialog changeVideoUrlDialog;

    private VideoInfoReceiver videoInfoReceiver;

    /**
     * Kept so onDestroy can unregister the receiver that onCreate registers.
     */
    private LocalBroadcastManager localmanager;


    private String mobleType;//设备型号
    private int SDKcode;//安卓系统编号
    private String systemCode;//安卓版本编号
    private int AppCode;//app版本

    private PackageManager manager;//app版本号获取工具
    private PackageInfo info = null;

    private Intent intent;


    private PublishVideoPresenter publishVideoPresenter;

    /**
     * Columns from the last non-empty showAlbumList; its indexes match mAlbumNameList, which
     * popupAlbum relies on to map a picked row back to a column.
     */
    private ArrayList<ColumnEntity> columnEntityList;

    private ArrayList<String> mAlbumNameList = new ArrayList<>();

    /**
     * Name of the video's current column, taken from the entity's play-list title and updated
     * after each pick; popupAlbum uses it to preselect a row.
     */
    private String alumName = "";

    private SingleOptionPickerAdapter arrayAdapter;

    /**
     * cateCode, actLabel and pid stay -1 until a column is picked in popupAlbum.
     */
    private int cateCode = -1;

    private int actLabel = -1;

    private long pid = -1;


    /**
     * Order matters: the views must exist before any presenter result arrives, and videoId and
     * login_tag must be read before the details load that uses them. The "allsee" extra is kept
     * only when present, so list otherwise stays null and is passed on as null to playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        intent = getIntent();
        videoId = intent.getLongExtra("vid",0);
        continue_play = intent.getBooleanExtra("continue_play", false);
        tabStatus = intent.getIntExtra("tabStatus", 0);
        Serializable mAllSee = intent.getSerializableExtra("allsee");
        if (mAllSee != null) {
            list = (List<MyNewVideoEntity>) mAllSee;
        }
        LogUtils2.debug("12345","continue_play = " + continue_play);
        LogUtils2.debug("12345","tabStatus = " + tabStatus);
        //登陆状态
        login_tag = intent.getStringExtra("islogin");
        initView();
        initData();
        localmanager = LocalBroadcastManager.getInstance(this);
        videoInfoReceiver = new VideoInfoReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("TITLECHANGED");
        localmanager.registerReceiver(videoInfoReceiver, intentfilter);
        // initNet runs before the first load; the result comes back through showSuccess or
        // showFail.
        videoDetailsInfoPresenter = new VideoPlayPresenter(this);
        videoDetailsInfoPresenter.initNet();
        videoDetailsInfoPresenter.loadVideoDetails(videoId);

        // 栏目列表加载
        publishVideoPresenter = new PublishVideoPresenter(this);
        // Only a logged-in user gets the column list, matching the album_layout click check, which
        // also requires a user.
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null)
            publishVideoPresenter.loadAlbumList();
    }




    /**
     * The PublishVideoView callbacks here, apart from showAlbumList, do nothing; this screen uses
     * the publish presenter only for the column list.
     */
    @Override
    public void showMessage(String message) {

    }

    @Override
    public void uploadImageSuccess(String resource) {

    }

    @Override
    public void uploadImageFail() {

    }

    @Override
    public void getPublishActivityList(List<ActivityListJson> activityListJsonList) {

    }

    @Override
    public void createVideoInfoSuccess(long vid) {

    }

    @Override
    public void createVideoInfofail(SUCreateInfoOutput sUCreateInfoOutput) {

    }

    /**
     * A null or empty list is ignored, so the previous columns stay. Otherwise both lists are
     * replaced, and the names are refilled in the same order, e.g. columns [A, B] give names ["A",
     * "B"] at indexes 0 and 1.
     */
    @Override
    public void showAlbumList(ArrayList<ColumnEntity> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        if (columnEntityList != null && columnEntityList.size() != 0) {
            columnEntityList.clear();
        }
        if (mAlbumNameList != null && mAlbumNameList.size() != 0) {
            mAlbumNameList.clear();
        }
        columnEntityList = list;


        for (ColumnEntity columnEntity : list) {
            mAlbumNameList.add(columnEntity.getTitle());
        }
    }

    @Override
    public String getVideoFile() {
        return null;
    }

    @Override
    public String getVideoTitle() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public Context getmContext() {
        return null;
    }

    /**
     * Called by ChangeVideoUrlDialog after a replacement; it reloads by videoId rather than the
     * vid argument, so the screen keeps showing the same record.
     */
    @Override
    public void changeVideoUrlSuccessVid(long vid) {
        videoDetailsInfoPresenter.loadVideoDetails(videoId);

    }

    /**
     * Reloads the details on each TITLECHANGED local broadcast, so a title changed elsewhere
     * appears here.
     */
    private class VideoInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoDetailsInfoPresenter.loadVideoDetails(videoId);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // Binds the views through getView and routes their clicks to this activity's onClick.
        // Guests never see the right-hand icon, and the bottom bar and both dividers start hidden.
        ic_back = getView(R.id.ic_back);
        titleLeftIv = getView(R.id.inculde_title_bar_left);
        titleRightIv = getView(R.id.inculde_title_bar_right);
        titleTv = getView(R.id.inculde_title_bar_middle);
        video_length = getView(R.id.video_length);
        iv_right = getView(R.id.iv_right);
        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
            iv_right.setVisibility(View.GONE);
        }
        videoTitleTv = getView(R.id.home_my_new_video_title_tv_id);
        videoTimmeTv = getView(R.id.home_my_new_video_time_tv_id);
        getVideoPlayCountTv = getView(R.id.home_my_new_video_tip_tv_id);
        videoPicIv = getView(R.id.home_my_new_video_pic_iv_id);
        videoPicShuTuIv = getView(R.id.home_my_new_video_play_iv_shutu_id);
        videoStatusTv = getView(R.id.video_details_status_id);
        videoPlayCountTv = getView(R.id.video_details_play_count_id);
        videoIntrodctionTv = getView(R.id.video_details_introduction_id);
        activityTitleTv = getView(R.id.video_details_activity_name_id);
        playListTitleTv = getView(R.id.video_details_play_list_name_id);
        categoryNameTv = getView(R.id.video_details_category_name_id);
        locationTv = getView(R.id.video_details_location_id);
        mPlayBtn = getView(R.id.home_my_new_video_play_iv_id);
        location_view = getView(R.id.location_view);
        line_view1 = getView(R.id.line_view1);
        line_view = getView(R.id.line_view);
        item_video_bank_1st_bottom_ll_id = getView(R.id.item_video_bank_1st_bottom_ll_id);
        ll_title_bar_right = getView(R.id.ll_title_bar_right);
        line_view1.setVisibility(View.GONE);
        line_view.setVisibility(View.GONE);
        item_video_bank_1st_bottom_ll_id.setVisibility(View.GONE);
        video_layout = getView(R.id.video_layout);
        album_layout = getView(R.id.album_layout);
        ll_title_bar_right.setOnClickListener(this);
        titleLeftIv.setOnClickListener(this);
        ic_back.setOnClickListener(this);
        titleRightIv.setOnClickListener(this);
        videoPicIv.setOnClickListener(this);
        videoPicShuTuIv.setOnClickListener(this);

        album_layout.setOnClickListener(this);

        // Until the cover loads, a framed placeholder is drawn at banner size; the frame reads the
        // layout-param width and height, so they are assigned just above the call.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.zhangweitu2);
        videoPicIv.getLayoutParams().width = LayoutConstants.bannerWidth;

        videoPicIv.getLayoutParams().height = LayoutConstants.bannerHeight;

        videoPicIv.setImageBitmap(FramedPhoto.createFramedPhoto(videoPicIv.getLayoutParams().width,
                videoPicIv.getLayoutParams().height, bitmap, 20));

        setTitle();
    }

    /**
     * Puts the trimmed text on the clipboard and then shows the confirmation dialog; the
     * long-press on the video area uses it to copy the id, e.g. id 123 is copied as "123".
     */
    public void copy(String content, Context context)
    {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        showDialog();
    }
    /**
     * Titleless dialog with a transparent window background, centered, whose only button cancels
     * it.
     */
    private void showDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_success_single_button_vid);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_ok);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Clears the right icon here; showVideoInfo sets it later according to the status.
     */
    private void setTitle() {
        titleTv.setText(getString(R.string.video_details));
        titleLeftIv.setImageResource(R.mipmap.ic_back);
        titleRightIv.setImageBitmap(null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
//获取 设备型号
        mobleType = Build.MODEL;

        // Spaces in the model name become underscores, e.g. "Model A 1" gives "Model_A_1".
        mobleType = mobleType.replace(" ","_");

        SDKcode = Build.VERSION.SDK_INT;
        systemCode = Build.VERSION.RELEASE;

        manager = getPackageManager();
        // Looks up this app's own package; on failure the exception is only printed and info keeps
        // its null.
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AppCode = info.versionCode;
    }

    /**
     * 填充数据
     */
    private void showVideoInfo(final VideoDetailsInfoEntity entity) {

        // Record id, later sent through editVideoInfo when a column is picked.
        id = entity.getId();//稿件 id,在编辑栏目的时候需要用到
        if (entity != null) {
            // Any status other than 40 hides both right-side icons and sets level_tag, which
            // blocks the column picker and is passed to the overflow menu.
            if (entity.getStatus() != 40) {

                titleRightIv.setVisibility(View.GONE);
                level_tag = true;
                iv_right.setVisibility(View.GONE);
            }


            // Only status 40 gets the long-press that copies the id; a listener set on an earlier
            // load stays in place on later reloads.
            if (entity.getStatus() == 40) {
                video_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        copy(String.valueOf(entity.getId()), VideoDetailsInfoActivity.this);
                        return true;
                    }
                });

            }
            videoTitleTv.setText(entity.getTitle());
            video_length.setText(StringUtils2.formatDuration(entity.getVideoLength()));
            // Formats with the default locale and time zone as year-month-day.
            videoTimmeTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(entity.getUploadTime()));
            getVideoPlayCountTv.setText("播放量" + entity.getPlayCount());




            videoTitle = entity.getTitle();

            // Prefers the new cover when non-null and non-empty, else the plain cover URL; picUrl
            // below repeats the same choice.
            if ((entity.getCoverNew() != null) && !   "".equals(entity.getCoverNew())){
                coverUrl = entity.getCoverNew();
            }else {
                coverUrl = entity.getCoverUrl();

            }
            targetUrl = entity.getPlayUrl();
            description = entity.getIntroduction();
            videoPicIv.getLayoutParams().width = LayoutConstants.bannerWidth;

            videoPicIv.getLayoutParams().height = LayoutConstants.bannerHeight;

            // Statuses 21 and 30 each draw their own framed status image and hide the play button;
            // no remote cover is loaded for them.
            if (entity.getStatus() == 21) {
                videoPicIv.setImageDrawable(null);
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.item_picture_status_20_21);
                videoPicIv.setImageBitmap(FramedPhoto.createFramedPhoto(videoPicIv.getLayoutParams().width,
                        videoPicIv.getLayoutParams().height, bitmap, 20));
                mPlayBtn.setVisibility(View.GONE);
            }

            if (entity.getStatus() == 30) {
                videoPicIv.setImageDrawable(null);
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.item_picture_status_30);
                videoPicIv.setImageBitmap(FramedPhoto.createFramedPhoto(videoPicIv.getLayoutParams().width,
                        videoPicIv.getLayoutParams().height, bitmap, 20));
                mPlayBtn.setVisibility(View.GONE);
            }
            //不为 21   、30
            if (entity.getStatus() != 21 && entity.getStatus() != 30) {

                // For every other status the remote cover is fetched asynchronously; no image view
                // is passed, so the listener draws the result itself.
                String picUrl;
                if (( !("".equals(entity.getCoverNew()))) && entity.getCoverNew() != null) {

                    picUrl = entity.getCoverNew();
                } else {
                    picUrl = entity.getCoverUrl();
                }

                LogUtils2.info(TAG,"picUrl = " + picUrl);
                ImageLoader.getInstance().loadImage(picUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {

                            // Portrait images (narrower than tall) get bannerShortHeight as width,
                            // all others the full bannerWidth; the height is always bannerHeight.
                            // E.g. a 720x1280 image takes width bannerShortHeight.
                            int height = LayoutConstants.bannerHeight;
                            int width;
                            if (loadedImage.getWidth() < loadedImage.getHeight()) {
                                LogUtils2.info(TAG,"onLoadingComplete shu");
                                width = LayoutConstants.bannerShortHeight;
                            } else {
                                width = LayoutConstants.bannerWidth;
                            }
                            videoPicShuTuIv.setVisibility(View.VISIBLE);
                            videoPicShuTuIv.getLayoutParams().width = width;
                            videoPicShuTuIv.getLayoutParams().height = height;

                            // When that width is below the height, the image is center-cropped
                            // into the overlay view and the main view gets a framed grey blank;
                            // otherwise the overlay shows the framed image itself.
                            if (width < height) {
                                videoPicShuTuIv.setImageBitmap(ImageUtils.cropCenter(loadedImage, width, height));
                                Bitmap bitmap = BitmapFactory.decodeResource(VideoDetailsInfoActivity.this.getResources(), R.mipmap.video_pic_bg_grey_blank);
                                videoPicIv.setImageBitmap(FramedPhoto.createFramedPhoto(videoPicIv.getLayoutParams().width,
                                        videoPicIv.getLayoutParams().height, bitmap, 20));
                            } else {
                                videoPicShuTuIv.setImageBitmap(FramedPhoto.createFramedPhoto(width, height, loadedImage, 20));
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }


            // Status 40 with a non-zero level shows the level name, with the sub-level and "档"
            // appended when that is non-zero, e.g. name "X" and sub-level 2 give "X2档"; levels 4
            // and 5 render the same way as the others.
            if (entity.getStatus() == 40 && entity.getLevel() != 0) {
                int subLevel = entity.getSubLevel();
                level_tag = true;
                iv_right.setVisibility(View.GONE);
                if (entity.getLevel() == 4 || entity.getLevel() == 5) {
                    if (subLevel != 0) {
                        videoStatusTv.setText(entity.getLevelName() + subLevel + "档");
                    } else {
                        videoStatusTv.setText(entity.getLevelName());
                    }
                } else {
                    if (subLevel != 0) {
                        videoStatusTv.setText(entity.getLevelName() + subLevel + "档");
                    } else {
                        videoStatusTv.setText(entity.getLevelName());
                    }
                }

                // Replaces the overflow-menu listener from initView, so the right icon now opens
                // popupShare directly.
                titleRightIv.setImageBitmap(null);
                titleRightIv.setBackgroundResource(R.mipmap.ic_share);
                titleRightIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoDetailsInfoActivity.this.popupShare(view);
                    }
                });

            } else {
                // A caller passing "nologin" as "islogin" gets the same share-only button; anyone
                // else keeps the overflow menu, shown with the earnings icon. The label then comes
                // from getStatus, which yields null for an unlisted code.
                if ("nologin".equals(login_tag)) {
                    level_tag = true;
                    iv_right.setVisibility(View.GONE);
                    titleRightIv.setImageBitmap(null);
                    titleRightIv.setBackgroundResource(R.mipmap.ic_share);
                    titleRightIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VideoDetailsInfoActivity.this.popupShare(view);
                        }
                    });
                } else {
                    titleRightIv.setImageBitmap(null);
                    titleRightIv.setImageResource(R.mipmap.btn_earnings_top_right);
                }
                videoStatusTv.setText(getStatus(entity.getStatus()));
            }


            // Concatenating with "" turns the count into text; passing the int to setText directly
            // would be taken as a resource id.
            videoPlayCountTv.setText(entity.getPlayCount() + "");

            videoIntrodctionTv.setText(entity.getIntroduction());

            activityTitleTv.setText(entity.getActivityTitle());

            playListTitleTv.setText(entity.getPlayListTitle());
            // Remembered so popupAlbum can preselect the current column.
            alumName = entity.getPlayListTitle();
            LogUtils2.debug(TAG,"alumName=" +alumName );

            categoryNameTv.setText(entity.getCategoryName());

            // The location row is hidden for null, for empty text and for the literal text "null".
            if (entity.getLocation() == null || "".equals(entity.getLocation())) {

                location_view.setVisibility(View.GONE);

            } else {
                if ("null".equals(entity.getLocation())) {
                    location_view.setVisibility(View.GONE);
                } else {
                    location_view.setVisibility(View.VISIBLE);
                    locationTv.setText(entity.getLocation());
                }
            }

        }
    }

    /**
     * Builds a new map on each call and returns the label for the code, or null for a code not
     * listed, e.g. 13. Several labels get "不可播放" appended; 20 and 21 share one string resource, as
     * do 39 and 40.
     */
    public final String getStatus(int status){
        Map<Integer,String> m = new HashMap<>();
        m.put(11,getString(R.string.video_detail_status_11));

        m.put(12,getString(R.string.video_detail_status_12) +"不可播放");

        m.put(20,getString(R.string.video_detail_status_21_20) +"不可播放");

        m.put(21,getString(R.string.video_detail_status_21_20) +"不可播放");

        m.put(22,getString(R.string.video_detail_status_22) +"不可播放");

        m.put(30,getString(R.string.video_detail_status_30));

        m.put(37,getString(R.string.video_detail_status_37)+"不可播放");

        m.put(39,getString(R.string.video_detail_status_39_40));

        m.put(40,getString(R.string.video_detail_status_39_40));
        return m.get(status);
    }

    /**
     * Fills the views first and stores the entity afterwards, so during showVideoInfo the field
     * still holds the previous entity (null on the first load).
     */
    @Override
    public void showSuccess(VideoDetailsInfoEntity videoDetailsEntity) {


        showVideoInfo(videoDetailsEntity);
        this.videoDetailsEntity = videoDetailsEntity;
    }

    /**
     * The playback callbacks of the shared view interface do nothing on this screen.
     */
    @Override
    public void updateNextPlayUrl(String s, int i, int i2) {

    }

    @Override
    public void updateChangeDefition(String s, int i, int i2) {

    }

    @Override
    public void playVideoInfoList(List<PlayVideoInfoNew> list) {
    }

    /**
     * Shows the failure text as a toast; any details already shown stay on screen.
     */
    @Override
    public void showFail(String s) {
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
        Log.i(TAG,"error-" + s);
    }

    /**
     * Returns the base context rather than this activity.
     */
    @Override
    public Context getContext() {
        return getBaseContext();
    }

    /**
     * After a column change succeeds, the details are reloaded so the new column name and alumName
     * come from the server, and the returned status text is shown.
     */
    @Override
    public void editInfoSuccess(AddColumnJson addColumnJson) {
        videoDetailsInfoPresenter.loadVideoDetails(videoId);
        Toast.makeText(this, addColumnJson.getStatusText(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void editInfoFail() {
        Toast.makeText(this, "栏目修改失败，请重试!", Toast.LENGTH_SHORT).show();
        LogUtils2.debug(TAG,"editInfoFail");
    }

    /**
     * Handles the clicks wired in initView; the cover and the overlay both lead to play. The right
     * title icon reaches showOverflowPopup only while showVideoInfo has not replaced its listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.inculde_title_bar_left:
                finish();
                break;
            case R.id.inculde_title_bar_right:
                //弹出框
                showOverflowPopup();
                break;
            case R.id.home_my_new_video_pic_iv_id:
                play();
                break;
            case R.id.home_my_new_video_play_iv_shutu_id:
                play();
                break;
            case R.id.home_my_new_video_play_iv_id:
                play();
                break;
            case R.id.video_layout:
                break;
            case R.id.ic_back:
                finish();
                break;
            // A column change needs, in order, a network connection, level_tag false, a logged-in
            // user and at least one loaded column; only the first and last failures show a toast,
            // and the others do nothing.
            case R.id.album_layout://更换栏目

                if (com.dralatec.bf8.model.net.PhoneTrafficNet.getNetworkType(this) == 0) {//无网络
                    CustomToastUtil.makeShortText(this, this.getResources().getString(R.string.net_is_no));
                } else {//有网络
                    if (!level_tag) {//审核中不能点击
                        if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) { //游客登陆不能进行编辑
                            if (mAlbumNameList == null || mAlbumNameList.size() == 0) {
                                CustomToastUtil.makeShortText(this, "还没有栏目，赶快去创建");
                            } else {
                                popupAlbum(view, mAlbumNameList);
                            }
                        }
                    }
                }
                break;

        }

    }

    /**
     * Preselects the last row whose name equals alumName, or row 0 if none matches, e.g. names [A,
     * B, A] with alumName A preselect row 2.
     */
    private void popupAlbum(View view, ArrayList<String> alumList) {

        final ArrayList<String> albumList = alumList;
        int alumPosition = 0;
        for (int i = 0; i < alumList.size(); i++) {
            if (alumName.equals(alumList.get(i))) {
                alumPosition = i;
            }
        }

        arrayAdapter = new SingleOptionPickerAdapter(this, alumList, alumPosition);
        popupWindow_lanmu = new OptionsPopupWindow(this);
        popupWindow_lanmu.setTitleTv("栏目");
        popupWindow_lanmu.setAdapter(arrayAdapter);
        /**设置监听*/
        popupWindow_lanmu.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(View v, int options1, int option2, int option3) {
                // The picked index is read from columnEntityList, so that list must still line up
                // with the names passed in. The choice is saved and sent as an edit of the record
                // id, answered by editInfoSuccess or editInfoFail.
                cateCode = columnEntityList.get(options1).getCateCode();
                pid = columnEntityList.get(options1).getId();
                alumName = albumList.get(options1);
                videoDetailsInfoPresenter.editVideoInfo(id,pid,cateCode);
                MobclickAgent.onEvent(VideoDetailsInfoActivity.this, "detail_lanmu_ok");
            }
        });
        popupWindow_lanmu.showAtLocation(view,Gravity.BOTTOM,0,0);

    }

    /**
     * Only statuses 40 and 39 may play; any other status, or details not yet loaded, produces a
     * toast instead.
     */
    private void play() {
        LogUtils2.debug(TAG,"play");
        if (videoDetailsEntity != null) {



                if ((videoDetailsEntity.getStatus() == 40) || (videoDetailsEntity.getStatus() == 39)) {
                    showPlayDialog();
                } else {
                    Toast.makeText(this, "视频状态不支持播放", Toast.LENGTH_SHORT).show();
                }
        } else {
            Toast.makeText(this, "视频信息获取异常", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 弹出分享功能选择
     */
    private void showOverflowPopup() {

        // The menu is built once with the level_tag of that moment and then only toggled; a later
        // level_tag reaches it only after onKeyDown clears popupWindow.
        if (popupWindow == null) {

            popupWindow = new VidepDetailOverflowPopupWindow(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.popup_get_share:

                            popupWindow.dismiss();
                            popupShare(view);
                            break;
                        case R.id.popup_get_edit_title://更换标题

                             // The title and URL dialogs receive the current entity, which is null
                             // before the first load; only the URL dialog gets this activity as
                             // its callback.
                             changeTitleDialog = new ChangeTitleDialog(VideoDetailsInfoActivity.this, videoDetailsEntity);

                             changeTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                             changeTitleDialog.show();

                             popupWindow.dismiss();
                            break;

                        case R.id.popup_finish:

                            popupWindow.dismiss();

                            break;
                        case R.id.popup_get_change_video:

                            changeVideoUrlDialog = new ChangeVideoUrlDialog(VideoDetailsInfoActivity.this, videoDetailsEntity);
                            changeVideoUrlDialog.setCallback(VideoDetailsInfoActivity.this);
                            changeVideoUrlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            changeVideoUrlDialog.show();
                            popupWindow.dismiss();
                            break;
                    }

                }
            }, level_tag);
            // Drops below the right title icon, offset 10 pixels down.
            popupWindow.showAsDropDown(titleRightIv, 0, 10);
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(titleRightIv, 0, 10);
            }
        }
    }

    /**
     * Reads the uid from videoDetailsEntity. Until showSuccess has stored an entity, a toast is
     * shown instead.
     */
    private void popupShare(View view) {
        if (videoDetailsEntity == null) {
            Toast.makeText(this, "视频信息获取异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new share window is built on each call from the fields that showVideoInfo set.
        mShareWindow = new SharePopupWindow(this);
        mShareWindow.setVideoId(videoId);
        mShareWindow.setVideoUrl(playVideoUrl);
        mShareWindow.setTargetUrl(targetUrl);
        mShareWindow.setCoverUrl(coverUrl);
        mShareWindow.setTitle(videoTitle);
        mShareWindow.setDescription(description);
        mShareWindow.setUid(videoDetailsEntity.getUid());
        mShareWindow.setFocusable(true);
        mShareWindow.setTouchable(true);
        mShareWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
        mShareWindow.setOutsideTouchable(true);
        mShareWindow.showAtLocation(view);
    }

    private void showPlayDialog() {
        // Network type 0 stops with a toast; 1 plays with is_show 0 and 2 plays with is_show 1;
        // any other value does nothing.
        int code = com.dralatec.bf8.model.net.PhoneTrafficNet.getNetworkType(getApplicationContext());
        switch (code) {
            case 0:
                //网络断开
                Log.i(TAG, "没有网络");
                Toast.makeText(this, "无网络，请稍后重试", Toast.LENGTH_LONG).show();
                break;
            case 1:
                // Wi-Fi网络
                Log.i(TAG, "WIFI网络");
                playVideo(0);
                break;
            case 2:
                //移动流量
                Log.i(TAG, "移动流量");
                playVideo(1);
                break;
            default:
                break;
        }
    }

    /**
     * Passes everything the player needs as extras, including the play list and tab position
     * received by this screen; the list is sent even when it is null.
     */
    private void playVideo(int isShow) {
        Intent intent = new Intent(this, PlayVideoWithSohuActivity.class);
        intent.putExtra("is_show", isShow);
        intent.putExtra("videoId", videoId);
        intent.putExtra("targetUrl", targetUrl);
        intent.putExtra("coverUrl", coverUrl);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("description", description);
        intent.putExtra("uid", videoDetailsEntity.getUid());
        intent.putExtra("decodeType", mPlayVideoType);
        intent.putExtra("continue_play", continue_play);
        intent.putExtra("tabStatus", tabStatus);
        intent.putExtra("allsee", (Serializable) list);
        startActivity(intent);

    }




    /**
     * Unregisters the receiver added in onCreate so broadcasts no longer reload a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localmanager.unregisterReceiver(videoInfoReceiver);
    }

    /**
     * Back first dismisses and forgets the overflow menu whenever one exists, even if it is not
     * showing, and consumes the key; only the next Back reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            LogUtils2.debug("12345","keyCode == KeyEvent.KEYCODE_BACK");
            if (popupWindow != null) {
                LogUtils2.debug("12345","popupWindow != null");
                popupWindow.dismiss();
                popupWindow = null;
                return true;
            }else{
                LogUtils2.debug("12345","onKeyDown(keyCode, event)");
                return super.onKeyDown(keyCode, event);

            }
        } else
        {
            LogUtils2.debug("12345","nKeyDown(keyCode, event");
            return super.onKeyDown(keyCode, event);

        }
    }
}
