/*
 * Records video with the SohuMediaRecorder singleton onto a GLSurfaceView preview, then lets the
 * user play the take, record again, or pass the file on to the editing or publishing screen. The
 * integer recording_flag (0 idle, 1 recording, 2 stopped) decides what the buttons, the surface
 * callback and the lifecycle methods do. An orientation sensor listener picks one of three sets of
 * title bars and cancel buttons; the landscape copies delegate their clicks to the portrait
 * buttons through performClick. Pinch and seekbar callbacks keep a zoom SeekBar in step, and
 * touch-to-focus points are mapped into camera focus-area coordinates. The order is: onCreate
 * configures the recorder and attaches the surface, surfaceCreated sets the output path and starts
 * preview, the start button records, and the stop button saves.
 */
package com.dralatec.bf8.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.bf8.video2.VideoPathProvider;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.view.MovieRecorder;
import com.dralatec.bf8.view.RectOnCamera;
import com.sohu.teamedialive.SohuMediaRecorder;
import com.sohu.teamedialive.TeaMediaCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the camera, surface, pinch/seekbar and focus callbacks itself, so the recorder, the
 * focus overlay and the MovieRecorder report straight back to this screen.
 */
public class MediaRecordActivity extends Activity implements Camera.AutoFocusCallback, SurfaceHolder.Callback,
        MovieRecorder.SeekQuickMessage, RectOnCamera.IAutoFocus, TeaMediaCamera.focusFinishListener {

    private static final String TAG = MediaRecordActivity.class.getSimpleName();
    /**
     * Message code whose only effect is to hide the zoom bar; it is always sent with a 3000 ms
     * delay so the bar lingers after a gesture.
     */
    private static final int MSG_FADE_OUT = 3;
    /**
     * Max of the zoom SeekBar, and the upper clamp that onScale applies to computed progress.
     */
    private static final int MAX_PROGRESS = 100;

    private Button btnStop;
    private Button btnStart;
    /**
     * Three copies of the elapsed-time label, one per control layout; timeRun writes all three so
     * the visible one is always current.
     */
    private TextView tvTime_shu, tvTime_heng_left, tvTime_heng_right;
    private TextView btn_video_save, btn_re_record, btnCancel, btnCancel_left, btnCancel_right;
    private ImageView btn_video_play;
    private ImageView video_thumbnail, narrow_img, enlarge_img;
    private ImageView red_point, red_point_hengping_left_0, red_point_hengping_right_2;
    private ImageView tv_video_videohead, tv_video_flashlight, tv_video_videohead_hengping_left_0, tv_video_videohead_hengping_right_2,
            tv_video_flashlight_hengping_left_0, tv_video_flashlight_hengping_right_2;
    private RelativeLayout control_title, control_title_hengping_left_0, control_title_hengping_right_2, control_seekbar, control_button_view,
            control_button_playview;
    private SeekBar horZoomSeekbar;

    /**
     * Read from the "activity_id" extra (0 if absent) and forwarded unchanged to the edit and
     * publish screens.
     */
    private int activityId;

    private SharedPreferences sp;
    private SensorManager sm;
    private String time = "";
    private String name = "";
    /**
     * Output path chosen once in onCreate and reused for preview, recording, re-recording, the
     * thumbnail, playback, save and deletion.
     */
    private String qlyRecordFilePath;
    private RectOnCamera auto_view;

    private GLSurfaceView mSurfaceView = null;
    private MovieRecorder mRecorder;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Elapsed recording time, advanced only by timeRun and reset to zero on start, stop and
     * cancel.
     */
    private int minute = 0;
    private int second = 0;

    /**
     * Layout index set by the orientation listener: 0 and 2 are the two landscape layouts, 1 the
     * portrait one. It is also passed to the recorder as the recording angle.
     */
    private int mOrientation = 1;// 方向标识

    /**
     * Set to 4 when cancel is pressed before recording and to 5 when cancel or back is pressed
     * during recording; onStop deletes the file only for 5.
     */
    private int flag_cancel;// 标识取消会清除数据

    /**
     * Mirrors the flash toggle so the icons can be flipped; it is reset to false after stop.
     */
    private boolean openLight;
    /**
     * Flipped on every camera switch; while true the flash buttons are hidden. It starts false
     * with camera position 1.
     */
    private boolean isFromVideo;
    /**
     * Set to true once the recorder reports that the audio device was denied; from then on the
     * start button only shows a toast.
     */
    private boolean audio;
    /**
     * Last zoom progress, from either a pinch or the +/- buttons, so that both paths continue from
     * the same value.
     */
    private int newProgress;
    private Handler handler;
    private int videoHead = 0;
    /**
     * Progress at the start of a pinch. onScale measures from this base rather than adding up
     * deltas, so repeated callbacks in one gesture do not compound.
     */
    private int progressOnScaleStart = 0;
    /**
     * Transitions: the start button sets 1, the stop button sets 2, re-record sets 0, and
     * onRestart forces 2 before finishing.
     */
    private int recording_flag = 0; // 0表示未录制，1表示正在录制，2表示录制结束

    @SuppressLint("HandlerLeak")
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FADE_OUT:
                    control_seekbar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 计时Runnable
     */
    private Runnable timeRun = new Runnable() {
        // Increments before it displays, so the immediate post from the start button shows 00:01
        // at once, then re-posts itself every 1000 ms until removeCallbacks. Example: 00:59 gives
        // second 60, which rolls to minute 1, second 0, shown as "01:00".
        public void run() {
            second++;
            if (second == 60) {
                minute++;
                second = 0;
            }
            time = String.format("%02d:%02d", minute, second);
            tvTime_shu.setText(time);
            tvTime_heng_left.setText(time);
            tvTime_heng_right.setText(time);

            handler.postDelayed(timeRun, 1000);

        }
    };

    /**
     * 方向感应
     */
    final SensorEventListener myOrentationListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                float x = 0;
                float y = 0;
                int orientation = MediaRecordActivity.this.getWindowManager().getDefaultDisplay().getRotation();
                switch (orientation) {
                    case Surface.ROTATION_0:
                        x = event.values[2];
                        y = event.values[1];
                        break;

                    // xy交换
                    case Surface.ROTATION_90:
                        x = event.values[1];
                        y = -event.values[2];
                        break;

                    case Surface.ROTATION_180:
                        x = -event.values[2];
                        y = -event.values[1];
                        break;

                    case Surface.ROTATION_270:
                        x = -event.values[1];
                        y = event.values[2];
                        break;

                    default:
                        break;
                }

                // Thresholds of 45 degrees: x > 45 gives layout 0, x < -45 gives 2, and |y| > 45
                // with |x| <= 45 gives 1. Anything in between keeps the previous layout. The x
                // test runs first, so x=60, y=-60 gives 0, and x=30, y=-20 leaves the layout
                // unchanged.
                int newOrientation = mOrientation;
                if (x > 45) {
                    newOrientation = 0;
                } else if (y < -45 && Math.abs(x) <= 45) {
                    newOrientation = 1;
                } else if (x < -45) {
                    newOrientation = 2;
                } else if (y > 45 && Math.abs(x) <= 45) {
                    newOrientation = 1;
                }

                // 方向有变化时才更新界面
                if (mOrientation != newOrientation) {

                    mOrientation = newOrientation;
                    LogUtils2.debug(TAG, "pitch? " + y);
                    LogUtils2.debug(TAG, "roll? " + x);
                    LogUtils2.debug(TAG, "mOrientation? " + mOrientation);

                    switch (mOrientation) {
                        case 0: // 横屏-手机垂直时的方向

                            // After stop (state 2) the title bars stay hidden for every layout,
                            // while the cancel button still follows the orientation.
                            if (recording_flag != 2) {
                                control_title.setVisibility(View.GONE);
                                control_title_hengping_left_0.setVisibility(View.VISIBLE);
                                control_title_hengping_right_2.setVisibility(View.GONE);
                            }

                            btnCancel_left.setVisibility(View.VISIBLE);
                            btnCancel.setVisibility(View.GONE);
                            btnCancel_right.setVisibility(View.GONE);
                            LogUtils2.debug(TAG, "tvTime = xuanzhuan0");
                            break;
                        case 1:// 手机水平时的方向
                            if (recording_flag != 2) {
                                control_title.setVisibility(View.VISIBLE);
                                control_title_hengping_left_0.setVisibility(View.GONE);
                                control_title_hengping_right_2.setVisibility(View.GONE);
                            }

                            btnCancel_left.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.VISIBLE);
                            btnCancel_right.setVisibility(View.GONE);
                            LogUtils2.debug(TAG, "tvTime = xuanzhuan1");
                            break;
                        case 2:// 手机垂直时反方向

                            if (recording_flag != 2) {
                                control_title_hengping_right_2.setVisibility(View.VISIBLE);
                                control_title_hengping_left_0.setVisibility(View.GONE);
                                control_title.setVisibility(View.GONE);
                            }

                            btnCancel_left.setVisibility(View.GONE);
                            btnCancel.setVisibility(View.GONE);
                            btnCancel_right.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LogUtils2.info(TAG, "onAccuracyChanged");
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Filled in only by the save branch, with the edited file's target path.
            String path = null;

            int id = v.getId();
            // 闪光灯
            if (id == R.id.tv_video_flashlight) {
                // All three flash icons are swapped together so each layout shows the same state;
                // the recorder's own flash toggle is called either way.
                if (!openLight) {
                    openLight = true;
                    tv_video_flashlight.setImageBitmap(null);
                    tv_video_flashlight.setImageResource(R.mipmap.camera_flash_open);
                    tv_video_flashlight_hengping_left_0.setImageBitmap(null);
                    tv_video_flashlight_hengping_left_0.setImageResource(R.mipmap.camera_flash_open);
                    tv_video_flashlight_hengping_right_2.setImageBitmap(null);
                    tv_video_flashlight_hengping_right_2.setImageResource(R.mipmap.camera_flash_open);
                } else {
                    openLight = false;
                    tv_video_flashlight.setImageBitmap(null);
                    tv_video_flashlight.setImageResource(R.mipmap.camera_flash_close);
                    tv_video_flashlight_hengping_left_0.setImageBitmap(null);
                    tv_video_flashlight_hengping_left_0.setImageResource(R.mipmap.camera_flash_close);
                    tv_video_flashlight_hengping_right_2.setImageBitmap(null);
                    tv_video_flashlight_hengping_right_2.setImageResource(R.mipmap.camera_flash_close);
                }
                SohuMediaRecorder.getInstance().toggleCameraFlashLight();

            } else if (id == R.id.tv_video_flashlight_hengping_left_0) {
                // Landscape buttons forward to the portrait one so the toggle logic and its state
                // live in one branch.
                tv_video_flashlight.performClick();

            } else if (id == R.id.tv_video_flashlight_hengping_right_2) {
                tv_video_flashlight.performClick();

            } else if (id == R.id.btn_video_stop) {

                // mRecorder is null only after onDestroy, so this skips the recorder calls and
                // timer reset but still switches the UI to review mode.
                if (mRecorder != null) {
                    recording_flag = 2;
                    auto_view.hiddenPic();
                    // Save comes before stop, the same order onStop uses while recording.
                    SohuMediaRecorder.getInstance().save();
                    SohuMediaRecorder.getInstance().stop();

                    minute = 0;
                    second = 0;
                    tvTime_shu.setText("00:00");
                    tvTime_heng_left.setText("00:00");
                    tvTime_heng_right.setText("00:00");
                    handler.removeCallbacks(timeRun);
                }

                control_title_hengping_left_0.setVisibility(View.GONE);
                control_title_hengping_right_2.setVisibility(View.GONE);
                btnStop.setVisibility(View.GONE);
                btnStart.setVisibility(View.VISIBLE);
                control_title.setVisibility(View.GONE);
                btnStart.setEnabled(true);

                control_button_view.setVisibility(View.GONE);
                control_button_playview.setVisibility(View.VISIBLE);

                // In a landscape layout the thumbnail is scaled to 16:9 of the screen width, for
                // example 1080 wide gives 1080 x 607 by integer division; in portrait it fills the
                // screen.
                if (mOrientation != 1) {
                    video_thumbnail.setImageBitmap(getVideoThumbnail(
                            qlyRecordFilePath,
                            BF8Application.screenWidth,
                            BF8Application.screenWidth * 9 / 16,
                            2));
                } else {
                    video_thumbnail.setImageBitmap(getVideoThumbnail(
                            qlyRecordFilePath,
                            BF8Application.screenWidth,
                            BF8Application.screenHeight,
                            2));
                }

                video_thumbnail.setVisibility(View.VISIBLE);
                red_point.setVisibility(View.INVISIBLE);
                red_point_hengping_left_0.setVisibility(View.GONE);
                red_point_hengping_right_2.setVisibility(View.GONE);
                auto_view.setVisibility(View.GONE);
                // The flash icons are reset to off, so a later re-record starts with the closed
                // icon.
                openLight = false;
                tv_video_flashlight.setImageBitmap(null);
                tv_video_flashlight.setImageResource(R.mipmap.camera_flash_close);
                tv_video_flashlight_hengping_left_0.setImageBitmap(null);
                tv_video_flashlight_hengping_left_0.setImageResource(R.mipmap.camera_flash_close);
                tv_video_flashlight_hengping_right_2.setImageBitmap(null);
                tv_video_flashlight_hengping_right_2.setImageResource(R.mipmap.camera_flash_close);

            } else if (id == R.id.btn_video_start) {
                // The audio denial is checked before free space, so a denied device always gets
                // the permission toast.
                if (audio) {
                    Toast.makeText(MediaRecordActivity.this, "录音权限获取失败，请去“设置-权限管理”开启录音权限”",
                            Toast.LENGTH_SHORT).show();
                } else if (!checkSpaceAvalible()) {// 检测手机剩余空间是否不少于50M
                    Toast.makeText(MediaRecordActivity.this, "内存不足”", Toast.LENGTH_SHORT).show();
                } else {// 开始
                    if (mRecorder != null) {
                        recording_flag = 1;
                        minute = 0;
                        second = 0;
                        handler.removeCallbacks(timeRun);
                    }
                    String model = android.os.Build.MODEL;
                    LogUtils2.info(TAG, "model = " + model);
                    // Nexus 5X手机旋转角度不一样
                    if ("Nexus 5X".equals(model)) {
                        LogUtils2.info(TAG, "Nexus 5X equals(model)");
                        SohuMediaRecorder.getInstance().setAngle(mOrientation + 2);
                    } else {
                        LogUtils2.info(TAG, "Nexus 5X !equals(model)");
                        SohuMediaRecorder.getInstance().setAngle(mOrientation);
                    }
                    // Records into the path already given to the recorder for preview.
                    SohuMediaRecorder.getInstance().record(qlyRecordFilePath);
                    red_point.setVisibility(View.VISIBLE);
                    red_point_hengping_left_0.setVisibility(View.VISIBLE);
                    red_point_hengping_right_2.setVisibility(View.VISIBLE);

                    tv_video_flashlight.setVisibility(View.GONE);
                    tv_video_flashlight_hengping_left_0.setVisibility(View.GONE);
                    tv_video_flashlight_hengping_right_2.setVisibility(View.GONE);
                    tv_video_videohead.setVisibility(View.GONE);
                    tv_video_videohead_hengping_left_0.setVisibility(View.GONE);
                    tv_video_videohead_hengping_right_2.setVisibility(View.GONE);

                    btnStop.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.GONE);
                    // post runs timeRun straight away, which moves the counter from the 0:00 set
                    // above to 00:01.
                    handler.post(timeRun);
                    btnStart.setEnabled(false);
                }

            } else if (id == R.id.btn_video_cancel) {

                // A cancel after stop (state 2) leaves flag_cancel as it was, so onStop keeps the
                // saved file.
                if (recording_flag == 0) {
                    flag_cancel = 4;
                } else if (recording_flag == 1) {
                    flag_cancel = 5;
                }

                mSurfaceView = null;

                handler.removeCallbacks(timeRun);
                minute = 0;
                second = 0;

                // The recorder is shut down in onStop rather than here, which lets the back button
                // and leaving the app share the same teardown.
                finish();

            } else if (id == R.id.btn_video_cancel_left_0) {
                btnCancel.performClick();

            } else if (id == R.id.btn_video_cancel_right_2) {
                btnCancel.performClick();

            // 镜头方向
            } else if (id == R.id.tv_video_videohead) {

                // The flash buttons are shown for one camera and hidden for the other, in step
                // with the rotateCamera call below.
                if (isFromVideo) {
                    isFromVideo = false;
                    tv_video_flashlight.setVisibility(View.VISIBLE);
                    tv_video_flashlight_hengping_left_0.setVisibility(View.VISIBLE);
                    tv_video_flashlight_hengping_right_2.setVisibility(View.VISIBLE);
                } else {
                    isFromVideo = true;
                    tv_video_flashlight.setVisibility(View.GONE);
                    tv_video_flashlight_hengping_left_0.setVisibility(View.GONE);
                    tv_video_flashlight_hengping_right_2.setVisibility(View.GONE);
                }
                SohuMediaRecorder.getInstance().rotateCamera();

                // The new camera's maximum number of focus areas decides whether the tap-to-focus
                // circle is shown; 0 or less hides it.
                int zoom_control = SohuMediaRecorder.getInstance().getCameraHandle().getParameters()
                        .getMaxNumFocusAreas();
                if (zoom_control <= 0) {
                    auto_view.setFocusCircleVisible(false);
                } else {
                    auto_view.setFocusCircleVisible(true);
                }

            } else if (id == R.id.tv_video_videohead_hengping_left_0) {
                tv_video_videohead.performClick();

            } else if (id == R.id.tv_video_videohead_hengping_right_2) {
                tv_video_videohead.performClick();

            } else if (id == R.id.btn_video_play) {
                // Hands the recorded file to whichever installed app handles video/mp4 views.
                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                playIntent.setDataAndType(Uri.parse("file:///" + qlyRecordFilePath), "video/mp4");
                startActivity(playIntent);

            } else if (id == R.id.btn_video_save) {

                Intent intent = new Intent(MediaRecordActivity.this, VideoEditActivity.class);
                intent.putExtra("FILE_PATH", qlyRecordFilePath);

                // The click does nothing if the recorded file does not exist.
                if (MediaFiles.fileExists(qlyRecordFilePath)) {
                    //  如果是mp4文件，就启动视频编辑页面
                    if (qlyRecordFilePath.toLowerCase().endsWith(".mp4")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        long time = Long.valueOf(System.currentTimeMillis());
                        String fileName = "qly" + formatter.format(new Date(time)) + "edit.mp4";

                        if (!TextUtils.isEmpty(fileName)) {
                            File file = StorageHelper.getDownloadFile(fileName);
                            if (file != null) {
                                path = file.getAbsolutePath();
                            }
                        }

                        if (!TextUtils.isEmpty(path)) {
                            intent.putExtra("KEY_SAVED_PATH", path);
                        }
                        intent.putExtra("name", getFileName(fileName));
                        intent.putExtra("activity_id", activityId);
                        MediaRecordActivity.this.startActivity(intent);
                        MediaRecordActivity.this.finish();
                    } else { // 如果是其他格式的文件，直接进行发布
                        Toast.makeText(getApplicationContext(), "此视频不支持剪辑，直接发布", Toast.LENGTH_SHORT).show();
                        startPublishVideoActivity(qlyRecordFilePath);
                    }
                }

            } else if (id == R.id.btn_re_record) {
                // Re-record restarts preview into the same path. Devices below API 22 get 854x480
                // at bitrate 700 here, against 1000 in onCreate.
                recording_flag = 0;

                video_thumbnail.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT < 22) {
                    SohuMediaRecorder.getInstance().setVideoWidthHeight(854, 480);
                    SohuMediaRecorder.getInstance().setVideoBitrate(700);
                }
                int orientation = MediaRecordActivity.this.getResources().getConfiguration().orientation;
                SohuMediaRecorder.getInstance().setOutFilePath(qlyRecordFilePath);
                SohuMediaRecorder.getInstance().start();

                control_button_playview.setVisibility(View.GONE);
                control_button_view.setVisibility(View.VISIBLE);
                control_title.setVisibility(View.VISIBLE);
                tv_video_videohead.setVisibility(View.VISIBLE);
                tv_video_videohead_hengping_left_0.setVisibility(View.VISIBLE);
                tv_video_videohead_hengping_right_2.setVisibility(View.VISIBLE);
                tv_video_flashlight.setVisibility(View.VISIBLE);
                tv_video_flashlight_hengping_left_0.setVisibility(View.VISIBLE);
                tv_video_flashlight_hengping_right_2.setVisibility(View.VISIBLE);
                auto_view.setVisibility(View.VISIBLE);

            } else if (id == R.id.enlarge_img) {
                // The +/- buttons move zoom by one step. Reading back getProgress picks up
                // SeekBar's own clamping: at 100, enlarge calls setProgress(101) and newProgress
                // stays 100.
                LogUtils2.debug(TAG, "newProgress = " + newProgress);
                horZoomSeekbar.setProgress(newProgress + 1);
                newProgress = horZoomSeekbar.getProgress();
            } else if (id == R.id.narrow_img) {
                LogUtils2.debug(TAG, "newProgress = " + newProgress);
                horZoomSeekbar.setProgress(newProgress - 1);
                newProgress = horZoomSeekbar.getProgress();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils2.debug(TAG, "onCreate");

        // requestWindowFeature must come before setContentView, or the framework throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sp = getSharedPreferences("SrsPublisher", MODE_PRIVATE);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_media_record);

        if (getIntent() != null) {
            activityId = getIntent().getIntExtra("activity_id", 0);
        }

        // Each instance of the screen gets a new output file path.
        qlyRecordFilePath = VideoPathProvider.newVideoFilePath();
        LogUtils2.info(TAG, "onCreate qlyRecordFilePath ? " + qlyRecordFilePath);

        mSurfaceView = (GLSurfaceView) findViewById(R.id.videoView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // The surface holder gets its callbacks from here; surfaceCreated later starts the
        // recorder preview.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setKeepScreenOn(true);

        auto_view = (RectOnCamera) findViewById(R.id.auto_view);
        auto_view.setIAutoFocus(this);

        control_title = (RelativeLayout) findViewById(R.id.control_title);
        control_title_hengping_left_0 = (RelativeLayout) findViewById(R.id.control_title_hengping_left_0);
        control_title_hengping_right_2 = (RelativeLayout) findViewById(R.id.control_title_hengping_right_2);
        control_button_playview = (RelativeLayout) findViewById(R.id.control_button_playview);
        control_button_view = (RelativeLayout) findViewById(R.id.control_button_view);
        video_thumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        control_seekbar = (RelativeLayout) findViewById(R.id.control_seekbar);
        narrow_img = (ImageView) findViewById(R.id.narrow_img);
        enlarge_img = (ImageView) findViewById(R.id.enlarge_img);
        handler = new Handler();
        tvTime_shu = (TextView) findViewById(R.id.tv_video_time_shuping);
        tvTime_heng_left = (TextView) findViewById(R.id.tv_video_time_hengping_left_0);
        tvTime_heng_right = (TextView) findViewById(R.id.tv_video_time_hengping_right_2);
        btn_video_save = (TextView) findViewById(R.id.btn_video_save);
        btn_re_record = (TextView) findViewById(R.id.btn_re_record);
        btnStop = (Button) findViewById(R.id.btn_video_stop);
        btnStart = (Button) findViewById(R.id.btn_video_start);
        btnCancel = (TextView) findViewById(R.id.btn_video_cancel);
        btnCancel_left = (TextView) findViewById(R.id.btn_video_cancel_left_0);
        btnCancel_right = (TextView) findViewById(R.id.btn_video_cancel_right_2);
        btn_video_play = (ImageView) findViewById(R.id.btn_video_play);
        red_point = (ImageView) findViewById(R.id.red_point);
        red_point_hengping_left_0 = (ImageView) findViewById(R.id.red_point_hengping_left_0);
        red_point_hengping_right_2 = (ImageView) findViewById(R.id.red_point_hengping_right_2);
        tv_video_videohead = (ImageView) findViewById(R.id.tv_video_videohead);
        tv_video_flashlight = (ImageView) findViewById(R.id.tv_video_flashlight);
        tv_video_videohead_hengping_left_0 = (ImageView) findViewById(R.id.tv_video_videohead_hengping_left_0);
        tv_video_flashlight_hengping_left_0 = (ImageView) findViewById(R.id.tv_video_flashlight_hengping_left_0);
        tv_video_videohead_hengping_right_2 = (ImageView) findViewById(R.id.tv_video_videohead_hengping_right_2);
        tv_video_flashlight_hengping_right_2 = (ImageView) findViewById(R.id.tv_video_flashlight_hengping_right_2);
        horZoomSeekbar = (SeekBar) findViewById(R.id.hor_zoom_seekbar);

        // Max is set before surfaceCreated passes the bar to mRecorder.initSeekBar, so the
        // MovieRecorder sees the 0..100 range.
        horZoomSeekbar.setMax(MAX_PROGRESS);

        btnCancel.setOnClickListener(this.listener);
        btnCancel_left.setOnClickListener(this.listener);
        btnCancel_right.setOnClickListener(this.listener);
        btnStart.setOnClickListener(this.listener);
        btnStop.setOnClickListener(this.listener);
        tv_video_videohead.setOnClickListener(this.listener);
        tv_video_flashlight.setOnClickListener(this.listener);
        tv_video_videohead_hengping_left_0.setOnClickListener(this.listener);
        tv_video_videohead_hengping_right_2.setOnClickListener(this.listener);
        tv_video_flashlight_hengping_right_2.setOnClickListener(this.listener);
        tv_video_flashlight_hengping_left_0.setOnClickListener(this.listener);
        btn_video_play.setOnClickListener(this.listener);
        btn_video_save.setOnClickListener(this.listener);
        btn_re_record.setOnClickListener(this.listener);
        narrow_img.setOnClickListener(this.listener);
        enlarge_img.setOnClickListener(this.listener);

        // The sensor is registered here and unregistered in onDestroy; events arrive at UI rate.
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(myOrentationListener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);

        // A non-null mRecorder gates start, stop, tap-to-focus and surface start-up; onDestroy
        // clears it.
        mRecorder = new MovieRecorder();

        mRecorder.setSeekMessage(this);

        // 默认无闪光灯
        isFromVideo = false;
        openLight = false;

        // The recorder is configured before setSurfaceView: camera position 1, with 854x480 at
        // bitrate 1000 below API 22, and bitrate 2000 otherwise. If the surface cannot be
        // attached, a permission toast is shown and the screen closes.
        SohuMediaRecorder.getInstance().setActivity(this);
        SohuMediaRecorder.getInstance().setCameraPosition(1);
        if (Build.VERSION.SDK_INT < 22) {
            SohuMediaRecorder.getInstance().setVideoWidthHeight(854, 480);
            SohuMediaRecorder.getInstance().setVideoBitrate(1000);
        } else {
            SohuMediaRecorder.getInstance().setVideoBitrate(2000);
        }
        try {
            SohuMediaRecorder.getInstance().setSurfaceView(mSurfaceView, this);
            LogUtils2.debug(TAG, "after setSurfaceView");
        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(MediaRecordActivity.this, "调取摄像头异常，请去\"设置-权限管理\"检查权限", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils2.debug(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.debug(TAG, "onDestroy");

        // Stops the orientation updates and any pending timer ticks.
        sm.unregisterListener(myOrentationListener);
        handler.removeCallbacks(timeRun);
        if (mRecorder != null) {
        }
        mRecorder = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils2.debug(TAG, "surfaceCreated");
        // Preview starts only if the take is not finished; in state 2 the stopped take stays on
        // screen. A failure shows a toast but leaves the screen open.
        mSurfaceHolder = holder;

        if (recording_flag != 2 && mRecorder != null) {
            try {
                int orientation = MediaRecordActivity.this.getResources().getConfiguration().orientation;
                SohuMediaRecorder.getInstance().setOutFilePath(qlyRecordFilePath);
                SohuMediaRecorder.getInstance().start();
                mRecorder.initSeekBar(horZoomSeekbar);
            } catch (Exception e) {
                Toast.makeText(MediaRecordActivity.this, "调取摄像头异常", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils2.debug(TAG, "surfaceChanged width ? " + width + " height? " + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils2.debug(TAG, "surfaceDestroyed");
    }


    /**
     * Passes the path, the activity id and MediaFiles' file name for the path to the publish
     * screen, without finishing this one.
     */
    private void startPublishVideoActivity(String filePath) {
        Intent intent = new Intent(MediaRecordActivity.this, PublishVideoActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("activity_id", activityId);
        // 设置文件名
        String fileName = MediaFiles.fileNameOf(filePath);
        intent.putExtra("name", fileName);
        MediaRecordActivity.this.startActivity(intent);
    }

    /**
     * Returns the text between the last '/' and the last '.'. Example: "a/b/clip.mp4" gives
     * "clip". For "a.b/clip" the last dot (1) is before start (4), so the whole tail "clip" is
     * returned. With no slash, start is 0.
     */
    private String getFileName(String pathandname) {
        Log.i(TAG, "---path===" + pathandname);
        int start = pathandname.lastIndexOf("/") + 1;
        int end = pathandname.lastIndexOf(".");
        String fileName = "";
        if (end > start) {
            fileName = pathandname.substring(start, end);
        } else {
            fileName = pathandname.substring(start);
        }
        Log.i(TAG, "---path===b===" + fileName);
        return fileName;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            LogUtils2.info(TAG, "12345");
        } else {
            LogUtils2.info(TAG, "54321");
        }
        auto_view.hiddenPic();
    }

    @Override
    public void onFocus(int x, int y) {
        if (mRecorder != null) {
            Rect mRect = new Rect(x - 100, y - 100, x + 100, y + 100);

            int left = mRect.left * 2000 / mSurfaceView.getWidth() - 1000;
            int top = mRect.top * 2000 / mSurfaceView.getHeight() - 1000;
            int right = mRect.right * 2000 / mSurfaceView.getWidth() - 1000;
            int bottom = mRect.bottom * 2000 / mSurfaceView.getHeight() - 1000;
            Rect focusRect = new Rect(left, top, right, bottom);

            TeaMediaCamera.getInstance().focusOnTouch(focusRect);
        }
    }

    @Override
    public void onScaleBegin() {
        // Records the base that onScale measures from during this gesture.
        progressOnScaleStart = horZoomSeekbar.getProgress();
    }

    @Override
    public void onScale(float scaleFactor) {
        // Spreading adds 30 steps per unit of scale above 1. Pinching uses the reciprocal, so
        // halving and doubling move the same distance. Example: from base 40, 1.5 gives 55 and 0.5
        // gives 40-(2-1)*30 = 10. Results are clamped to 0..MAX_PROGRESS.
        newProgress = progressOnScaleStart;
        if (scaleFactor == 1f) {
            return;
        } else if (scaleFactor > 1f) {
            newProgress = (int) (progressOnScaleStart + (scaleFactor - 1f) * 30);
            if (newProgress > MAX_PROGRESS) {
                newProgress = MAX_PROGRESS;
            }
        } else {
            newProgress = (int) (progressOnScaleStart - (1 / scaleFactor - 1f) * 30);
            if (newProgress < 0) {
                newProgress = 0;
            }
        }

        LogUtils2.debug(TAG, "onScale newProgress ? " + newProgress);
        // The bar is shown during the gesture; onScaleEnd schedules it to hide again.
        control_seekbar.setVisibility(View.VISIBLE);
        horZoomSeekbar.setProgress(newProgress);
    }

    @Override
    public void onScaleEnd() {
        // Earlier pending fade messages are not removed here, so the bar can hide less than 3 s
        // after a second gesture ends.
        handler1.sendEmptyMessageDelayed(MSG_FADE_OUT, 3000);
    }

    // 获取视频文件截图
    private Bitmap getVideoThumbnail(String uri, int width, int height, int kind) {
        Bitmap bitmap = null;

        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(uri, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    /**
     * 聚焦结束
     */
    @Override
    public void OnFocusFinish() {
        // Hides the focus indicator once the camera reports that focusing finished.
        LogUtils2.debug(TAG, "focus finish");
        auto_view.hiddenPic();
    }

    /**
     * 录音权限拒绝，无法获取权限
     */
    @Override
    public void UseAudioDeviceDeny() {
        LogUtils2.debug(TAG, "UseAudioDeviceDeny");
        // This only sets a flag; the start button checks it on its next press.
        audio = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils2.debug(TAG, "onStop()");
        LogUtils2.debug(TAG, "recording_flag() = " + recording_flag);
        if (recording_flag == 0) {
            SohuMediaRecorder.getInstance().stop();
        } else if (recording_flag == 1) {
            SohuMediaRecorder.getInstance().save();
            SohuMediaRecorder.getInstance().stop();

            if (flag_cancel == 5) {
                File file = new File(qlyRecordFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.debug(TAG, "onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils2.debug(TAG, "onRestart()");
        if (recording_flag == 1) {
            recording_flag = 2;
            finish();
        } else if (recording_flag == 0) {
            recording_flag = 2;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; onStop runs later, so the flag set here is seen when
        // the file is deleted.
        super.onBackPressed();
        LogUtils2.debug(TAG, "onBackPressed()");
        if (recording_flag == 1) {
            flag_cancel = 5;
        }
    }

    @Override
    public void postMessage() {
        handler1.sendEmptyMessageDelayed(MSG_FADE_OUT, 3000);
    }

    @Override
    public void removeMessage() {
        handler1.removeMessages(MSG_FADE_OUT);
    }

    /**
     * 内存是否剩余不少于50M
     *
     * @return
     */
    @TargetApi(18)
    public static boolean checkSpaceAvalible() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSizeLong = statFs.getBlockSize();
            statFs.getBlockCount();
            long availableBlocksLong = statFs.getAvailableBlocks();
            if (availableBlocksLong * blockSizeLong < 50 * 1024 * 1024) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
