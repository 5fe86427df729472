/*
 * Records a video with the legacy camera API into a timestamped MP4 under DCIM/Camera, then lets
 * the user play it, re-record it, pass it to VideoEditActivity, or cancel and delete it. The
 * SurfaceHolder callbacks start the preview through MoviehighRecord once the surface exists. One
 * shared click listener drives the flow, and recording_flag moves from 0 (preview) to 1
 * (recording) on start, to 2 (stopped) on stop, and back to 0 on re-record. A Handler-posted
 * runnable advances minute and second once a second while recording, and the stop button reads
 * those same counters to enforce a minimum length. An orientation sensor listener picks one of
 * three control layouts, and pinch callbacks from RectOnCamera move the zoom SeekBar, which a
 * delayed message hides again.
 */
package com.dralatec.bf8.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.R;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.view.MoviehighRecord;
import com.dralatec.bf8.view.RectOnCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives camera autofocus results, surface lifecycle events, seek-bar show/hide requests from
 * the recorder (registered through setSeekMessage), and tap-to-focus and pinch events from
 * RectOnCamera.
 */
public class MediaRecordOldActivity extends Activity implements Camera.AutoFocusCallback, SurfaceHolder.Callback, MoviehighRecord.SeekMessage, RectOnCamera.IAutoFocus {

    private static final String TAG = MediaRecordOldActivity.class.getSimpleName();
    /**
     * Message code handled by handler1. Receiving it hides the zoom bar container control_seekbar.
     */
    private static final int MSG_FADE_OUT = 2;
    /**
     * Upper bound of the zoom SeekBar. onScale clamps its own result to the same value, 100, so
     * both must change together.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Owns the camera and MediaRecorder. It is set to null in onDestroy, so callbacks that can
     * arrive late check for null first.
     */
    private MoviehighRecord mRecorder;

    private SurfaceView mSurfaceView;

    private SurfaceHolder mSurfaceHolder;

    private Handler handler;

    private SensorManager sm;

    private Button btnStart, btnStop;

    private TextView tvTime_shu, btnCancel, btnCancel_left, btnCancel_right, btn_re_record, btn_video_save, tvTime_heng_left, tvTime_heng_right;

    private ImageView tv_video_videohead, tv_video_flashlight, tv_video_videohead_hengping_left_0, tv_video_flashlight_hengping_left_0,
            tv_video_videohead_hengping_right_2, tv_video_flashlight_hengping_right_2,
            btn_video_play, red_point, red_point_hengping_left_0, red_point_hengping_right_2, video_thumbnail, narrow_img, enlarge_img;

    private RelativeLayout control_title, control_title_hengping_left_0, control_title_hengping_right_2,
            control_button_playview, control_button_view, control_seekbar;

    /**
     * Full output path. It is built once in onCreate and reused for every take, so a re-record
     * writes to the same file as the take it replaces.
     */
    private String fileName;

    /**
     * Read from the launching intent, defaulting to 0, and forwarded unchanged to
     * VideoEditActivity on save.
     */
    private int activityId;

    private RectOnCamera auto_view;

    /**
     * Elapsed recording time as advanced by timeRun. Both are reset to 0 on start, stop and
     * cancel.
     */
    private int minute = 0, second = 0;
    private String time = "", name = "";

    /**
     * Layout state chosen by the sensor listener: 0 and 2 select the two hengping title bars and
     * side cancel buttons, and 1 selects the default ones. It is also passed to the recorder when
     * a take starts.
     */
    private int mOrientation = 1;

    /**
     * Camera id handed to mRecorder.recorder. It starts at 0 and is replaced only by the
     * camera-switch case of the click listener.
     */
    private int videoHead = 0;

    /**
     * isFromVideo is true after a successful switch away from the camera chosen by FindBackCamera,
     * and the flash buttons stay hidden while it is true. openLight mirrors the flash toggle and
     * is passed to the recorder when recording starts.
     */
    private boolean isFromVideo, openLight;

    private SeekBar horZoomSeekbar;


    /**
     * progressOnScaleStart is the bar position captured when a pinch begins. Every onScale step is
     * computed from it, not from the previous step, so the zoom follows the total pinch scale
     * instead of accumulating error.
     */
    private int progressOnScaleStart = 0, newProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.debug(TAG, "onCreate");
        // Keeps the display on for the whole activity, so the screen does not time out during a
        // long take.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media_old_record);

        // Launched without an "activity_id" extra, activityId stays 0.
        if (null != getIntent()) {
            activityId = getIntent().getIntExtra("activity_id", 0);
        }

        mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers is the surface type the legacy camera preview path uses. Newer platforms
        // ignore this setting.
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
        horZoomSeekbar.setMax(MAX_PROGRESS);

        btnCancel.setOnClickListener(listener);
        btnCancel_left.setOnClickListener(listener);
        btnCancel_right.setOnClickListener(listener);
        btnStart.setOnClickListener(listener);
        btnStop.setOnClickListener(listener);
        tv_video_videohead.setOnClickListener(listener);
        tv_video_flashlight.setOnClickListener(listener);
        tv_video_videohead_hengping_left_0.setOnClickListener(listener);
        tv_video_videohead_hengping_right_2.setOnClickListener(listener);
        tv_video_flashlight_hengping_right_2.setOnClickListener(listener);
        tv_video_flashlight_hengping_left_0.setOnClickListener(listener);
        btn_video_play.setOnClickListener(listener);
        btn_video_save.setOnClickListener(listener);
        btn_re_record.setOnClickListener(listener);
        narrow_img.setOnClickListener(listener);
        enlarge_img.setOnClickListener(listener);


        // The name combines a fixed prefix with a millisecond timestamp, so two launches within
        // the same millisecond would produce the same path.
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        long nowDateMills = Long.valueOf(System.currentTimeMillis());
        name = "qlyhigh" + sdfTime.format(new Date(nowDateMills)) + ".mp4";
        fileName += name;

        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registration must be matched by the unregisterListener call in onDestroy, or the sensor
        // keeps delivering events to a destroyed activity.
        sm.registerListener(myOrentationListener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);


        mRecorder = new MoviehighRecord();
        mRecorder.setSeekMessage(this);

        // Sets the focus circle early. surfaceCreated and the camera switch set it again once the
        // active camera is known.
        if (mRecorder.supportAutoFocus()) {
            auto_view.setFocusCircleVisible(true);
        } else {
            auto_view.setFocusCircleVisible(false);
        }

        // Both start false, matching the camera and flash state the recorder is first opened with
        // in surfaceCreated.
        isFromVideo = false;
        openLight = false;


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
        // Tear-down order: stop sensor callbacks and the pending timer tick first, so neither
        // touches the views or the recorder after it is released and nulled.
        sm.unregisterListener(myOrentationListener);
        handler.removeCallbacks(timeRun);
        if (null != mRecorder) {
            mRecorder.releaseMediaRecorder();
        }

        mRecorder = null;
    }

    /**
     * The holder has been created
     */
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils2.info(TAG, "surfaceCreated");
        mSurfaceHolder = holder;
        if (recording_flag != 2 && null != mRecorder) {
            try {
                mRecorder.reviewVideo(mSurfaceView, this);

                mRecorder.startPreview();
                // The zoom bar is handed to the recorder only after the preview starts, so the bar
                // is set up from the camera that is now open.
                mRecorder.initSeekBar(horZoomSeekbar);

                if (mRecorder.supportAutoFocus()) {
                    auto_view.setFocusCircleVisible(true);
                } else {
                    auto_view.setFocusCircleVisible(false);
                }
            } catch (Exception e) {
                Toast.makeText(this, "调取摄像头异常，请去\"设置-权限管理\"检查权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * 0 means previewing, 1 recording, 2 a stopped take shown as a thumbnail. surfaceCreated,
     * surfaceDestroyed and the sensor listener all branch on it.
     */
    private int recording_flag = 0;

    /**
     * Size changes are only logged. The preview is not restarted or resized here.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils2.info(TAG, "surfaceChanged width ? " + width + " height? " + height);
    }

    /**
     * The holder has been destroyed
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils2.debug(TAG, "surfaceDestroyed");
        // Sends an interrupted recording through the stop handler, so the timer, views and
        // recorder are reset the same way. Under 2 seconds of recording, that handler only
        // shows a toast.
        if (recording_flag == 1) {
            btnStop.performClick();
        }
    }

    /**
     * 定时器
     */
    private Runnable timeRun = new Runnable() {
        public void run() {
            second++;
            if (second == 60) {
                minute++;
                second = 0;
            }
            // The same text goes to all three time labels, so whichever layout is visible stays
            // current without re-syncing on rotation.
            time = String.format("%02d:%02d", minute, second);
            tvTime_shu.setText(time);
            tvTime_heng_left.setText(time);
            tvTime_heng_right.setText(time);
            handler.postDelayed(timeRun, 1000);
        }
    };


    /**
     * Turns orientation-sensor angles into one of the three mOrientation layouts. Views change
     * only when the layout actually changes.
     */
    final SensorEventListener myOrentationListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                float x = 0, y = 0;
                int newOrientation = 1;
                // Remaps pitch (values[1]) and roll (values[2]) by display rotation, so x and y
                // are measured in the screen's own frame. Example: at ROTATION_90 a roll of 60
                // gives y = -60.
                switch (MediaRecordOldActivity.this.getWindowManager().getDefaultDisplay().getRotation()) {

                    case Surface.ROTATION_0:
                        x = event.values[2];
                        y = event.values[1];
                        break;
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
                }

                // The thresholds are 45 degrees. Angles between the bands fall through to the
                // final else and keep the current layout. Example: x = 30 and y = 20 match no
                // band, so the layout does not flicker near the diagonal.
                if (x > 45) { //右侧朝上
                    newOrientation = 0;
                } else if ((y < -45) && (Math.abs(x) <= 45)) {//底部朝为正方向
                    newOrientation = 1;
                } else if (x < -45) { //左侧朝上
                    newOrientation = 2;
                } else if ((y > 45) && (Math.abs(x) <= 45)) {//上部朝为正方向
                    newOrientation = 1;
                } else {
                    newOrientation = mOrientation;
                }


                if (mOrientation != newOrientation) {
                    mOrientation = newOrientation;
                    switch (mOrientation) {
                        case 0:

                            // After a stop (recording_flag 2) the stop handler has hidden every
                            // title bar, so rotation must not bring one back. Only the cancel
                            // buttons follow the device.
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


                        case 1:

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

                        case 2:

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

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LogUtils2.info(TAG, "onAccuracyChanged");
        }
    };

    /**
     * One listener serves every control. The duplicate buttons in each layout forward to a single
     * main button through performClick, so each action is implemented once.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // Toggles the flash: flips openLight, swaps the icon on all three flash buttons so
                // every layout agrees, and turns the light on or off through the recorder.
                case R.id.tv_video_flashlight:

                    if (!openLight) {

                        openLight = true;

                        // The bitmap is cleared before the resource is set so the old image is
                        // dropped.
                        tv_video_flashlight.setImageBitmap(null);
                        tv_video_flashlight.setImageResource(R.mipmap.camera_flash_open);

                        tv_video_flashlight_hengping_left_0.setImageBitmap(null);
                        tv_video_flashlight_hengping_left_0.setImageResource(R.mipmap.camera_flash_open);

                        tv_video_flashlight_hengping_right_2.setImageBitmap(null);
                        tv_video_flashlight_hengping_right_2.setImageResource(R.mipmap.camera_flash_open);

                        mRecorder.openFlashlight();


                    } else {

                        openLight = false;

                        tv_video_flashlight.setImageBitmap(null);
                        tv_video_flashlight.setImageResource(R.mipmap.camera_flash_close);

                        tv_video_flashlight_hengping_left_0.setImageBitmap(null);
                        tv_video_flashlight_hengping_left_0.setImageResource(R.mipmap.camera_flash_close);

                        tv_video_flashlight_hengping_right_2.setImageBitmap(null);
                        tv_video_flashlight_hengping_right_2.setImageResource(R.mipmap.camera_flash_close);

                        mRecorder.closeFlashlight();

                    }
                    break;

                case R.id.tv_video_flashlight_hengping_left_0:

                    tv_video_flashlight.performClick();

                    break;

                case R.id.tv_video_flashlight_hengping_right_2:

                    tv_video_flashlight.performClick();

                    break;


                case R.id.btn_video_stop:
                    // A stop is accepted only after 2 seconds of recording. Otherwise recording
                    // continues and a toast is shown.
                    if (minute > 0 || second > 1) {

                        if (mRecorder != null) {
                            // Flag 2 is set before the recorder is released, so a surface rebuild
                            // after this point does not restart the preview over the thumbnail.
                            recording_flag = 2;
                            auto_view.hiddenPic();
                            mRecorder.releaseMediaRecorder();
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
                        // For layouts 0 and 2 the thumbnail is scaled to a 16:9 box across the
                        // screen width. Example: a width of 1080 gives 1080 x 607 (1080*9/16 with
                        // integer division). Layout 1 uses the full screen size.
                        if (mOrientation != 1) {
                            video_thumbnail.setImageBitmap(getVideoThumbnail(fileName, BF8Application.screenWidth, BF8Application.screenWidth * 9 / 16, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
                        } else {
                            video_thumbnail.setImageBitmap(getVideoThumbnail(fileName, BF8Application.screenWidth, BF8Application.screenHeight, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
                        }
                        video_thumbnail.setVisibility(View.VISIBLE);


                        red_point.setVisibility(View.INVISIBLE);
                        red_point_hengping_left_0.setVisibility(View.GONE);
                        red_point_hengping_right_2.setVisibility(View.GONE);


                        auto_view.setVisibility(View.GONE);


                        // Stopping turns the flash off and resets every flash icon, so the next
                        // take starts with openLight false.
                        openLight = false;
                        tv_video_flashlight.setImageBitmap(null);
                        tv_video_flashlight.setImageResource(R.mipmap.camera_flash_close);

                        tv_video_flashlight_hengping_left_0.setImageBitmap(null);
                        tv_video_flashlight_hengping_left_0.setImageResource(R.mipmap.camera_flash_close);

                        tv_video_flashlight_hengping_right_2.setImageBitmap(null);
                        tv_video_flashlight_hengping_right_2.setImageResource(R.mipmap.camera_flash_close);

                        mRecorder.closeFlashlight();

                    } else {

                        Toast.makeText(MediaRecordOldActivity.this, "录制时间不少于2秒！", Toast.LENGTH_SHORT).show();

                    }


                    break;
                case R.id.btn_video_start:

                    // Needs at least 100 MB free on external storage. Otherwise only a toast is
                    // shown and the state does not change.
                    if (!MediaRecordOldActivity.checkSpaceAvalible()) {
                        Toast.makeText(MediaRecordOldActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
                    } else {

                        if (mRecorder != null) {
                            recording_flag = 1;
                            minute = 0;
                            second = 0;
                            // Clears any pending tick before the handler.postDelayed below, so only
                            // one timeRun chain runs and the clock never advances twice per second.
                            handler.removeCallbacks(timeRun);
                        }

                        try {
                            // If the recorder cannot start, the activity finishes. The view
                            // changes below still run on the finishing activity.
                            mRecorder.recorder(openLight, videoHead, mOrientation, fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MediaRecordOldActivity.this, "调取摄像头异常，请去\"设置-权限管理\"检查权限", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        red_point.setVisibility(View.VISIBLE);

                        red_point_hengping_left_0.setVisibility(View.VISIBLE);
                        red_point_hengping_right_2.setVisibility(View.VISIBLE);

                        // While recording, the flash and camera-switch buttons are hidden, so
                        // neither can change state mid-take. Re-record makes them visible again.
                        tv_video_flashlight.setVisibility(View.GONE);
                        tv_video_flashlight_hengping_left_0.setVisibility(View.GONE);
                        tv_video_flashlight_hengping_right_2.setVisibility(View.GONE);

                        tv_video_videohead.setVisibility(View.GONE);
                        tv_video_videohead_hengping_left_0.setVisibility(View.GONE);
                        tv_video_videohead_hengping_right_2.setVisibility(View.GONE);

                        btnStop.setVisibility(View.VISIBLE);
                        btnStart.setVisibility(View.GONE);
                        // The first tick comes one second after start, so the label reads 00:01
                        // after a full second has passed.
                        handler.postDelayed(timeRun, 1000);
                        btnStart.setEnabled(false);
                    }
                    break;
                // Cancels from any state: releases the recorder, stops the timer, deletes the file
                // if one was written, and leaves the activity.
                case R.id.btn_video_cancel:
                    mRecorder.releaseMediaRecorder();
                    mSurfaceView = null;
                    handler.removeCallbacks(timeRun);
                    minute = 0;
                    second = 0;
                    File f = new File(fileName);
                    if (f.exists()) f.delete();
                    finish();
                    break;

                case R.id.btn_video_cancel_left_0:
                    btnCancel.performClick();
                    break;

                case R.id.btn_video_cancel_right_2:
                    btnCancel.performClick();
                    break;

                // Switches camera. The target comes from isFromVideo: FindFrontCamera when it is
                // false, FindBackCamera when it is true. Only a successful coverbackHead flips
                // isFromVideo and the flash buttons. A failure shows a permission toast and
                // finishes.
                case R.id.tv_video_videohead:

                    // Resets the flash state on every switch, because the newly opened camera
                    // starts with its light off.
                    openLight = false;

                    if (!isFromVideo) {
                        videoHead = mRecorder.FindFrontCamera();
                    } else {
                        videoHead = mRecorder.FindBackCamera();
                    }


                    if (mRecorder.coverbackHead(videoHead)) {
                        if (isFromVideo) {

                            isFromVideo = false;

                            tv_video_flashlight.setVisibility(View.VISIBLE);
                            tv_video_flashlight_hengping_left_0.setVisibility(View.VISIBLE);
                            tv_video_flashlight_hengping_right_2.setVisibility(View.VISIBLE);

                            tv_video_flashlight.setImageBitmap(null);
                            tv_video_flashlight.setImageResource(R.mipmap.camera_flash_close);

                            tv_video_flashlight_hengping_left_0.setImageBitmap(null);
                            tv_video_flashlight_hengping_left_0.setImageResource(R.mipmap.camera_flash_close);

                            tv_video_flashlight_hengping_right_2.setImageBitmap(null);
                            tv_video_flashlight_hengping_right_2.setImageResource(R.mipmap.camera_flash_close);

                        } else {

                            isFromVideo = true;

                            tv_video_flashlight.setVisibility(View.GONE);
                            tv_video_flashlight_hengping_left_0.setVisibility(View.GONE);
                            tv_video_flashlight_hengping_right_2.setVisibility(View.GONE);
                        }

                        // Focus support is checked again because the new camera may differ from
                        // the previous one.
                        if (mRecorder.supportAutoFocus()) {
                            auto_view.setFocusCircleVisible(true);
                        } else {
                            auto_view.setFocusCircleVisible(false);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "没有授予录制权限，请去\"设置-权限管理\"授予权限", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;

                case R.id.tv_video_videohead_hengping_left_0:

                    tv_video_videohead.performClick();

                    break;

                case R.id.tv_video_videohead_hengping_right_2:

                    tv_video_videohead.performClick();

                    break;


                // The recorder's preview and camera are released before the external player
                // starts. When the user comes back, the surface may be rebuilt, but surfaceCreated
                // skips reopening because recording_flag is 2.
                case R.id.btn_video_play:

                    mRecorder.stopPreview();
                    mRecorder.release();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file:///" + fileName);
                    intent.setDataAndType(uri, "video/mp4");
                    startActivity(intent);

                    break;

                // Hands the take to VideoEditActivity: FILE_PATH is the recorded file,
                // KEY_SAVED_PATH a new output path when StorageHelper returns one, and name the
                // recorded file's base name. This activity then finishes.
                case R.id.btn_video_save:

                    Intent intentEdit = new Intent(MediaRecordOldActivity.this, VideoEditActivity.class);
                    intentEdit.putExtra("FILE_PATH", fileName);

                    String strLoc2 = "";
                    if (!TextUtils.isEmpty(fileName)) {
                        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        long nowDateMills = Long.valueOf(System.currentTimeMillis());
                        String nowTime = sdfTime.format(new Date(nowDateMills));
                        // This local fileName shadows the field only inside this block. Both
                        // putExtra calls that use fileName outside the block read the recorded
                        // path.
                        String fileName = "qly" + nowTime + "edit.mp4";

                        if (!TextUtils.isEmpty(fileName)) {
                            File file = StorageHelper.getDownloadFile(fileName);
                            if (null != file) {
                                strLoc2 = file.getAbsolutePath();
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(strLoc2)) {
                        intentEdit.putExtra("KEY_SAVED_PATH", strLoc2);
                    }
                    // Example: ".../DCIM/Camera/qlyhighXXXX.mp4" becomes "qlyhighXXXX" after
                    // getFileName strips the folder and extension.
                    intentEdit.putExtra("name", getFileName(fileName));
                    intentEdit.putExtra("activity_id", activityId);
                    MediaRecordOldActivity.this.startActivity(intentEdit);
                    finish();

                    break;

                // Returns from a stopped take to live preview on the same surface. recording_flag
                // goes back to 0 and the pre-recording controls are shown again. The next take
                // overwrites fileName.
                case R.id.btn_re_record:

                    if (mRecorder != null) {
                        recording_flag = 0;
                        video_thumbnail.setVisibility(View.GONE);

                        mRecorder.reviewVideo(mSurfaceView, MediaRecordOldActivity.this);
                        mRecorder.startPreview();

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

                    }

                    break;

                case R.id.enlarge_img:
                    LogUtils2.debug(TAG, "newProgress = " + newProgress);
                    // Steps from the bar's current position.
                    // SeekBar keeps the value within 0..MAX_PROGRESS.
                    horZoomSeekbar.setProgress(horZoomSeekbar.getProgress() + 1);

                    break;

                case R.id.narrow_img:
                    LogUtils2.debug(TAG, "newProgress = " + newProgress);
                    // Steps one unit down. SeekBar holds the value at 0 when it is already there.
                    horZoomSeekbar.setProgress(horZoomSeekbar.getProgress() - 1);

                    break;


                default:
                    break;
            }

        }
    };


    /**
     * Returns the last path segment without its extension. Example: "/a/b/clip.mp4" gives "clip".
     * If the last dot falls before the last slash, or there is no dot, the whole last segment is
     * returned. Example: "/a.b/clip" gives "clip". A path without '/' starts at index 0.
     */
    private String getFileName(String path) {
        Log.i(TAG, "---path===" + path);
        int start = path.lastIndexOf("/") + 1;
        int end = path.lastIndexOf(".");
        String b = "";
        if (end > start) {
            b = path.substring(start, end);
        } else {
            b = path.substring(start);
        }
        Log.i(TAG, "---path===b===" + b);
        return b;
    }


    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            LogUtils2.debug(TAG, "12345");
        } else {
            LogUtils2.debug(TAG, "54321");
        }
        auto_view.hiddenPic();
    }

    @Override
    public void onFocus(int x, int y) {
        if (mRecorder != null) {
            mRecorder.focusArea(x, y);
        }

    }

    @Override
    public void onScaleBegin() {

        progressOnScaleStart = horZoomSeekbar.getProgress();

    }

    @Override
    public void onScale(float scaleFactor) {

        newProgress = progressOnScaleStart;

        if (scaleFactor == 1.0F) {
            return;
        } else if (scaleFactor > 1.0F) {

            newProgress = (int) (progressOnScaleStart + (scaleFactor - 1.0F) * 30);
            if (newProgress > 100) {
                newProgress = 100;
            }
        } else {

            newProgress = (int) (progressOnScaleStart - (1.0F / scaleFactor - 1.0F) * 30);
            if (newProgress < 0) {
                newProgress = 0;
            }
        }

        LogUtils2.debug(TAG, "onScale newProgress ? " + newProgress);

        // The bar is shown on every pinch step. onScaleEnd queues its hiding.
        control_seekbar.setVisibility(View.VISIBLE);
        horZoomSeekbar.setProgress(newProgress);


    }

    @Override
    public void onScaleEnd() {

        // Queues a hide of the zoom bar 3 s after the pinch ends. A removeMessage call before then
        // cancels it.
        handler1.sendEmptyMessageDelayed(MSG_FADE_OUT, 3000);

    }

    /**
     * Processes messages on the thread it was created on, the UI thread, so handleMessage can
     * touch views directly.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FADE_OUT:
                    control_seekbar.setVisibility(View.GONE);

                    break;
            }
        }
    };

    /**
     * Grabs a frame from the finished file and center-crops it to width x height.
     * OPTIONS_RECYCLE_INPUT frees the full-size frame after cropping. If no frame can be read,
     * extractThumbnail receives null and returns null, and the ImageView ends up empty.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    public void postMessage() {
        handler1.sendEmptyMessageDelayed(MSG_FADE_OUT, 3000);
    }

    @Override
    public void removeMessage() {
        handler1.removeMessages(MSG_FADE_OUT);
    }

    @TargetApi(18)
    public static boolean checkSpaceAvalible() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File storageDir = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(storageDir.getPath());
        long blockSize = statFs.getBlockSize();
        statFs.getBlockCount();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize >= 100 * 1024 * 1024;
    }
}
