/*
 * Holds the settings for one live push stream: a preview size code, a camera position code, video
 * and audio bitrates, a timestamp base, the preview SurfaceView and a callback that receives
 * encoded frames and messages. The constructor takes the core values, and the rest are set later
 * through setters or by writing the public fields directly.
 */
package com.sohu.teamedialive;

import android.view.SurfaceView;

//直播推流相关信息
public class TeaMediaLiveInfo
{
    /**
     * Preview size codes are plain int tags kept in preview_type; neither the constructor nor
     * setPreview_type checks that a value is one of them.
     */
    public static final int PREVIEW_TYPE_640x480 = 1;
    public static final int PREVIEW_TYPE_1280x720 = 2;
    public static final int PREVIEW_TYPE_1280x960 = 3;
    public static final int PREVIEW_TYPE_720x480 = 4;
    public static final int PREVIEW_TYPE_960x640 = 5;
    public static final int PREVIEW_TYPE_1920x1080 = 6;

    /**
     * Camera position codes kept in cam_pos, likewise stored without any check.
     */
    public static final int CAM_POS_BACK = 1;
    public static final int CAM_POS_FRONT = 2;

    private int preview_type;
    private int cam_pos;
    private int video_bitrate;
    private int audio_bitrate;
    private DataCallBack callback;
    private int iFrameInterval;

    public int frameRate;
    public int videoWidth;
    public int videoHeight;
    public int quality;
    public boolean isMirrorMode;
    public boolean isUseSTBeauty = false;
    private long basetime;  //视频时间戳基准值
    public int oritation;
    public int softEncode;
    public boolean isOpenFilter;
    
    private SurfaceView view;
    
    /**
     * Stores each argument as given, with no range or null checks. iFrameInterval, frameRate,
     * videoWidth, videoHeight, quality, softEncode and the flags keep their Java defaults (0 or
     * false) until set, except isUseSTBeauty, which is explicitly false.
     */
    public TeaMediaLiveInfo(int preview_type, int cam_pos, int video_bitrate, int audio_bitrate,long basetime,SurfaceView view,
            DataCallBack callback)
    {
        super();
        this.preview_type = preview_type;
        this.cam_pos = cam_pos;
        this.callback = callback;
        this.video_bitrate = video_bitrate;
        this.audio_bitrate = audio_bitrate;
        this.view=view;
       this.basetime=basetime;
    }

    public int getPreview_type()
    {
        return preview_type;
    }

    public void setPreview_type(int preview_type)
    {
        this.preview_type = preview_type;
    }

    public int getCam_pos()
    {
        return cam_pos;
    }

    public void setCam_pos(int cam_pos)
    {
        this.cam_pos = cam_pos;
    }

    public DataCallBack getCallback()
    {
        return callback;
    }

    public void setCallback(DataCallBack callback)
    {
        this.callback = callback;
    }

    public void setIFrameInterval(int iFrameInterval)
    {
        this.iFrameInterval = iFrameInterval;
    }

    public void setFrameRate(int frameRate)
    {
        this.frameRate = frameRate;
    }


    /**
     * Receiver for encoded output and status messages. Each frame callback passes the data length
     * as a separate long alongside the array, together with a timestamp.
     */
    public interface DataCallBack
    {
        //@testAddr 编码后的视频帧数据
        //@testLenth 编码后的视频帧数据的长度
        // @testPts  时间戳
        public void EncodedVideoDataCallBack(byte testAddr[], long testLenth, long testPts);

        //@testAddr 编码后的音频帧数据
        //@testLenth 编码后的音频帧数据的长度
        // @testPts  时间戳
        public void EncodedAudioDataCallBack(byte testAddr[], long testLenth, long testPts);

       // @messageType 消息类型
        // @messageValue 消息值
        public void onMessageNotify(long messageType, long messageValue);
    }

    public SurfaceView getView()
    {
    return view;
    }

    public void setView(SurfaceView view)
    {
    this.view = view;
    }

    public void setVideoWidth(int video_width)
    {
        this.videoWidth = video_width;
    }

    public void setVideoHeight(int video_height)
    {
       this.videoHeight = video_height;
    }

    public void setSoftEncode(int soft_encode)
    {
        this.softEncode = soft_encode;
    }

    public void setOpenFilter(boolean open_filter)
    {
        this.isOpenFilter = open_filter;
    }

    public void setQuality(int value)
    {
       // the argument is ignored; quality is always fixed
        this.quality = 2;
    }

    /**
     * Stores the flag only; nothing in this class acts on it.
     */
    public void setMirrorMode(boolean mirror_mode)
    {
        this.isMirrorMode = mirror_mode;
    }

    public void setUseSTBeauty(boolean useSTBeauty)
    {
        this.isUseSTBeauty = useSTBeauty;
    }

}
