/*
 * Singleton front end that configures and drives a camera-plus-microphone recording and writes the
 * encoded result to a file through TeaMediaMuxer. The setters collect settings in fields. These
 * are turned into a TeaMediaLiveInfo and passed to TeaMediaLive.init, either in setSurfaceView or,
 * if no live instance is held yet, in start. start then opens the muxer at mPath and starts the
 * live pipeline. The pipeline's encoded audio and video frames return through the DataCallBack
 * methods at the bottom and go into the muxer. stop tears the pipeline down and restores the
 * default settings.
 */
package com.sohu.teamedialive;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.sohu.player.SohuMediaPlayer;

import java.net.URLDecoder;
import java.util.Date;

/**
 * Media Recorder
 */
public class SohuMediaRecorder implements TeaMediaLiveInfo.DataCallBack {
    /**
     * Set by the constructor only when the native player library reports support; while false,
     * setSurfaceView, start, stop, rotateCamera and the toggles do nothing.
     */
    private static boolean supportMediaRecorder = false;
    private SurfaceView m_SurfaceView;
    private TeaMediaLive media_live = null;
    private static SohuMediaRecorder mInstance = null;

    private int iFrameInterval = 15;// i frame interval
    private int frameRate = 15;// frame rate
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int video_bitrate = 1000;
    private int audio_bitrate = 50000;
    private int sample_rate = 44100;
    private int channel_nums = 2;
    /**
     * Holds 1 or 2 and is kept in step with the camera by rotateCamera. Init passes cameraPosition
     * - 1 to the 720p check, and setAngle applies its back-camera correction when this is 2.
     */
    private int cameraPosition = 2;
    private boolean isBeautyFilter = false;
    private TeaMediaLiveInfo liveInfo;
    private String mPath;

    /**
     * Result of the last TeaMediaLive.init call made here; cleared by stop.
     */
    boolean initOk = false;
    private static final int DEFAULT_CAMERA_POSITION = 2;//开启后置摄像头
    private static final int DEFAULT_I_FRAME_INTERVAL = 15;//I帧间隔
    private static final int DEFAULT_FRAME_RATE = 15;//帧率
    private static final int DEFAULT_VIDEO_WIDTH = 1280;//视频宽度
    private static final int DEFAULT_VIDEO_HEIGHT = 720;//视频高度
    private static final int DEFAULT_VIDEO_BITRATE = 1000;//视频码率
    private static final int DEFAULT_AUDIO_BITRATE = 50000;//音频码率
    private static final int DEFAULT_SAMPLE_RATE = 44100;//音频采样率
    private static final int DEFAULT_CHANNEL_NUMS = 2;//音频声道数
    private static final String TAG = SohuMediaRecorder.class.getSimpleName();

    /**
     * Loads the native library first so the support check and all later native calls can run.
     */
    private SohuMediaRecorder() {
        //load library
        SohuMediaPlayer.loadSo();
        if (SohuMediaPlayer.isSupportSohuPlayer()) {
            supportMediaRecorder = true;
        }

    }

    /**
     * 设置I帧间隔
     */
    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    /**
     * 设置帧率
     *
     * @param frameRate
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 设置视频宽高
     *
     * @param videoWidth
     * @param videoHeight
     */
    public void setVideoWidthHeight(int videoWidth, int videoHeight) {
        // Shifting right then left by 4 rounds each side down to a multiple of 16, e.g. 1000x563
        // becomes 992x560; inputs from 0 to 15 round to 0 and the call is ignored, keeping the
        // previous size.
        int tempWidth = videoWidth >> 4 << 4;
        int tempHeight = videoHeight >> 4 << 4;

        if(tempWidth == 0 || tempHeight == 0)
            return;

        this.videoWidth = tempWidth;
        this.videoHeight = tempHeight;
    }

    /**
     * 设置视频码率
     *
     * @param video_bitrate
     */
    public void setVideoBitrate(int video_bitrate) {
        // Rates below 200 are ignored and the previous value is kept; the default is 1000.
        if (video_bitrate < 200) {
            return;
        }
        this.video_bitrate = video_bitrate;
    }

    /**
     * 设置音频码率
     *
     * @param audio_bitrate
     */
    public void setAudioBitrate(int audio_bitrate) {
        this.audio_bitrate = audio_bitrate;
    }

    /**
     * 设置是否开启美颜滤镜
     *
     * @param isBeautyFilter true:开，false:关闭
     */
    public void setBeautyFilter(boolean isBeautyFilter) {
        this.isBeautyFilter = isBeautyFilter;
    }

    public void setActivity(Activity topActivity) {
        TeaMediaLive.getInstance().setActivity(topActivity);
    }

    public void setSurfaceView(SurfaceView m_SurfaceView, TeaMediaCamera.focusFinishListener listener) {
        if (supportMediaRecorder) {
            this.m_SurfaceView = m_SurfaceView;
            media_live = TeaMediaLive.getInstance();
            // Milliseconds times 1000 gives a microsecond start time for the session.
            long timeStamp = new Date().getTime() * 1000;
            // A result of 1 selects the 720p setup with the stored width and height; any other
            // result switches to 640x480, overwriting whatever setVideoWidthHeight stored.
            int isSupport = media_live.isSupport720p(cameraPosition - 1);

            if (isSupport == 1) {
                //支持720P
                liveInfo = new TeaMediaLiveInfo(2, cameraPosition, video_bitrate, 24, timeStamp, this.m_SurfaceView, this);
            } else {
                liveInfo = new TeaMediaLiveInfo(1, cameraPosition, video_bitrate, 24, timeStamp, this.m_SurfaceView, this);
                videoWidth = 640;
                videoHeight = 480;
            }

            // Settings are copied into liveInfo here, so setter calls made after this point do not
            // reach the current session.
            liveInfo.setIFrameInterval(iFrameInterval);
            liveInfo.setFrameRate(frameRate);
            liveInfo.setVideoWidth(videoWidth);
            liveInfo.setVideoHeight(videoHeight);

            //默认使用软编码
            liveInfo.setSoftEncode(1);

            //不开启美颜滤镜
            liveInfo.setOpenFilter(false);

            Log.v(TAG, "Model   " + Build.MODEL);

            //特定机型调整编码质量
            if (Build.MODEL.equals("X1 7.0") || Build.MODEL.toUpperCase().equals("MI 4LTE")){
                // Two specific device models get a different encoder quality value.
                liveInfo.setQuality(2);
            }

            Log.e("sohuMediaRecord", "in setSurfaceView width:" + videoWidth + " height:" + videoHeight);

            //初始化
            initOk = media_live.init(liveInfo);

            //聚焦接口监听
            TeaMediaCamera.getInstance().setmFocusListener(listener);
        }
    }

    /**
     * @param mPath 设置输出路径
     */
    public void setOutFilePath(String mPath) {
        // Stored URL-decoded, so percent escapes and '+' become characters; a null or empty path,
        // or a decoding failure, leaves an empty string.
        this.mPath = toURLDecoded(mPath);
    }

    public void rotateCamera() {
        if (supportMediaRecorder && media_live != null) {
            // Tracks the switch locally so the next init and setAngle see the new side; any value
            // other than 1 becomes 1.
            cameraPosition = (cameraPosition == 1 ? 2 : 1);
            media_live.rotateCamera();
        }
    }

    public int getValidCamera() {
        // Also stores the shared live instance, which makes a later start() take its branch that
        // skips building liveInfo and calling init.
        media_live = TeaMediaLive.getInstance();
        return media_live.getValidCamera();
    }

    public int getCameraPosition() {
        // Needs media_live set first by setSurfaceView, start or getValidCamera, otherwise this
        // dereferences null; the same holds for record, getCameraHandle and save.
        return media_live.getCameraPosition();
    }

    //打开关闭摄像头闪光灯
    public void toggleCameraFlashLight() {
        if (supportMediaRecorder && media_live != null) {
            media_live.toggleCameraFlashLight();
        }
    }

    //开启关闭美颜效果
    public void toggleFilterMode() {
        if (supportMediaRecorder && media_live != null) {
            media_live.toggleFilterMode();
        }
    }

    /**
     * 设置镜像模式
     *
     * @param isMirror
     */
    public void setPreviewMirrorMode(boolean isMirror) {
        if (media_live != null) {
            media_live.setPreviewMirrorMode(isMirror);
        }
    }

    public static SohuMediaRecorder getInstance() {
        // Lazily creates the one instance on first call, so the library load and support check run
        // only then.
        if (mInstance == null) {
            mInstance = new SohuMediaRecorder();
        }
        return mInstance;
    }

    public void start() {

        if (supportMediaRecorder) {
            // With no live instance, for example after stop nulled it, the configuration and init
            // from setSurfaceView are repeated here before the muxer is opened.
            if (media_live == null) {
                media_live = TeaMediaLive.getInstance();

                long timeStamp = new Date().getTime() * 1000;
                int isSupport = media_live.isSupport720p(cameraPosition - 1);
                if (isSupport == 1) {
                    //支持720P
                    liveInfo = new TeaMediaLiveInfo(2, cameraPosition, video_bitrate, 24, timeStamp, this.m_SurfaceView, this);
                } else {
                    liveInfo = new TeaMediaLiveInfo(1, cameraPosition, video_bitrate, 24, timeStamp, this.m_SurfaceView, this);
                    videoWidth = 640;
                    videoHeight = 480;
                }

                liveInfo.setIFrameInterval(iFrameInterval);
                liveInfo.setFrameRate(frameRate);
                liveInfo.setVideoWidth(videoWidth);
                liveInfo.setVideoHeight(videoHeight);

                //默认使用软编码
                liveInfo.setSoftEncode(1);

                //不开启美颜滤镜
                liveInfo.setOpenFilter(false);

                //特定机型调整编码质量
                if (Build.MODEL.equals("X1 7.0") || Build.MODEL.toUpperCase().equals("MI 4LTE")){
                    liveInfo.setQuality(2);
                }

                initOk = media_live.init(liveInfo);

                //初始化MediaMux
                TeaMediaMuxer.init(mPath, videoWidth, videoHeight, frameRate, sample_rate, channel_nums);
                media_live.start();
            } else {
                // When setSurfaceView already initialised the pipeline, only the muxer is opened,
                // and it is opened before the pipeline starts so the encoded-data callbacks find
                // it ready.
                TeaMediaMuxer.init(mPath, videoWidth, videoHeight, frameRate, sample_rate, channel_nums);
                media_live.start();
            }
        }
    }

    public void stop() {
        if (supportMediaRecorder) {
            if (media_live != null) {
                // stop precedes uninit, and media_live is nulled so the next start runs the full
                // init path again.
                media_live.stop();
                media_live.uninit();
                initOk = false;
                media_live = null;
            }
            // reset runs even if nothing was started; it restores the encoder settings but leaves
            // cameraPosition, mPath and the surface view as they are.
            reset();
        }
    }

    public int record(String path) {
        return media_live.record(path);
    }

    public void setAngle(int angle) {


        if (angle < 0 || media_live == null)
            return;

        // angle is taken modulo 4; on the back camera (position 2) a remainder of 1 becomes 3. For
        // example, 5 gives 1 and is sent as 3, while on position 1 it stays 1. Negative angles are
        // ignored.
        int adjustAngle = angle % 4;
        if (cameraPosition == 2 && angle % 4 == 1)//后置角度修正
            adjustAngle = 3;

        media_live.live_setAngle(adjustAngle);
    }

    public Camera getCameraHandle() {
        return media_live.getCameraHandle();
    }

    public int save() {
        return media_live.save();
    }

    public void setCameraPosition(int cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void reset() {
        iFrameInterval = DEFAULT_I_FRAME_INTERVAL;
        frameRate = DEFAULT_FRAME_RATE;
        videoWidth = DEFAULT_VIDEO_WIDTH;
        videoHeight = DEFAULT_VIDEO_HEIGHT;
        video_bitrate = DEFAULT_VIDEO_BITRATE;
        audio_bitrate = DEFAULT_AUDIO_BITRATE;
        sample_rate = DEFAULT_SAMPLE_RATE;
        channel_nums = DEFAULT_CHANNEL_NUMS;
        isBeautyFilter = false;
    }

    //url解码
    private String toURLDecoded(String element) {
        // Null or empty input returns an empty string without decoding.
        if (element == null || element.equals(""))
            return "";

        String newStr = "";
        try {
            // Any decoding error is swallowed, and the empty string set above is returned.
            newStr = URLDecoder.decode(new String(element
                    .getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception localException) {

        }
        return newStr;
    }

    @Override
    public void onMessageNotify(long event, long delayTime) {

    }

    @Override
    public void EncodedVideoDataCallBack(byte[] buffer, long length, long pts) {
        // length is narrowed to int for the muxer; video samples keep their pts.
        TeaMediaMuxer.writeSampleVideoData(buffer, (int)length, pts);
    }

    @Override
    public void EncodedAudioDataCallBack(byte[] buffer, long length, long pts) {
        // Audio samples are written without the pts passed in.
        TeaMediaMuxer.writeSampleAudioData(buffer,(int)length);
    }
}
