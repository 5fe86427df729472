/*
 * Shows a full-screen popup, anchored at the bottom, that offers several ways to bring a video
 * into the app: pick a local file, record with one of two in-app recorders, or hand off to an
 * external app found by package name. Picking and recording first need a logged-in user from
 * UserSession; without one, a login dialog opens instead. Recording also needs the runtime
 * permissions in PERMISSIONS on API 23 and up, or a passing AudioUtil.canRecord() probe below
 * that. The activityId given to the constructor is passed on as the "activity_id" extra to each
 * in-app screen it starts. If the external app is missing, a dialog asks the presenter for a
 * download URL, and the presenter answers through getUrlSuccess or getUrlFail.
 */
package com.dralatec.bf8.view.popup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.MediaRecordOldActivity;
import com.dralatec.bf8.activity.RecordActivity;
import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.presenter.QianfanDownPresenter;
import com.dralatec.bf8.login.LoginActivity;
import com.dralatec.bf8.model.bean.QianfanDownData;
import com.dralatec.bf8.session.UserSession;
import com.dralatec.bf8.upload.UploadSpHelper;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.activities.PermissionsActivity;
import com.dralatec.bf8.videoedit.utils.PermissionChecker;
import com.dralatec.bf8.videoedit.utils.audio.AudioUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * Handles its own clicks and receives the presenter's download-URL callbacks, so one instance
 * serves as both the click listener and the presenter callback.
 */
public class SelectVideoPopuWindow extends BasePopupWindow implements View.OnClickListener, QianfanDownPresenter.QianfanDownCallback {
    private static final String TAG = SelectVideoPopuWindow.class.getSimpleName();
    private RelativeLayout ibtn_from_high_camera_layout;
    private RelativeLayout ibtn_from_quick_camera_layout;
    private RelativeLayout ibtn_from_album_layout;
    private RelativeLayout ibtn_from_zhibo_layout;
    private ImageView mCancelIv;
    private RelativeLayout mContainerLl;
    private ImageView back_view;
    private Context context;
    /**
     * Set to the current wall-clock time each time a recorder is launched; in this class it is
     * only written to the log.
     */
    private long mTime;
    private UploadSpHelper spHelper;
    private Activity activity;
    /**
     * Set once by the constructor and read-only afterwards; every launched picker or recorder gets
     * it as "activity_id".
     */
    private int activityId;//活动ID
    private QianfanDownPresenter mPresenter;
    /**
     * Kept as a field so the cancel listener created in installQianfanDialog can close the same
     * dialog it belongs to.
     */
    private Dialog dialog;

    /**
     * These four permissions are checked together before either recorder opens, and the same array
     * is passed to the permission screen, so the two always agree.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PermissionChecker mPermissionsChecker;
    private static final int REQUEST_PERMISION_CODE = 0;

    /**
     * setContentView must run before any getView lookup, and initView depends on those lookups, so
     * this order has to stay. mPermissionsChecker is created last, but it is only read from click
     * handlers, so it always exists by the time it is used.
     */
    public SelectVideoPopuWindow(Context context, Activity activity, int activityId) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.activityId = activityId;
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.activity_upload_shortcut);
        mContainerLl = (RelativeLayout) getView(R.id.ll_select_container);
        back_view = (ImageView) getView(R.id.back_view);
        back_view.setOnClickListener(this);
        spHelper = new UploadSpHelper(this.context);
        initView();
        mPermissionsChecker = new PermissionChecker(context);
    }

    private void initView() {
        // The presenter is created here, before any click, because downQianfanapk calls it without
        // a null check.
        mPresenter = new QianfanDownPresenter(this);
        mPresenter.init();
        ibtn_from_album_layout = (RelativeLayout) getView(R.id.ibtn_from_album_layout);
        ibtn_from_zhibo_layout = (RelativeLayout) getView(R.id.ibtn_from_zhibo_layout);
        mCancelIv = (ImageView) getView(R.id.ibtn_cancel);
        ibtn_from_high_camera_layout = (RelativeLayout) getView(R.id.ibtn_from_high_camera_layout);
        ibtn_from_quick_camera_layout = (RelativeLayout) getView(R.id.ibtn_from_quick_camera_layout);

        ibtn_from_album_layout.setOnClickListener(this);
        ibtn_from_zhibo_layout.setOnClickListener(this);
        mCancelIv.setOnClickListener(this);
        ibtn_from_high_camera_layout.setOnClickListener(this);
        ibtn_from_quick_camera_layout.setOnClickListener(this);
        Log.i(TAG, "---activityId===" + activityId);
        //低版本屏蔽掉快视频的入口
        if (Build.VERSION.SDK_INT < 18) {
            ibtn_from_quick_camera_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Every show path goes through here, so the enter animation plays whether the caller uses this
     * overload or the one-argument one.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        startEnterAnimation();
    }

    public int getActivityId() {
        return activityId;
    }

    /**
     * Anchors at the bottom with no offset, for example (parent, BOTTOM, 0, 0).
     */
    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void startEnterAnimation() {
        LogUtils2.debug(TAG, "Start enter animation");
        mContainerLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_alpha_anim_enter));
        mContainerLl.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_enter_bottom));
    }

    @Override
    public void onClick(View v) {
        // Routes each tap by view id; ids without a case, including the container itself, do
        // nothing.
        switch (v.getId()) {
            //返回按钮
            case R.id.back_view:
                dismiss();
                break;
            //取消按钮
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_from_album_layout:
                // A null user info counts as logged out; the login dialog replaces the action, and
                // the user has to tap again after logging in.
                if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                    userLoginDialog();
                } else {
                    MobclickAgent.onEvent(context, "video_from_album");
                    selectVideo();
                }
                break;
            // Unlike the other entries, this one needs no login; it only checks whether the
            // external package is installed.
            case R.id.ibtn_from_zhibo_layout:
                MobclickAgent.onEvent(context, "live_button");
                boolean qiabnfanExit = isQiabnfanExit(context);
                if (qiabnfanExit) {
                    Log.i(TAG, "is = " + qiabnfanExit);
                    startQianfanHome(context);
                } else {
                    Log.i(TAG, "is = " + qiabnfanExit);
                    installQianfanDialog();//安装千帆提示框
                }

                break;
            case R.id.ibtn_from_high_camera_layout:
                if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                    userLoginDialog();
                } else {
                    //申请运行时权限
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (mPermissionsChecker.hasMissingPermission(PERMISSIONS)) {
                            startPermissionsActivity();
                        } else {
                            MobclickAgent.onEvent(context, "high_camera_button");
                            getVideoFromHighCamera();
                        }
                    } else {
                        // Before API 23 there is no runtime prompt, so a recording probe stands in
                        // for it; if the probe fails, nothing happens and no message is shown.
                        if (AudioUtil.canRecord()) {
                              MobclickAgent.onEvent(context, "high_camera_button");
                            // Only API levels below 18 reach the system camera capture, whose
                            // result goes to the host activity with request code
                            // SAVE_VIDEO_SUCCESS; 18 and up use the in-app high-quality recorder.
                            if (Build.VERSION.SDK_INT < 18) {
                                getVideoFromCamera();
                            } else {
                                getVideoFromHighCamera();
                            }
                        }
                    }
                }

                break;
            case R.id.ibtn_from_quick_camera_layout:
                if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() == null) {
                    userLoginDialog();
                } else {
                    // The analytics event is sent before the permission check, so it is counted
                    // even when the permission screen opens instead.
                    MobclickAgent.onEvent(context, "quick_camera_button");
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (mPermissionsChecker.hasMissingPermission(PERMISSIONS)) {
                            startPermissionsActivity();
                        } else {
                            getVideoFromQuickCamera();
                        }
                    } else {
                        if (AudioUtil.canRecord()) {
                            getVideoFromQuickCamera();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 启动权限检查
     */
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(activity, REQUEST_PERMISION_CODE, PERMISSIONS);
    }


    /**
     * Request codes for startActivityForResult on the host activity; the host must match on these
     * values to tell the results apart.
     */
    public static final int CHOOSE_VIDEO_SUCCESS = 5;
    public static final int SAVE_VIDEO_SUCCESS = 6;

    /*启动相机拍摄视频*/
    private void getVideoFromCamera() {
        mTime = Calendar.getInstance().getTimeInMillis();
        Log.i(TAG, "---时间戳===" + mTime);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality value of 1 asks the system camera for high-quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, SAVE_VIDEO_SUCCESS);
    }

    /*启动快速拍摄*/
    private void getVideoFromQuickCamera() {
        mTime = Calendar.getInstance().getTimeInMillis();
        Log.i(TAG, "---时间戳===" + mTime);
        // Started with plain startActivity, so no result comes back to this popup; the recorder
        // only receives the activity id.
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("activity_id", activityId);
        context.startActivity(intent);
    }

    /*启动高清拍摄*/
    private void getVideoFromHighCamera() {
        mTime = Calendar.getInstance().getTimeInMillis();
        Log.i(TAG, "---时间戳===" + mTime);
        Intent intent = new Intent(context, MediaRecordOldActivity.class);
        intent.putExtra("activity_id", activityId);
        context.startActivity(intent);
    }

    //选择视频
    private void selectVideo() {
        Intent intent = new Intent(context, SelectLocalVideoActivity.class);
        intent.putExtra("activity_id", activityId);
        context.startActivity(intent);
    }

    /**
     * The dialog is local, and both listeners capture it, so each tap closes the same instance.
     * Confirming opens the login screen before the dialog is cancelled.
     */
    private void userLoginDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_login);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        TextView dialog_ok = (TextView) dialog.findViewById(R.id.dialog_ok);
        TextView dialog_cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                dialog.cancel();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Gravity is set on the window after show(), which centres the already-visible dialog.
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 跳转千帆直播首页
     *
     * @param context Context
     */
    public static void startQianfanHome(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.sohu.qianfan");
        if (intent != null) {
            //说明安装了
            MobclickAgent.onEvent(context, "live_open_qianfan");
            Uri uri = Uri.parse(String.format("qfhome://action.cmd?partner=%s","10053"));
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }

    }

    /**
     * 判断千帆是否已安装
     *
     * @param context
     * @return
     */
    private boolean isQiabnfanExit(Context context) {
        boolean is = false;
        try {
            if (context != null) {
                PackageInfo pi = context.getPackageManager().getPackageInfo("com.sohu.qianfan", 0);
                if (pi != null) {
                    is = true;
                } else {
                    is = false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            e.getMessage();
            Log.i(TAG, e.getMessage());
        }
        return is;
    }

    /**
     * Confirming only starts the URL request and leaves the dialog open; only the cancel button
     * closes it.
     */
    private void installQianfanDialog() {
        Button btn_exit;
        Button btn_cancle;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qianfan);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        btn_exit = (Button) dialog.findViewById(R.id.btn_exitId);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "live_button_download_ok");
                downQianfanapk();
            }
        });

        btn_cancle = (Button) dialog.findViewById(R.id.btn_cancleId);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "live_button_download_cancel");
                dialog.cancel();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * The arguments are passed as they are; the answer comes back later through getUrlSuccess or
     * getUrlFail.
     */
    private void downQianfanapk() {
        mPresenter.fetchDownUrl(10053, 6);
    }

    @Override
    public void getUrlSuccess(QianfanDownData qianfanDownData) {
        String url = qianfanDownData.getUpdateurl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    @Override
    public void getUrlFail(String message) {
        Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
    }
}
