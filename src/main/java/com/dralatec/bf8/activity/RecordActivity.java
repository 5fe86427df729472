/*
 * Records a sequence of video segments from the device camera and hands them to an export
 * presenter for merging and editing. Camera preview frames arrive in onPreviewFrame, which keeps
 * the latest buffer and requests a render. GlRenderer then draws the camera texture and, depending
 * on mRecordStatus, either starts the encoder or copies the frame into a direct buffer for
 * writeVideoFrame. The status moves from IDLE_RECORD to STARTING_RECORD on the record button, to
 * STARTED_RECORD when the render thread starts the encoder, and to RECORDING in onEncodeStart;
 * stopRecording or resetOnError returns it to IDLE_RECORD. RecordHandler messages on the main
 * thread add finished segments to the presenter, drive a 60 ms progress clock and hide the zoom
 * bars. An orientation sensor listener picks one of three control layouts and the video rotation.
 */
package com.dralatec.bf8.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.dialog.CustomDialog;
import com.dralatec.recorder.encoder.VideoEncoder;
import com.dralatec.recorder.encoder.VideoEncoder2;
import com.dralatec.recorder.encoder.VirtualVideoSegment;
import com.dralatec.bf8.gles.TextureDrawer;
import com.dralatec.bf8.gles.TextureProgram;
import com.dralatec.common.utils.CameraParamUtils;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StoragePaths;
import com.dralatec.bf8.video.VideoQuality;
import com.dralatec.bf8.videoedit.activities.VideoEditActivity;
import com.dralatec.bf8.videoedit.contract.ExportContract;
import com.dralatec.bf8.videoedit.customview.RecordProgressDialog;
import com.dralatec.bf8.videoedit.customview.SpeedSelectView;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.presenter.MergePresenter;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.view.CustomToastUtil;
import com.dralatec.bf8.view.RectOnCamera;
import com.prirotor.scaleview.ScaleUtils;
import com.sohu.videoedit.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the camera focus and preview callbacks, seek-bar zoom, encoder callbacks, the export
 * view, progress-dialog close, speed selection, and the tap-to-focus and pinch interface of
 * RectOnCamera, so all of these events converge on the fields below.
 */
public class RecordActivity extends Activity implements Camera.AutoFocusCallback, Camera.PreviewCallback,
        SeekBar.OnSeekBarChangeListener, VideoEncoder.EncoderCallback, ExportContract.ExportView, RecordProgressDialog.CloseListener, SpeedSelectView.SpeedSelectCallback, RectOnCamera.IAutoFocus {

    private static final String TAG = RecordActivity.class.getSimpleName();

    /**
     * Recording states stored in mRecordStatus. Both the main thread (button, stopRecording,
     * encoder callbacks) and the GL thread (onDrawFrame) read and advance them.
     */
    protected static final int IDLE_RECORD = 1;
    /**
     * Profile from VideoQuality.getCurrentProfile. It supplies the desired preview size, the
     * default bitrate and the upper fps limit used when recording starts.
     */
    private VideoQuality.Profile videoParameter;
    protected static final int STARTING_RECORD = 2;
    protected static final int STARTED_RECORD = 3;
    protected static final int RECORDING = 4;
    private Camera mCamera;
    private ImageView cameraSwitch;
    private ImageView recButton;
    private ImageView flashBtn;
    private View confirmBtn;
    private View cancelBtn;
    private GLSurfaceView glSurfaceView;
    /**
     * Direct buffer handed to the encoder for each frame. It is reused across frames and
     * reallocated only when a frame is larger than its capacity.
     */
    private ByteBuffer yuvBuffer;
    /**
     * Render-thread copy of the latest preview frame. It grows to fit the largest frame seen and
     * is never shrunk.
     */
    private byte[] yuvBytes;
    private ExportContract.ExportPresenter vrPresenter;
    /**
     * Actual preview size read back from the camera after the parameters are applied. It can
     * differ from the profile's desired size.
     */
    private int cameraWidth;
    private int cameraHeight;
    private View redPoint;
    private View speedZoomContainer;
    private View speedZoomLeftContainer;
    private View speedZoomRightContainer;
    private TextView progressTv;
    /**
     * Duration in milliseconds of the segment being recorded, as reported by the encoder. It stays
     * 0 outside RECORDING. It is volatile so reads from other threads see the latest value.
     */
    private volatile long curPTS;
    private Handler handler;
    private GlRenderer glRender;
    /**
     * Frame counter used only to estimate the render frame rate over the first 30 frames.
     */
    private long renderCount;
    /**
     * Estimated frames per second. -1 means no estimate yet, and the profile fps is used instead.
     */
    private int estimateFPS;
    private long startRender;
    private RectOnCamera auto_view;
    private int screenWidth;
    private int screenHeight;
    private View titleContainer;
    /**
     * Preview sizing inputs computed once in onResume, guarded by cameraSizeSet. They are reused
     * by every later openCamera call, including camera switches.
     */
    private int saveCameraUpWidth;
    private int saveCameraDesiredWidth;
    private int saveCameraDesiredHeight;
    private boolean cameraSizeSet;
    private View zoomSeekBarContainer;
    private View zoomSeekBarLeftContainer;
    private View zoomSeekBarRightContainer;
    private SeekBar zoomSeekBar;
    private SeekBar zoomSeekLeftBar;
    private SeekBar zoomSeekRightBar;
    /**
     * Zoom seek-bar progress captured when a pinch begins. onScale offsets from this baseline
     * rather than from the previous callback's value.
     */
    private int progressOnScaleStart;
    private SensorManager sensorManager;
    /**
     * Volatile because onDrawFrame on the GL thread reads it and sets STARTED_RECORD, while the
     * main thread writes the other transitions.
     */
    private volatile int mRecordStatus;
    /**
     * Index into speedRates. It is read when the next recording starts, so it must stay between 0
     * and 4.
     */
    protected int speedSelection = 2;
    /**
     * Value passed to the encoder's setSpeed for each selection index. Here the index and the
     * value are equal.
     */
    private static int[] speedRates = new int[]{
            0, 1, 2, 3, 4
    };
    private SpeedSelectView speedSelectView;
    private SpeedSelectView speedSelectLeftView;
    private SpeedSelectView speedSelectRightView;
    /**
     * Set once preview has started on the current camera, so handleCameraStartPreview does not
     * start it twice. releaseCamera clears it.
     */
    private boolean cameraStarted;
    /**
     * cameraRotation comes from CameraParamUtils for the opened camera. videoRotation is derived
     * from it in onOrientationChange and passed to the encoder.
     */
    private int cameraRotation;
    private int videoRotation;
    protected RecordProgressDialog mProgress;
    private int mCurrentCameraType;
    private Toast toast;
    private VideoEncoder customEncoder;
    private CustomDialog backDialog;
    /**
     * Reference to the last preview buffer from the camera callback, not a copy. onDrawFrame
     * copies it into yuvBytes before use.
     */
    protected byte[] mCameraNV21Byte;

    // 0: landscape, 1: portrait, 2: reverse landscape
    private int mOrientation = 1;

    /**
     * Created in onCreate without an explicit Looper, so it runs on the main thread. This lets the
     * GL thread and the button handlers post work that must touch views or the camera.
     */
    class RecordHandler extends Handler {
        public static final int MSG_START_PREVIEW = 1010;
        static final int MSG_UPDATE_PROGRESS = 2;
        static final int MSG_RECORD_RESULT = 3;
        static final int MSG_CLEAR_DELAYED = 8;
        static final int MSG_RESET_STATE = 9;
        static final int MSG_FLASH_RESET = 10;
        static final int MSG_ZOOM_SHOW = 11;
        static final int MSG_HIDE_ZOOM_BAR = 12;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by GlRenderer.onSurfaceCreated on the GL thread, so the camera's preview
                // texture is attached on the main thread.
                case MSG_START_PREVIEW:
                    SurfaceTexture surfaceTexture = (SurfaceTexture) msg.obj;
                    handleCameraStartPreview(surfaceTexture);
                    break;
                case MSG_UPDATE_PROGRESS:
                    Log.i(TAG, "handleMessage: MSG_UPDATE_RECORD_PROGRESS");
                    updateRecordProgress();
                    break;
                // A null segment means recording stopped before the encoder produced one, which
                // shows the too-short message. Both branches refresh the time display so the total
                // includes any new segment.
                case MSG_RECORD_RESULT:
                    if (msg.obj != null) {
                        VirtualVideoSegment virtualVideoSegment = (VirtualVideoSegment) msg.obj;
                        vrPresenter.addSegment(virtualVideoSegment, virtualVideoSegment.getDuration());
                    } else {
                        Log.i(TAG, "handleMessage: " + msg.arg1 + " " + msg.arg2 );
                        CustomToastUtil.makeShortText(RecordActivity.this.getApplicationContext(), getString(R.string.record_to_short));
                    }
                    updateRecordProgress();
                    break;
                // Sent 3000 ms after a pinch or seek-bar drag ends. Any new pinch or touch removes
                // it first.
                case MSG_HIDE_ZOOM_BAR:
                    zoomSeekBarContainer.setVisibility(View.INVISIBLE);
                    zoomSeekBarLeftContainer.setVisibility(View.INVISIBLE);
                    zoomSeekBarRightContainer.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is made fullscreen, kept awake and set to brightness 0.7. State fields are
        // reset before initView so the first clicks see IDLE_RECORD.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.screenBrightness = 0.7F;
        this.getWindow().setAttributes(lp);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(myOrientationListener, sensorManager
                        .getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_NORMAL);
        videoParameter = VideoQuality.getCurrentProfile();
        // false makes the next onResume compute the preview sizing once.
        cameraSizeSet = false;
        mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
        handler = new RecordHandler();
        mRecordStatus = IDLE_RECORD;
        renderCount = 0;
        estimateFPS = -1;
        startRender = -1;
        curPTS = 0;
        initView();
        // Creates the merge presenter for this view; vrPresenter is whatever is later passed to
        // setPresenter.
        MergePresenter.create(this, getApplicationContext());
    }

    private void initView() {
        // Screen size is needed before any tap-to-focus, because calculateTapArea divides by it.
        initMetrics();
        titleContainer = findViewById(R.id.record_title);
        flashBtn = (ImageView) findViewById(R.id.camera_flash);
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the camera's actual flash mode rather than a cached flag, so the icon
                // follows the real parameter state.
                if (isFlashOpen()) {
                    flashBtn.setImageResource(R.mipmap.camera_flash_close);
                    openFlashlight(false);
                } else {
                    flashBtn.setImageResource(R.mipmap.camera_flash_open);
                    openFlashlight(true);
                }
            }
        });
        progressTv = (TextView) findViewById(R.id.record_time);
        confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging only begins with at least one segment and an existing encoder. The
                // outcome comes back through onResult.
                if (vrPresenter.getSegmentCount() > 0 && customEncoder != null) {
                    customEncoder.retrieveResult(vrPresenter.getPendingSegments());
                }
            }
        });
        redPoint = findViewById(R.id.red_point);
        speedZoomContainer = findViewById(R.id.speed_seek_container);
        zoomSeekBarContainer = findViewById(R.id.zoom_seek_bar_container);
        zoomSeekBarContainer.setVisibility(View.INVISIBLE);
        zoomSeekBar = (SeekBar) findViewById(R.id.zoom_seek_bar);
        if (zoomSeekBar != null) {
            // Zoom bars use 0–100. For example, camera zoom 15 of max 30 gives progress 50, and
            // onProgressChanged maps progress back to a fraction.
            zoomSeekBar.setMax(100);
            zoomSeekBar.setOnSeekBarChangeListener(this);
            // initView runs from onCreate before openCamera, so the camera zoom is synced to
            // zoomSeekBar later, in openCamera.
            if (mCamera != null) {
                int currentZoom = mCamera.getParameters().getZoom();
                int maxZoom = mCamera.getParameters().getMaxZoom();
                if (maxZoom > 0) {
                    zoomSeekBar.setProgress((int) (currentZoom * 1.0f / maxZoom * zoomSeekBar.getMax()));
                }
            }
            progressOnScaleStart = zoomSeekBar.getProgress();
        }
        speedSelectView = (SpeedSelectView) findViewById(R.id.speed_select_view);
        speedSelectView.setSpeedSelectCallback(this);
        speedSelectView.setSpeedSelection(speedSelection);

        speedZoomLeftContainer = findViewById(R.id.speed_seek_left_container);
        zoomSeekBarLeftContainer = findViewById(R.id.zoom_seek_bar_left_container);
        zoomSeekBarLeftContainer.setVisibility(View.INVISIBLE);
        zoomSeekLeftBar = (SeekBar) findViewById(R.id.zoom_seek_bar_left);
        if (zoomSeekLeftBar != null) {
            zoomSeekLeftBar.setMax(100);
            zoomSeekLeftBar.setOnSeekBarChangeListener(this);
            if (mCamera != null) {
                int currentZoom = mCamera.getParameters().getZoom();
                int maxZoom = mCamera.getParameters().getMaxZoom();
                if (maxZoom > 0) {
                    zoomSeekLeftBar.setProgress((int) (currentZoom * 1.0f / maxZoom * zoomSeekLeftBar.getMax()));
                }
            }
            progressOnScaleStart = zoomSeekLeftBar.getProgress();
        }
        speedSelectLeftView = (SpeedSelectView) findViewById(R.id.speed_select_left_view);
        speedSelectLeftView.setSpeedSelectCallback(this);
        speedSelectLeftView.setSpeedSelection(speedSelection);
        // The container is turned 90 degrees about its centre. The visible left edge then equals
        // leftMargin + width/2 − height/2, so this margin places that edge scaleMargin(80) in from
        // the parent. Example: width 400, height 100, margin 80 gives leftMargin −70, and −70 +
        // 200 − 50 = 80.
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) speedZoomLeftContainer.getLayoutParams();
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.leftMargin = (-leftParams.width / 2 + (ScaleUtils.getInstance().scaleMargin(80) + leftParams.height / 2));
        speedZoomLeftContainer.setLayoutParams(leftParams);
        speedZoomLeftContainer.setPivotX(leftParams.width / 2);
        speedZoomLeftContainer.setPivotY(leftParams.height / 2);
        speedZoomLeftContainer.setRotation(90);
        speedZoomLeftContainer.setVisibility(View.GONE);

        speedZoomRightContainer = findViewById(R.id.speed_seek_right_container);
        zoomSeekBarRightContainer = findViewById(R.id.zoom_seek_bar_right_container);
        zoomSeekBarRightContainer.setVisibility(View.INVISIBLE);
        zoomSeekRightBar = (SeekBar) findViewById(R.id.zoom_seek_bar_right);
        if (zoomSeekRightBar != null) {
            zoomSeekRightBar.setMax(100);
            zoomSeekRightBar.setOnSeekBarChangeListener(this);
            if (mCamera != null) {
                int currentZoom = mCamera.getParameters().getZoom();
                int maxZoom = mCamera.getParameters().getMaxZoom();
                if (maxZoom > 0) {
                    zoomSeekRightBar.setProgress((int) (currentZoom * 1.0f / maxZoom * zoomSeekRightBar.getMax()));
                }
            }
            progressOnScaleStart = zoomSeekRightBar.getProgress();
        }
        speedSelectRightView = (SpeedSelectView) findViewById(R.id.speed_select_right_view);
        speedSelectRightView.setSpeedSelectCallback(this);
        speedSelectRightView.setSpeedSelection(speedSelection);
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) speedZoomRightContainer.getLayoutParams();
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Mirror of the left container: turned 270 degrees, with the same margin formula applied
        // from the right edge.
        rightParams.rightMargin = (-rightParams.width / 2 + (ScaleUtils.getInstance().scaleMargin(80) + rightParams.height / 2));
        speedZoomRightContainer.setLayoutParams(rightParams);
        speedZoomRightContainer.setPivotX(rightParams.width / 2);
        speedZoomRightContainer.setPivotY(rightParams.height / 2);
        speedZoomRightContainer.setRotation(270);
        speedZoomRightContainer.setVisibility(View.GONE);
        cancelBtn = findViewById(R.id.btn_video_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        recButton = (ImageView) findViewById(R.id.btn_record);
        recButton.setOnClickListener(new View.OnClickListener() {
            // Debounce for the record button. Clicks within 500 ms of the last accepted click are
            // ignored, and ignored clicks do not move the timestamp.
            long lastClickTime = -1;

            @Override
            public void onClick(View v) {
                if (lastClickTime > 0) {
                    long cur = System.currentTimeMillis();
                    if (cur - lastClickTime < 500) {
                        return;
                    }
                    lastClickTime = cur;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                // Any non-idle state stops. This includes STARTING_RECORD, before the render
                // thread has created or started the encoder.
                switch (mRecordStatus) {
                    case IDLE_RECORD:
                        startRecording();
                        break;
                    case STARTING_RECORD:
                    case STARTED_RECORD:
                    case RECORDING:
                        stopRecording();
                        break;
                }
            }
        });
        cameraSwitch = (ImageView) findViewById(R.id.btn_camera_switch);
        cameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        glSurfaceView = (GLSurfaceView) findViewById(R.id.gl_camera_view);
        // GLES 2 context with RENDERMODE_WHEN_DIRTY, so a frame is drawn only when onPreviewFrame
        // calls requestRender.
        glSurfaceView.setEGLContextClientVersion(2);
        glRender = new GlRenderer();
        glSurfaceView.setRenderer(glRender);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // auto_view delivers tap-to-focus (onFocus) and pinch (onScaleBegin/onScale/onScaleEnd)
        // callbacks through IAutoFocus.
        auto_view = (RectOnCamera) findViewById(R.id.auto_view);
        auto_view.setIAutoFocus(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview sizing is chosen once from the profile. 540P and 720P use the 720P width,
        // 480P_ALT uses the 540P width, and any other profile uses the 480P_ALT width. The result
        // is passed as upWidth to applyPreviewSize.
        if (!cameraSizeSet) {
            saveCameraDesiredWidth = videoParameter.size.width;
            saveCameraDesiredHeight = videoParameter.size.height;
            int upWidth = VideoQuality.PROFILE_480P_ALT.size.width;
            Log.i(TAG, "openCamera: " + videoParameter.toString());
            if (videoParameter.equals(VideoQuality.PROFILE_540P)) {
                upWidth = VideoQuality.PROFILE_720P.size.width;
            } else if(videoParameter.equals(VideoQuality.PROFILE_720P) ){
                upWidth = VideoQuality.PROFILE_720P.size.width;
            } else if (videoParameter.equals( VideoQuality.PROFILE_480P_ALT)) {
                upWidth = VideoQuality.PROFILE_540P.size.width;
            }
            saveCameraUpWidth = upWidth;
            cameraSizeSet = true;
        }
        // The camera opens before the layout and video rotation are computed, because
        // onOrientationChange reads cameraRotation, which openCamera sets.
        openCamera(mCurrentCameraType, saveCameraDesiredWidth, saveCameraDesiredHeight, saveCameraUpWidth);
        onOrientationChange();
        // Resuming the GL view recreates the surface, whose onSurfaceCreated posts
        // MSG_START_PREVIEW for the new texture.
        glSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
        // Stops recording while the encoder and camera still exist, so the last segment is
        // finalized before the camera is released and the GL resources are freed.
        stopRecording();
        releaseCamera();
        glSurfaceView.onPause();
        glRender.releaseResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.debug(TAG, "onDestroy");
        sensorManager.unregisterListener(myOrientationListener);
        // Drops pending progress ticks and zoom-bar hides so none runs after destruction. The
        // draft path is also cleared.
        handler.removeCallbacksAndMessages(null);
        StoragePaths.save(StoragePaths.getDraftPath(), "");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera was opened on the main thread, so this runs there. It only stores the buffer
        // reference; copying happens on the GL thread.
        mCameraNV21Byte = data;
        glSurfaceView.requestRender();
    }

    @Override
    public void setPresenter(ExportContract.ExportPresenter presenter) {
        // A null presenter is ignored, so an existing presenter is kept.
        if (presenter != null) {
            vrPresenter = presenter;
        }
    }

    @Override
    public void notifySuccess(String file) {
        // The draft path is cleared before the checks below, so it is cleared even when the editor
        // is not opened.
        StoragePaths.save(StoragePaths.getDraftPath(), "");
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("FILE_PATH", file);
        String video_name = null;
        String saved_path = null;
        // The editor opens only for an existing file whose name ends in .mp4, ignoring case.
        // Otherwise this returns without finishing.
        if (!FileUtils2.isFileExist(file) || !file.toLowerCase().endsWith(".mp4")) {
            return;
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Long time = Long.valueOf(System.currentTimeMillis());
        // Output name pattern: the prefix qly, a timestamp to the millisecond, then edit.mp4. The
        // editor receives its base name as the name extra.
        video_name = "qly" + sDateFormat.format(new Date(time)) + "edit.mp4";
        if (!TextUtils.isEmpty(video_name)) {
            File file2 = StorageHelper.getDownloadFile(video_name);
            // KEY_SAVED_PATH is added only when StorageHelper resolves a download file for that
            // name.
            if (file2 != null) {
                saved_path = file2.getAbsolutePath();
            }
        }
        if(!TextUtils.isEmpty( saved_path)){
            intent.putExtra( "KEY_SAVED_PATH", saved_path );
        }
        intent.putExtra("name", FileUtils2.getBaseName(video_name));
        int activity_id = getIntent().getIntExtra("activity_id", 0); // the campaign the popup started this recorder for
        intent.putExtra("activity_id", activity_id);
        // The recorder finishes after launching the editor, so back navigation does not return
        // here.
        startActivity( intent );
        finish();
    }

    private void updateGallery(final String fullPathToMp3File) {
        // The media scan runs on a new thread. The completion listener only logs the path and URI.
        new Thread() {
            public void run() {
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{fullPathToMp3File}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned "
                                        + path + ":");
                                Log.i("ExternalStorage",
                                        "-> uri=" + uri);
                            }
                        });
            }
        }.start();
    }

    @Override
    public void showTip(String message) {
        CustomToastUtil.makeShortText(getApplicationContext(), message);
    }

    @Override
    public void notifyError(String error) {
        CustomToastUtil.makeShortText(getApplicationContext(), error);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.i(TAG, "onAutoFocus: " + success);
        auto_view.hiddenPic();
    }

    @Override
    public void onFocus(int x, int y) {
        Log.i(TAG, "onFocus: ");
        if (mCamera != null) {
            Camera.Parameters pars = mCamera.getParameters();
            // Cameras with no focus-area support just hide the indicator.
            if (pars.getMaxNumFocusAreas() <= 0) {
                auto_view.hiddenPic();
                return;
            }
            // Any running autofocus is cancelled first so the new areas apply to a fresh autofocus
            // call.
            mCamera.cancelAutoFocus();
            List<Camera.Area> focusAreas = new ArrayList<>();
            List<Camera.Area> meteringAreas = new ArrayList<>();
            Camera.Size previewSize = pars.getPreviewSize();
            // The focus area is 300 units per side. The metering area is 1.5 times larger, 450
            // units. Both have the maximum weight of 1000.
            Rect focusRect = calculateTapArea(x, y, 1f, previewSize);
            Rect meteringRect = calculateTapArea(x, y, 1.5f, previewSize);

            focusAreas.add(new Camera.Area(focusRect, 1000));
            meteringAreas.add(new Camera.Area(meteringRect, 1000));

            pars.setMeteringAreas(meteringAreas);
            pars.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            pars.setFocusAreas(focusAreas);
            // A rejected parameter set is only logged; autofocus still runs and reports through
            // onAutoFocus.
            try {
                mCamera.setParameters(pars);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mCamera.autoFocus(RecordActivity.this);
        }
    }

    /**
     * Maps a screen tap into the camera's −1000..1000 area space. Example on a 1080×1920 screen: a
     * tap at (540, 960) with coefficient 1 gives areaSize 300 and centres 0, so the Rect is (−150,
     * −150, 150, 150).
     */
    private Rect calculateTapArea(float x, float y, float coefficient, Camera.Size previewSize) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / screenWidth * 2000 - 1000);
        // the preview is rotated, so the screen's y axis maps to the area's horizontal axis
        int left = clamp((int) (y / screenHeight * 2000 - 1000) - areaSize / 2, -1000, 1000);
        // The start coordinates are bounded to −1000..1000; the size is added after bounding.
        int top = clamp(centerX - areaSize / 2, -1000, 1000);
        RectF rectF = new RectF(left, top, left + areaSize, areaSize + top);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }


    /**
     * Bounds x to the range [min, max]. It expects min <= max.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    @Override
    public void onScaleBegin() {
        Log.i(TAG, "onScaleBegin: ");
        // The baseline comes from the main zoom bar. The left and right bars always receive the
        // same progress, so any of the three would give the same value.
        progressOnScaleStart = zoomSeekBar.getProgress();
        handler.removeMessages(RecordHandler.MSG_HIDE_ZOOM_BAR);
        // All three zoom bars are shown; the layout hides the containers that do not fit the
        // current orientation.
        zoomSeekBarContainer.post(new Runnable() {
            @Override
            public void run() {
                zoomSeekBarContainer.setVisibility(View.VISIBLE);
                zoomSeekBarLeftContainer.setVisibility(View.VISIBLE);
                zoomSeekBarRightContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onScale(float scaleFactor) {
        Log.i(TAG, "onScale: ");
        if (scaleFactor != 1.0f) {
            int progress;
            // Zooming in adds (scale − 1) × 30 and zooming out subtracts (1/scale − 1) × 30 from
            // the baseline, bounded to 0..max. Example: baseline 40 gives 55 at scale 1.5 and 10
            // at scale 0.5.
            if (scaleFactor > 1.0f) {
                progress = (int) (progressOnScaleStart + (scaleFactor - 1.0f) * 30);
                if (progress > zoomSeekBar.getMax()) {
                    progress = zoomSeekBar.getMax();
                }
            } else {
                progress = (int) (progressOnScaleStart - (1 / scaleFactor - 1.0f) * 30);
                if (progress < 0) {
                    progress = 0;
                }
            }
            // Changing each bar's progress fires onProgressChanged, which is what actually sets
            // the camera zoom.
            zoomSeekBar.setProgress(progress);
            zoomSeekLeftBar.setProgress(progress);
            zoomSeekRightBar.setProgress(progress);
        }
    }

    @Override
    public void onScaleEnd() {
        Log.i(TAG, "onScaleEnd: ");
        handler.sendEmptyMessageDelayed(RecordHandler.MSG_HIDE_ZOOM_BAR, 3000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mCamera != null && seekBar != null) {
            int maxZoom = seekBar.getMax();
            if (maxZoom > 0) {
                CameraParamUtils.setZoom(mCamera, progress * 1.0f / maxZoom);

            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeMessages(RecordHandler.MSG_HIDE_ZOOM_BAR);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.sendEmptyMessageDelayed(RecordHandler.MSG_HIDE_ZOOM_BAR, 3000);
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            if (isFinishing()) {
                return;
            }
            try {
                if (mProgress == null) {
                    mProgress = new RecordProgressDialog.Builder(this).closeListener(this).build();
                }
                mProgress.setCancelable(false);
                mProgress.setTitle("");
                mProgress.show();
            } catch (Exception e) {
                LogUtils2.error("VideoEditActivity showEditProgress exception");
            }
        } else {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        }
    }

    @Override
    public void notifyProgress(int progress) {
        if (isFinishing()) {
            return;
        }
        try {
            if (!mProgress.isShowing()) {
                mProgress.show();
            }
            mProgress.setProgress(progress, "");
        } catch (Exception e) {
            LogUtils2.error("VideoEditActivity updateProgress exception");
        }
    }

    @Override
    public void onEncodeComplete(VirtualVideoSegment videoSegment, int succ, int failed) {
    }

    @Override
    public void onEncodeStart() {
        Log.i(TAG, "onEncodeStart: mRecordStatus " + mRecordStatus);
        if(mRecordStatus != STARTED_RECORD) {
            resetOnError(false);
        }else{
            mRecordStatus = RECORDING;
        }
    }

    @Override
    public void onSpaceError() {
        LogUtils2.info(TAG, "onSpaceError()");
        if (!isFinishing()) {
            showShortToast( "磁盘空间不足");
            resetOnError(true);
        }
    }

    @Override
    public void onAudioError() {
        LogUtils2.info(TAG, "onAudioError()");
        if (!isFinishing()) {
            showShortToast("没有录音权限，请到设置中开启录音权限");
            resetOnError(true);
        }
    }

    @Override
    public void onMusicError() {
        if (!isFinishing()) {
            showShortToast("音乐文件不存在");
            resetOnError(true);
        }
    }
    @Override
    public void onStopBeforeStarted() {
        LogUtils2.info(TAG, "onStopBeforeStarted()");
        if (!isFinishing()) {
            resetOnError(true);
        }
    }

    @Override
    public void onVideoError(String exception) {
        LogUtils2.info(TAG, "onVideoError() " + curPTS + " exception " + exception);
        if (!isFinishing()) {
            if(curPTS <= 5000) {
                showShortToast( getString(R.string.record_to_short));
            }else{
                showShortToast( "录制异常");
            }
            resetOnError(false);
        }
    }

    @Override
    public void onResult(List<VirtualVideoSegment> succVideos, List<Integer> failedReasons) {
        if (succVideos != null && succVideos.size() > 0) {
            vrPresenter.setSegments(succVideos);
        } else {
            StringBuilder sb = new StringBuilder();
            int size = failedReasons.size();
            for (int i = 0; i < size; i++) {
                sb.append(failedReasons.get(i));
                if (i < size - 1) {
                    sb.append(",");
                } else {
                    sb.append("合成失败");
                }
            }
            CustomToastUtil.makeShortText(getApplicationContext(), sb.toString());
        }
    }

    @Override
    public void onSpeedSelect(int speedSelection) {
        this.speedSelection = speedSelection;
        speedSelectView.setSpeedSelection(this.speedSelection);
        speedSelectLeftView.setSpeedSelection(this.speedSelection);
        speedSelectRightView.setSpeedSelection(this.speedSelection);
    }

    private void resetOnError(boolean reset){
        // Restores the idle controls and stops the progress clock. With reset, the state returns
        // to IDLE_RECORD and the encoder is detached and destroyed, so onDrawFrame creates a new
        // one at the next start. Without reset, the state and encoder are left as they are.
        Log.i(TAG, "resetOnError: s " + reset);
        showForRecording();
        handler.removeMessages(RecordHandler.MSG_UPDATE_PROGRESS);
        handler.removeMessages(RecordHandler.MSG_CLEAR_DELAYED);
        handler.obtainMessage( RecordHandler.MSG_RESET_STATE ).sendToTarget();
        if(reset){
            mRecordStatus = IDLE_RECORD;
            if(customEncoder != null){
                customEncoder.setListener(null);
                customEncoder.destroy();
                customEncoder = null;
            }
        }
    }

    private void showBackDialog() {
        // Confirming releases the SegmentManager, closes any progress dialog, clears the draft
        // path and finishes. Cancelling only closes the dialog.
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.record_confirm_to_give_up));
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SegmentManager.getInstance().release();
                dialog.dismiss();
                if(mProgress != null && mProgress.isShowing()){
                    mProgress.dismiss();
                }
                StoragePaths.save(StoragePaths.getDraftPath(), "");
                finish();
            }
        });
        backDialog = dialogBuilder.create();
        backDialog.show();
    }


    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void handleBack() {
        // When idle, the user is asked to confirm only if segments exist. While recording,
        // recording stops first, which queues the segment result, and then the confirmation is
        // shown.
        if(mRecordStatus == IDLE_RECORD) {
            if (vrPresenter.getSegmentCount() > 0) {
                showBackDialog();
            } else {
                StoragePaths.save(StoragePaths.getDraftPath(), "");
                finish();
            }
        }else{
            stopRecording();
            showBackDialog();
        }
    }

    protected void startRecording() {
        // Sets STARTING_RECORD only. The encoder is created and started on the next onDrawFrame on
        // the GL thread. The progress clock starts now, but curPTS stays 0 until RECORDING.
        Log.i(TAG, "startRecording: ");
        recButton.setImageResource(R.mipmap.button_end);
        mRecordStatus = STARTING_RECORD;
        curPTS = 0;
        redPoint.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(RecordHandler.MSG_UPDATE_PROGRESS);
        flashBtn.setVisibility(View.GONE);
        confirmBtn.setVisibility(View.GONE);
        cameraSwitch.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        // While recording, all speed selectors are hidden. In landscape and reverse landscape, the
        // title width drops to scaleSize(260), with the same centring margin formula as
        // onOrientationChange.
        switch (mOrientation) {
            case 0: {
                speedSelectView.setVisibility(View.INVISIBLE);
                speedSelectLeftView.setVisibility(View.INVISIBLE);
                speedSelectRightView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                progressTv.setPadding(0, 0, 0, 0);
                titleParams.width = ScaleUtils.getInstance().scaleSize(260);
                titleParams.rightMargin = (-titleParams.width / 2 + (ScaleUtils.getInstance().scaleMargin(10) + titleParams.height / 2));
                break;
            }
            case 1:
                speedSelectView.setVisibility(View.INVISIBLE);
                speedSelectLeftView.setVisibility(View.INVISIBLE);
                speedSelectRightView.setVisibility(View.INVISIBLE);
                break;
            case 2: {
                speedSelectView.setVisibility(View.INVISIBLE);
                speedSelectLeftView.setVisibility(View.INVISIBLE);
                speedSelectRightView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                progressTv.setPadding(0, 0, 0, 0);
                titleParams.width = ScaleUtils.getInstance().scaleSize(260);
                titleParams.leftMargin = (-titleParams.width / 2 + (ScaleUtils.getInstance().scaleMargin(10) + titleParams.height / 2));
                break;
            }
        }
    }

    protected void stopRecording() {
        // The idle controls are restored first, whichever branch runs.
        showForRecording();
        if (mRecordStatus == RECORDING) {
            // The state is set to IDLE before stopRecord so the GL thread stops writing frames
            // into an encoder that is finishing.
            mRecordStatus = IDLE_RECORD;
            VirtualVideoSegment segment = customEncoder.stopRecord();
            handler.obtainMessage( RecordHandler.MSG_RECORD_RESULT, 0,0, segment ).sendToTarget();
            handler.removeMessages(RecordHandler.MSG_UPDATE_PROGRESS);
        } else if (mRecordStatus == STARTING_RECORD || mRecordStatus == STARTED_RECORD) {
            // In STARTED_RECORD the encoder is told to stop, but no segment is kept. A null result
            // is posted, which shows the too-short message. In STARTING_RECORD no encoder call is
            // needed.
            if(mRecordStatus == STARTED_RECORD){
                customEncoder.stopRecord();
            }
            mRecordStatus = IDLE_RECORD;
            handler.obtainMessage(RecordHandler.MSG_RECORD_RESULT, 0, 0, null).sendToTarget();
            handler.removeMessages(RecordHandler.MSG_UPDATE_PROGRESS);
        }
    }

    private void showForRecording() {
        recButton.setImageResource(R.mipmap.button_play);
        cameraSwitch.setVisibility(View.VISIBLE);
        // The flash control returns only for the back camera.
        if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
            flashBtn.setVisibility(View.VISIBLE);
        }
        confirmBtn.setVisibility(View.VISIBLE);
        redPoint.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.VISIBLE);
        // One speed selector is visible per orientation, and in landscape the title returns to the
        // full width of scaleSize(548).
        switch (mOrientation) {
            case 0: {
                speedSelectView.setVisibility(View.INVISIBLE);
                speedSelectLeftView.setVisibility(View.VISIBLE);
                speedSelectRightView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                titleParams.width = ScaleUtils.getInstance().scaleSize(548);
                titleParams.rightMargin = (-titleParams.width / 2 + (ScaleUtils.getInstance().scaleMargin(10) + titleParams.height / 2));
                int padding = ScaleUtils.getInstance().scaleSize(30);
                progressTv.setPadding(0, 0, padding, 0);
                break;
            }
            case 1:
                speedSelectView.setVisibility(View.VISIBLE);
                speedSelectLeftView.setVisibility(View.INVISIBLE);
                speedSelectRightView.setVisibility(View.INVISIBLE);
                break;
            case 2: {
                speedSelectView.setVisibility(View.INVISIBLE);
                speedSelectLeftView.setVisibility(View.INVISIBLE);
                speedSelectRightView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
                titleParams.width = ScaleUtils.getInstance().scaleSize(548);
                titleParams.leftMargin = (-titleParams.width / 2 + (ScaleUtils.getInstance().scaleMargin(10) + titleParams.height / 2));
                int padding = ScaleUtils.getInstance().scaleSize(30);
                progressTv.setPadding(0, 0, padding, 0);
                break;
            }
        }
    }



    public void updateRecordProgress() {
        Log.i(TAG, "updateRecordProgress: " + mRecordStatus);
       // While not idle, this reschedules itself every 60 ms. The encoder duration is read only in
       // RECORDING; earlier states show 0 for the current segment.
       if(mRecordStatus != IDLE_RECORD){
           if (customEncoder != null && mRecordStatus == RECORDING) {
               curPTS = customEncoder.getRecordingDuration();
           }else{
               curPTS = 0;
           }
           handler.sendEmptyMessageDelayed(RecordHandler.MSG_UPDATE_PROGRESS, 60);
       }else{
           curPTS = 0;
       }
       updateProgress(curPTS);
    }

    private float updateProgress(long pts) {
        Log.i(TAG, "updateProgress: pts " + pts);
        // Total shown = presenter duration + current segment, in ms, displayed as whole seconds.
        // Example: 12000 + 3500 = 15500, and formatHms(15).
        long progress = vrPresenter.getDuration() + pts;
        progressTv.setText(TimeFormatter.formatHms(progress/1000));
        return progress;
    }

    /**
     * GL-thread renderer. It draws the camera's external texture and feeds the encoder, and its
     * surface texture is reused by openCamera when the surface already exists.
     */
    private class GlRenderer implements GLSurfaceView.Renderer {
        private float[] transformMatrix;
        TextureDrawer textureFilter;
        SurfaceTexture surfaceTexture;
        int textureId;

        int renderState = 0;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.i( TAG, "onSurfaceCreated" );
            // A new external-texture program and SurfaceTexture are made for each surface
            // creation. Preview starts on the main thread via MSG_START_PREVIEW.
            textureFilter = new TextureDrawer(new TextureProgram(getApplicationContext(), TextureProgram.ProgramType.TEXTURE_EXT_SWIRL));
            textureId = textureFilter.createTextureObject();
            surfaceTexture = new SurfaceTexture(textureId);
            transformMatrix = new float[16];
            handler.obtainMessage(RecordHandler.MSG_START_PREVIEW, surfaceTexture).sendToTarget();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.e(TAG, "onSurfaceChanged " + width + " " + height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Nothing is drawn until the first preview frame arrives.
            if (mCameraNV21Byte == null || mCameraNV21Byte.length == 0) {
                return;
            }
            Log.i(TAG, "onDrawFrame: " + mRecordStatus + " " + cameraRotation);
            // Latches the newest camera image into the texture. Errors are only logged, and
            // drawing continues with the previous transform.
            try{
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
            }catch (Exception e){
                e.printStackTrace();
            }
            textureFilter.drawFrame(textureId, transformMatrix);

            if(yuvBytes == null || yuvBytes.length < mCameraNV21Byte.length){
                yuvBytes = new byte[mCameraNV21Byte.length];
            }
            System.arraycopy(mCameraNV21Byte, 0, yuvBytes, 0, mCameraNV21Byte.length);
            renderCount++;
            // estimate the frame rate from the first 30 frames
            if(renderCount == 1) {
                startRender = System.currentTimeMillis();
            }
            else if( renderCount < 31 ) {
                long timeCost = System.currentTimeMillis() - startRender;
                estimateFPS = (int)( renderCount * 1000 / timeCost);
            }
            Log.i(TAG, "onDrawFrame: " + cameraWidth + " " + cameraHeight);
            // First frame after the record button: a new .mp4 path is made in the video directory,
            // and the encoder is created here on the GL thread if needed.
            if (mRecordStatus == STARTING_RECORD) {
                if (customEncoder == null) {
                    customEncoder = VideoEncoder.create();
                    customEncoder.setListener(RecordActivity.this);
                }
                String saveVideoPath = StoragePaths.getVideoDir() + File.separator
                        + FileUtils2.newFileName() + ".mp4";
                int v_w = cameraWidth;
                int v_h = cameraHeight;
                int video_rotation = videoRotation;
                // For 90 or 270 degree rotation, width and height are swapped; for example,
                // 1280×720 becomes 720×1280.
                if(video_rotation == 90 || video_rotation == 270){
                    v_w = cameraHeight;
                    v_h = cameraWidth;
                }
                int bitrate = videoParameter.bitrate;
                int videoFPS = estimateFPS;
                // A positive VideoQuality index overrides the fps. Otherwise the estimate is used
                // unless it is unknown or above the profile fps, in which case the profile fps is
                // used.
                if(VideoQuality.getCurrentIndex() > 0){
                    videoFPS = VideoQuality.getCurrentIndex();
                }else if(videoFPS < 0 || videoFPS > videoParameter.fps){
                    videoFPS = videoParameter.fps;
                }
                // Output widths of 700 or more replace the profile bitrate with a fixed value.
                if(v_w >=700){
                    bitrate = 2097152;
                }
                VideoEncoder2.RecordParams.Builder builder = new VideoEncoder2.RecordParams.Builder(v_w, v_h, videoFPS, bitrate, saveVideoPath);
                builder.setSpeed(speedRates[speedSelection]);
                if(mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    builder.setMirror(false);
                }else {
                    builder.setMirror(false);
                }
                // Rechecked because the main thread may have stopped in the meantime.
                // STARTED_RECORD is set before startRecord so later frames do not start again;
                // onEncodeStart then advances to RECORDING.
                if (mRecordStatus == STARTING_RECORD) {
                    mRecordStatus = STARTED_RECORD;
                    customEncoder.startRecord(builder.build());
                }
            } else if (mRecordStatus == RECORDING) {
                // The frame is copied into the reused direct buffer and rewound, with the limit
                // set to the frame length. The encoder receives the unrotated camera size plus
                // videoRotation.
                if (yuvBuffer == null || yuvBuffer.capacity() < yuvBytes.length) {
                    yuvBuffer = ByteBuffer.allocateDirect(yuvBytes.length);
                }
                yuvBuffer.clear();
                yuvBuffer.put(yuvBytes, 0, yuvBytes.length);
                yuvBuffer.position(0);
                yuvBuffer.limit(yuvBytes.length);
                customEncoder.writeVideoFrame(yuvBuffer, cameraWidth, cameraHeight, videoRotation);
            }
        }

        private void releaseResources( ) {
            // Frees the program and SurfaceTexture. onSurfaceCreated builds new ones when the GL
            // view resumes.
            LogUtils2.info( TAG, "notifyPause");
            renderState = 0;
            if (textureFilter != null) {
                textureFilter.release(false);
                textureFilter = null;
            }

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }

    }

    private void handleCameraStartPreview(SurfaceTexture surfaceTexture) {
        Log.e(TAG, "handleCameraStartPreview");
        // Reached from MSG_START_PREVIEW when a surface is created, or from openCamera when a
        // surface already exists. cameraStarted makes only the first of these start preview.
        if (mCamera == null || cameraStarted) {
            return;
        }
        mCamera.setPreviewCallback(this);
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            // The focus circle is shown only when the camera supports focus areas, matching the
            // check in onFocus.
            if (mCamera.getParameters().getMaxNumFocusAreas() <= 0) {
                auto_view.setFocusCircleVisible(false);
            } else {
                auto_view.setFocusCircleVisible(true);
            }
            mCamera.startPreview();
            // If attaching the texture throws, cameraStarted stays false, so a later call can
            // retry.
            cameraStarted = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onOrientationChange() {
        Log.d(TAG, "onCameraChange");
        // Sets videoRotation and the control layout for the current orientation. Java's % keeps
        // the sign: with cameraRotation 90 and the back camera, landscape gives 180, and reverse
        // landscape gives 0, which becomes 360 below.
        switch (mOrientation) {
            case 0: {
                if(mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    videoRotation = (cameraRotation + 90) % 360;
                }else{
                    videoRotation = (cameraRotation - 90) % 360;
                }
                speedZoomContainer.setVisibility(View.INVISIBLE);
                speedZoomLeftContainer.setVisibility(View.VISIBLE);
                speedZoomRightContainer.setVisibility(View.GONE);
                // The title bar becomes 548×76 scaled and is turned 90 degrees about its centre.
                // Its margin uses the same centring formula as the side speed containers in
                // initView.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = ScaleUtils.getInstance().scaleSize(548);
                params.height = ScaleUtils.getInstance().scaleSize(76);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.rightMargin = (-params.width / 2 + (ScaleUtils.getInstance().scaleMargin(10) + params.height / 2));
                titleContainer.setLayoutParams(params);
                titleContainer.setBackgroundResource(R.drawable.record_title_round_bg);
                titleContainer.setRotation(90);
                cancelBtn.setRotation(90);
                cameraSwitch.setRotation(90);
                break;
            }
            case 1: {
                speedZoomContainer.setVisibility(View.VISIBLE);
                speedZoomLeftContainer.setVisibility(View.GONE);
                speedZoomRightContainer.setVisibility(View.GONE);
                videoRotation = cameraRotation;
                // Portrait puts the speed container above the control buttons and the title back
                // at the top, 88 scaled units high, with no rotation.
                RelativeLayout.LayoutParams speedParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                speedParams.addRule(RelativeLayout.ABOVE, R.id.control_button_view);
                speedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                speedParams.bottomMargin = (ScaleUtils.getInstance().scaleMargin(80));
                speedZoomContainer.setLayoutParams(speedParams);
                speedZoomContainer.setRotation(0);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleParams.height = ScaleUtils.getInstance().scaleSize(88);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleContainer.setLayoutParams(titleParams);
                titleContainer.setBackgroundResource(R.color.base_color_expire_60);
                titleContainer.setRotation(0);
                cancelBtn.setRotation(0);
                cameraSwitch.setRotation(0);
                break;
            }
            case 2: {
                if(mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    videoRotation = (cameraRotation + 90) % 360;
                }else{
                    videoRotation = (cameraRotation - 90) % 360;
                }
                speedZoomContainer.setVisibility(View.INVISIBLE);
                speedZoomLeftContainer.setVisibility(View.GONE);
                speedZoomRightContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = ScaleUtils.getInstance().scaleSize(548);
                params.height = ScaleUtils.getInstance().scaleSize(76);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = (-params.width / 2 + (ScaleUtils.getInstance().scaleMargin(10) + params.height / 2));
                titleContainer.setLayoutParams(params);
                titleContainer.setBackgroundResource(R.drawable.record_title_round_bg);
                titleContainer.setRotation(270);
                cancelBtn.setRotation(270);
                cameraSwitch.setRotation(270);
                break;
            }
        }
        // A result of 0 is stored as 360; negative results, for example −90, are kept as is.
        if(videoRotation == 0){
            videoRotation = 360;
        }
    }

    final SensorEventListener myOrientationListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Orientation is locked while recording or once the presenter has any duration, so
            // later segments keep the layout and rotation of the first.
            if (mRecordStatus != IDLE_RECORD || vrPresenter.getDuration() > 0) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // map the sensor angles to the current display rotation
                float pitch = 0;
                float roll = 0;
                // Remaps the orientation sensor's values so pitch and roll are taken relative to
                // the display's current rotation.
                switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        pitch = event.values[2];
                        roll = event.values[1];
                        break;
                    case Surface.ROTATION_90:
                        pitch = event.values[1];
                        roll = -event.values[2];
                        break;
                    case Surface.ROTATION_180:
                        pitch = -event.values[2];
                        roll = -event.values[1];
                        break;
                    case Surface.ROTATION_270:
                        pitch = -event.values[1];
                        roll = event.values[2];
                        break;
                    default:
                        break;
                }
                int newOrientation = 1;
                // Beyond 45 degrees of pitch, the orientation is landscape (0) or reverse
                // landscape (2). Beyond 45 degrees of roll with small pitch, it is portrait.
                // Anything else keeps the current orientation. For example, pitch 60 gives 0,
                // pitch 10 with roll −70 gives 1, and pitch 20 with roll 10 leaves it unchanged.
                if (pitch > 45) {
                    newOrientation = 0;
                } else if (roll < -45 && Math.abs( pitch ) <= 45) {
                    newOrientation = 1;
                } else if (pitch < -45) {
                    newOrientation = 2;
                } else if (roll > 45 && Math.abs( pitch ) <= 45) {
                    newOrientation = 1;
                } else {
                    newOrientation = mOrientation;
                }
                if (mOrientation != newOrientation) {
                    mOrientation = newOrientation;
                    onOrientationChange();
                }
            }
        }
    };

    private void switchCamera() {
        // The old camera must be released first, because openCamera throws if one is still open.
        // The flash control is hidden for the front camera.
        releaseCamera();
        if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
            flashBtn.setVisibility(View.GONE);
            mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            flashBtn.setVisibility(View.VISIBLE);
            mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        openCamera(mCurrentCameraType, saveCameraDesiredWidth, saveCameraDesiredHeight, saveCameraUpWidth);
        // The flash is turned off and its icon reset on the newly opened camera. The layout is
        // then recomputed, because videoRotation depends on the facing and cameraRotation.
        if (isFlashOpen()) {
            openFlashlight(false);
        }
        flashBtn.setImageResource(R.mipmap.camera_flash_close);
        onOrientationChange();
    }

    private void openCamera(int cameraType, int cameraDesiredW, int cameraDesiredH, int upWidth) {
        LogUtils2.info( TAG, "openCamera " + cameraDesiredW + " " + cameraDesiredH );
        // Callers must release the current camera first; onPause and switchCamera do so.
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        int numCameras = Camera.getNumberOfCameras();
        // The first camera with the requested facing is used. If opening it fails, mCamera stays
        // null and the else branch at the end finishes the activity.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraType) {
                try {
                    mCamera = Camera.open(i);
                    cameraId = i;
                    LogUtils2.info( TAG, "mCamera = Camera.open(i) i ? " + i);
                } catch (Exception ex) {
                    LogUtils2.error( TAG, "mCamera = Camera.open(i); exception");
                }
                mCurrentCameraType = cameraType;
                break;
            }
        }
        if (mCamera != null) {
            cameraRotation = CameraParamUtils.getCameraRotation(this, cameraId, mCamera);
            Log.i(TAG, "openCamera: " + mOrientation + " " + cameraRotation);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFocusModes();
            // Continuous video focus is used when supported; otherwise the default focus mode is
            // kept.
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            CameraParamUtils.applyPreviewSize(parameters, cameraDesiredW, cameraDesiredH, upWidth);
            mCamera.setParameters(parameters);
            openFlashlight(false);
            // The actual preview size is read back because applyPreviewSize may pick a different
            // supported size. This size feeds the encoder.
            Camera.Size actual_size = mCamera.getParameters().getPreviewSize();
            cameraWidth = actual_size.width;
            cameraHeight = actual_size.height;
            // On a camera switch the GL surface already exists and no MSG_START_PREVIEW will come,
            // so preview starts here directly.
            if (glRender.surfaceTexture != null) {
                handleCameraStartPreview(glRender.surfaceTexture);
            }
            // Only the main zoom bar is synced to the camera's zoom here.
            if (zoomSeekBar != null) {
                int currentZoom = mCamera.getParameters().getZoom();
                int maxZoom = mCamera.getParameters().getMaxZoom();
                if (maxZoom > 0) {
                    zoomSeekBar.setProgress((int) (currentZoom * 1.0f / maxZoom * zoomSeekBar.getMax()));
                }
                progressOnScaleStart = zoomSeekBar.getProgress();
            }
        } else {
            Toast.makeText(getApplicationContext(), "没有授予录制权限，请去\"设置-权限管理\"授予权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openFlashlight(boolean show) {
        // Chooses torch or off. Any failure, including having no open camera, is swallowed.
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(show ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            String toastTips = e.getMessage();
        }
    }

    public boolean isFlashOpen() {
        boolean isFlashOpen = false;
        if (mCamera != null) {
            try {
                // Any mode other than off counts as on. A camera without flash returns a null
                // mode, which is caught, so the result is false.
                isFlashOpen = !mCamera.getParameters().getFlashMode()
                        .equals(Camera.Parameters.FLASH_MODE_OFF);
            } catch (Exception e) {
                String toastTips = e.getMessage();
            }
        }
        return isFlashOpen;
    }

    private void initMetrics() {
        Log.i(TAG, "initMetrics: ");
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Full screen size in pixels, used to scale tap coordinates in calculateTapArea.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        Log.i("displayMetrics", displayMetrics.toString());
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is detached before release so no frame arrives for a released camera.
            // cameraStarted is cleared so the next camera's preview can start.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            cameraStarted = false;
        }
    }

    protected void showShortToast(String text) {
        // Cancels the previous toast so rapid messages replace each other instead of queueing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Annotation kept only in source and not available at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceRetainedMarker {
    }
}
