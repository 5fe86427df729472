/*
 * Singleton that wraps the native live pipeline and forwards camera controls to TeaMediaCamera.
 * Calls must come in order. init stores the settings, creates a fresh TeaMediaThread and runs the
 * native init. start starts that thread and the native pipeline. record and save switch the audio,
 * camera and native side into and out of recording. stop and uninit undo start and init. isInitOK
 * makes a repeated init fail and makes uninit do nothing when init did not succeed, and isStartOK
 * does the same for stop after a failed start.
 */
package com.sohu.teamedialive;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TeaMediaLive {
    private static final String TAG = "TeaMediaLive";
    private TeaMediaLiveInfo info = null;
    private TeaMediaThread mThread = null;
    private static TeaMediaLive instance = null;
    private boolean isStartOK = false;
    private boolean isInitOK = false;
    private TeaMediaLiveEncode vEncode = null;
    private String deviceModel = null;//设备型号
    /**
     * A successful start schedules the periodic encoder restart only while this is true.
     */
    private boolean isRestartVideoCodecTimer = false;//是否开始重启视频编码器定时器
    private static final int RestartTimerMS = 10000;
    private Activity mActivity = null;
    private Timer mRestartVideoCodecTimer = null;
    private RestartVideoCodecTimerTask mRestartVideoCodecTimerTask = null;

    /**
     * singleton when every create.
     *
     * @return
     */
    public static synchronized TeaMediaLive getInstance() {
        if (instance == null) {
            instance = new TeaMediaLive();
        }
        return instance;
    }

    public void setVideoEncode(TeaMediaLiveEncode encode) {
        vEncode = encode;
    }

    public boolean getIsStartOK() {
        return this.isStartOK;
    }

    public boolean getAsyncEncode() {
        // Always true, so start always runs the media thread and audio chunks are always queued to
        // it.
        return true;
    }

    public TeaMediaThread getMediaThread() {
        return this.mThread;
    }

    public TeaMediaLiveInfo getLiveInfo() {
        return this.info;
    }

    public void setActivity(Activity topActivity) {
        mActivity = topActivity;
        TeaMediaCamera.getInstance().setActivity(topActivity);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void rotateCamera() {
        TeaMediaCamera.getInstance().rotateCamera();
    }

    public int getValidCamera() {
        return TeaMediaCamera.getInstance().getValidCamera();
    }

    public int getCameraPosition() {
        return TeaMediaCamera.getInstance().getCameraPosition();
    }

    public int isSupport720p(int cameraPosition) {
        return TeaMediaCamera.getInstance().isSupport720p(cameraPosition);
    }

    //打开关闭闪光灯
    public void toggleCameraFlashLight() {
        TeaMediaCamera.getInstance().toggleCameraFlashLight();
    }

    //开启关闭美颜效果
    public void toggleFilterMode() {
        TeaMediaCamera.getInstance().toggleFilterMode();
    }

    //设置预览镜像
    public void setPreviewMirrorMode(boolean isMirror) {
        TeaMediaCamera.getInstance().setMirrorMode(isMirror);
    }

    /**
     * Init the live.
     *
     * @param info
     * @return true if ok.
     */
    public boolean init(TeaMediaLiveInfo info) {
        Log.e(TAG, "call init");

        // A second init without uninit returns false and leaves the existing session unchanged.
        if (isInitOK) {
            Log.e(TAG, "call init failed, already init");
            return false;
        }

        this.info = info;
        // Fix for when not start/stop pairly
        if (mThread != null) {
            // A thread left from an earlier init is stopped before it is replaced.
            mThread.stopSend();
            mThread = null;
        }
        mThread = new TeaMediaThread();
        deviceModel = Build.MODEL;

        //设备型号适配-软编码
        if (deviceModel.equals("8692-A00")) {//8692系列的软编码
            // One device model is forced to software encoding, overriding the caller's choice.
            info.setSoftEncode(1);
        }

        //是否显示美颜效果
        TeaMediaCamera.getInstance().setShowBeautyFace(info.isOpenFilter);

        //是否镜像
        TeaMediaCamera.getInstance().setDefaultMirrorMode(info.isMirrorMode);

        //是否采用自有美颜
        TeaMediaCamera.getInstance().setUseOurBeauty(info.isUseSTBeauty ? false : true);

        Log.e(TAG, "live_init start");
        // The native init returns 0 on success; any other value leaves isInitOK false, so uninit
        // will skip the native call.
        long initRst = live_init(info);
        Log.e(TAG, "live_init end, initRst:" + initRst);
        if (initRst == 0) {
            isInitOK = true;
        } else {
            return false;
        }

        return true;
    }

    public long start() {
        Log.e(TAG, "call start");
        // Starts the thread created by init, so init must be called before start.
        if (instance.getAsyncEncode()) {
            if (instance.mThread != null) {
                instance.mThread.start();
            }
        }

        long ret = live_start();
        if (ret == 0) {
            isStartOK = true;
            // The restart timer runs only after a successful native start.
            if (isRestartVideoCodecTimer) {
                startRestartVideoCodecTimer();
            }
        }
        return ret;
    }

    public void stop() {
        Log.e(TAG, "call stop");
        if (isStartOK) {
            isStartOK = false;
            // The media thread stops sending before the timer and the native pipeline are stopped.
            mThread.stopSend();
            stopRestartVideoCodecTimer();
            live_stop();
        }
    }

    public int record(String videoOutputPath) {
        Log.e(TAG, "call record");

        //录制音频
        TeaMediaAudioRecord.getInstance().startRecord();

        //录制视频
        TeaMediaCamera.getInstance().setRecord();
        // Audio monitoring and camera recording are switched on before the native record call,
        // whose result is returned.
        return live_record(videoOutputPath);
    }

    public Camera getCameraHandle() {
        return TeaMediaCamera.getInstance().getCamera();
    }

    public int save() {
        Log.e(TAG, "call save");

        TeaMediaCamera.getInstance().setSave();

        return live_save();
    }

    public void uninit() {
        Log.e(TAG, "call uninit");
        if (isInitOK) {
            isInitOK = false;
            live_uninit();
        }
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    private boolean isStartRestartVideoCodecTimer() {
        deviceModel = Build.MODEL;
        Log.e(TAG, "deviceModel:" + deviceModel);

        // Refreshes deviceModel and always returns false.
        return false;
    }

    //开启重新启动编码器定时器
    private void startRestartVideoCodecTimer() {
        mRestartVideoCodecTimer = new Timer();
        mRestartVideoCodecTimerTask = new RestartVideoCodecTimerTask();
        // First run is immediate, then one run every RestartTimerMS, 10000 ms.
        mRestartVideoCodecTimer.schedule(mRestartVideoCodecTimerTask, 0, RestartTimerMS);
    }

    //停止重新启动编码器定时器
    private void stopRestartVideoCodecTimer() {
        // Cancelling the task ends further runs; purge drops it from the timer's queue.
        if (mRestartVideoCodecTimerTask != null) {
            mRestartVideoCodecTimerTask.cancel();
            mRestartVideoCodecTimerTask = null;
        }
        if (mRestartVideoCodecTimer != null) {
            mRestartVideoCodecTimer.purge();
            mRestartVideoCodecTimer = null;
        }
    }

    private native long live_init(TeaMediaLiveInfo info);

    private native long live_start();

    private native void live_stop();

    private native int live_record(String videoOutputPath);

    private native int live_save();

    private native void live_uninit();

    public native void live_detach_publish_thread();

    public native void live_setAngle(int angle);

    //定时重启视频编码器
    class RestartVideoCodecTimerTask extends TimerTask {
        public void run() {
            Log.e(TAG, "RestartVideoCodecTimerTask run");
            // Needs setVideoEncode to have been called, otherwise vEncode is null.
            vEncode.restart();
        }
    }
}
