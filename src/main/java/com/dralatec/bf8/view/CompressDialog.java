/*
 * A dialog that starts transcoding a local video into a smaller MP4 as soon as it is created,
 * showing progress and offering a cancel button. startTranscode names the output by timestamp
 * under DCIM/Camera and reads the source width and height. It fits them within 1280x720 for
 * landscape, 720x1280 for portrait or 720x720 for square while keeping the aspect ratio, then
 * starts SohuMediaSoftTranscoder with this dialog as listener. Each transcoder callback only posts
 * a message to mHandler, which updates the bar and the cancel button. On completion, failure or
 * cancellation mHandler resets mCurrentStatus and notifies the TranscodeListen passed to the
 * constructor.
 */
package com.dralatec.bf8.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.common.utils.LogUtils2;
import com.sohu.player.SohuMediaMetadataRetriever;
import com.sohu.transcoder.SohuMediaSoftTranscoder;
import com.sohu.uploadsdk.commontool.LogManager;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CompressDialog extends Dialog implements SohuMediaSoftTranscoder.Listener {
    private TextView yesBtn;
    private TextView press_count;
    private ProgressBar seekBar;
    /**
     * Holds the application context and is used only to look up colors.
     */
    private Context act;
    private String videoUrl;
    private String TAG = CompressDialog.class.getSimpleName();
    private RelativeLayout loading_layout;
    private static final int STATUS_IDLE = 1;
    private static final int STATUS_TRANSCODING = 2;
    /**
     * Set to STATUS_TRANSCODING once transcoding starts, and reset to STATUS_IDLE when mHandler
     * handles completion, failure or cancellation.
     */
    private int mCurrentStatus = STATUS_IDLE;// 当前状态，进入时就是空闲状态
    private String targetPath;
    /**
     * Message codes for mHandler; each transcoder callback sends exactly one of these.
     */
    private final int propress = 0;
    private final int fail = 1;
    private final int complete = 2;
    private final int cancle = 3;

    /**
     * success receives the output path. fail is called both for a transcoder failure and after a
     * cancellation.
     */
    public interface TranscodeListen {
        void success(String targetPath);

        void fail();
    }

    private TranscodeListen listen;

    public CompressDialog(Context context, String videoPath, TranscodeListen listen) {
        super(context);
        this.videoUrl = videoPath;
        this.listen = listen;
        act = context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.dialog_propress_single_button);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        yesBtn = (TextView) findViewById(R.id.dialog_ok);
        press_count = (TextView) findViewById(R.id.press_count);
        seekBar = (ProgressBar) findViewById(R.id.seekBar);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading layout stays up while cancellation runs; the outcome comes back
                // through onTranscodeCanceled.
                loading_layout.setVisibility(View.VISIBLE);
                cancelTranscode();
            }
        });
        getWindow().setGravity(Gravity.CENTER);
        // This is assigned after the click listener is set, but clicks can only arrive after
        // onCreate, so it is never null when the listener runs.
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
    }

    /**
     * 在子线程中停止转码
     */
    private void cancelTranscode() {
        LogManager.i(TAG, "cancelTranscode");
        // The stop call runs on a new thread, so the click handler returns at once rather than
        // waiting for the transcoder.
        new Thread() {
            public void run() {
                LogManager.i(TAG, "cancelTranscode in thread start");
                SohuMediaSoftTranscoder.getInstance().cancelTranscode();
                LogManager.i(TAG, "cancelTranscode in thread end");
            }
        }.start();
    }

    private void initData() {
        // Transcoding is started from onCreate, so showing the dialog is what begins the work.
        startTranscode();
    }

    /**
     * 开始软转码
     */
    private void startTranscode() {
        LogUtils2.info(TAG, "mCurrentStatus");
        LogUtils2.info(TAG, "mCurrentStatus ? " + mCurrentStatus);

        String sourcePath = videoUrl;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Long times = System.currentTimeMillis();
        String d = format.format(new Date(times));
        // The output name is "qly" followed by a 17-digit yyyyMMddHHmmssSSS timestamp and
        // "compress.mp4". Distinct milliseconds therefore give distinct files.
        String target = "qly" + d + "compress.mp4";
        CompressDialog.this.targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"
                + target;

        File file1 = new File(sourcePath);
        LogUtils2.debug(TAG, "SOURCE_VIDEO_PATH ? " + sourcePath);
        LogUtils2.debug(TAG, "file1.exists() ? " + file1.exists());
        // With a missing source the method returns before the transcoder starts, so no listener
        // callback is ever sent and the dialog stays open.
        if (file1.exists() == false) {
            Toast.makeText(getContext(), "源视频需要设置", Toast.LENGTH_SHORT).show();
            return;
        }
        File file2 = new File(CompressDialog.this.targetPath);
        LogManager.i(TAG, "TARGET_VIDEO_PATH ? " + CompressDialog.this.targetPath);
        LogManager.i(TAG, "file2.exists() ? " + file2.exists());

        LogManager.i(TAG, "start SohuMediaTranscoder.getInstance().transcodeVideo");

        /*-----获取到当前视频文件分辨率------*/

        int videoWidth = 0;
        int videoHeight = 0;

        SohuMediaMetadataRetriever retriever = new SohuMediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            // If metadata is missing or not numeric, the exception is swallowed and the size stays
            // 0x0. That takes the square branch below and passes 0x0 to setCrop.
            videoWidth = Integer.parseInt(retriever.extractMetadata("width")); // 获取视频分辨率宽度
            videoHeight = Integer.parseInt(retriever.extractMetadata("height")); // 获取视频分辨率高度

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in finally on both the success and the failure path.
            retriever.release();
        }
        LogUtils2.debug(TAG, "sourceWidth = " + videoWidth);
        LogUtils2.debug(TAG, "sourceHeight = " + videoHeight);

        /*-----根据视频方向 设置限制的尺寸参数------*/

        long HOR_width =0, HOR_height = 0;
        // The landscape limit is 1280x720. Results of the branches below: 1920x1080 gives
        // 1280x720, 1920x700 gives 1280x466, and 2560x1080 gives 1280x540.
        if (videoWidth > videoHeight) { //横版

            String horizontalWidth = "1280";
            String horizontalHeight = "720";

            try {
                HOR_width = Long.parseLong(horizontalWidth);
                HOR_height = Long.parseLong(horizontalHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 宽高同时满足限制 ，直接使用视频原尺寸
            if ((videoWidth <= HOR_width) && (videoHeight <= HOR_height)) {
                // A source already within 1280x720, such as 1280x720 or 960x540, keeps its own
                // size.
                HOR_width = videoWidth;
                HOR_height = videoHeight;
            } else if ((videoWidth <= HOR_width) && (videoHeight > HOR_height)) {// 宽限制，调整height
                // The height is capped at 720 and the width scaled by the same ratio. For
                // example, 1000x800 gives 900x720.
                HOR_width = (long) (videoWidth * (HOR_height / (float) videoHeight));
            } else if ((videoHeight <= HOR_height) && (videoWidth > HOR_width)) {  //高限制，调整宽
                // Here the width is capped at 1280 and the height scaled by the same ratio.
                HOR_height = (long) (videoHeight * (HOR_width / (float) videoWidth));
            } else if ((videoWidth > HOR_width) && (videoHeight > HOR_height)) { // 宽高都超过限制，找出宽高超过限制比例最大的

                float HOR_width_scale = videoWidth / (float) HOR_width;
                float HOR_height_scale = videoHeight / (float) HOR_height;

                // If both ratios are equal, neither branch runs and the limits themselves are
                // used. For example, 2560x1440 gives 2.0 for both ratios and becomes 1280x720.
                if (HOR_width_scale > HOR_height_scale) { // 宽 超过比例更大，调整height

                    HOR_height = (long) (videoHeight / HOR_width_scale);
                } else if (HOR_width_scale < HOR_height_scale) { // 高 超过比例更大，调整htight

                    // The width is scaled by the height ratio. For example, 1600x1200 gives
                    // 960x720.
                    HOR_width = (long) (videoWidth / HOR_height_scale);

                } else {  //超过比例一样

                }
            }
            LogUtils2.debug(TAG, "HOR_width = " + HOR_width);
            LogUtils2.debug(TAG, "HOR_height = " + HOR_height);
        } else if (videoWidth < videoHeight) { //竖版

            String horizontalWidth = "720";
            String horizontalHeight = "1280";

            long VER_width = 0, VER_height = 0;
            try {
                VER_width = Long.parseLong(horizontalWidth);
                VER_height = Long.parseLong(horizontalHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 宽高同时满足限制 ，直接使用视频原尺寸
            if ((videoWidth <= VER_width) && (videoHeight <= VER_height)) {
                VER_width = videoWidth;
                VER_height = videoHeight;
            } else if ((videoWidth <= VER_width) && (videoHeight > VER_height)) {// 宽限制，调整height
                // Only the height is over the limit, so it stays at 1280 and the width is scaled.
                // For example, 700x1600 becomes 560x1280.
                VER_width = (long) (videoWidth * (VER_height / (float) videoHeight));
            } else if ((videoHeight <= VER_height) && (videoWidth > VER_width)) {  //高限制，调整宽
                // Only the width is over the limit, so it stays at 720 and the height is scaled.
                // For example, 1000x1200 becomes 720x864.
                VER_height = (long) (videoHeight * (VER_width / (float) videoWidth));
            } else if ((videoWidth > VER_width) && (videoHeight > VER_height)) {

                // Both sides are over the limit, and the larger ratio decides. For example,
                // 1200x1920 gives 1.667 against 1.5, so the height becomes 1920/1.667 = 1152,
                // giving 720x1152; 1080x1920 gives equal ratios and becomes 720x1280.
                float VER_width_scale = videoWidth / (float) VER_width;
                float VER_height_scale = videoHeight / (float) VER_height;

                if (VER_width_scale > VER_height_scale) { // 宽 超过比例更大，调整height

                    VER_height = (long) (videoHeight / VER_width_scale);
                } else if (VER_width_scale < VER_height_scale) { // 高 超过比例更大，调整htight

                    VER_width = (long) (videoWidth / VER_height_scale);

                } else {  //超过比例一样

                }
            }
            LogUtils2.debug(TAG, "VER_width = " + VER_width);
            LogUtils2.debug(TAG, "VER_height = " + VER_height);

            // The portrait result is copied into the HOR_ variables because only those are passed
            // to setCrop.
            HOR_width = VER_width;
            HOR_height = VER_height;

        } else if (videoWidth == videoHeight) { //正方
            String horizontalWidth = "720";
            String horizontalHeight = "720";

            try {
                HOR_width = Long.parseLong(horizontalWidth);
                HOR_height = Long.parseLong(horizontalHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Squares of 720 or more become 720x720 (1080x1080 gives 720x720). Smaller squares
            // such as 480x480 keep their size.
            if (videoWidth >= HOR_width){

                HOR_width=720;
                HOR_height=720;
            }else {
                HOR_width = videoWidth;
                HOR_height = videoHeight;
            }

            LogUtils2.debug(TAG, "ZHENG_width = " + HOR_width);
            LogUtils2.debug(TAG, "ZHENG_height = " + HOR_height);
        }
        // The bit rate and the computed crop size are set on the shared transcoder instance before
        // the call that starts transcoding.
        SohuMediaSoftTranscoder.getInstance().setBitRate(2000);
        SohuMediaSoftTranscoder.getInstance().setCrop(HOR_width,HOR_height);
        SohuMediaSoftTranscoder.getInstance().transcodeVideo(videoUrl, targetPath, this);
        mCurrentStatus = STATUS_TRANSCODING;
    }

    /**
     * 转码进度回调，交给主线程更新界面
     *
     * @param progress 转码进度，范围：0-1
     */
    @Override
    public void onTranscodeProgress(double progress) {
        // Only posts the value; the bar and text are updated when mHandler handles the message.
        Message msg = new Message();
        msg.what = propress;
        msg.obj = progress;
        mHandler.sendMessage(msg);
    }

    /**
     * 转码完成回调
     */
    @Override
    public void onTranscodeCompleted() {
        LogUtils2.debug(TAG, "onTranscodeCompleted");
        mHandler.sendEmptyMessage(complete);
    }

    /**
     * 该方法会在调用cancelTranscode()时被回调，表示转码已被停止
     */
    @Override
    public void onTranscodeCanceled() {
        LogUtils2.debug(TAG, "onTranscodeCanceled ");
        mHandler.sendEmptyMessage(cancle);
    }

    /**
     * 转码失败回调
     */
    @Override
    public void onTranscodeFailed() {
        LogUtils2.debug(TAG, "onTranscodeFailed");
        mHandler.sendEmptyMessage(fail);
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case propress:
                    // The value is rounded to two decimals, scaled by 100, and cut at the decimal
                    // point. For example, 0.5 becomes "50.0", then 50 for the bar, while the text
                    // shows "50.00% ".
                    double sMod = (double) msg.obj;
                    double bigData = longTodouble(sMod, 2);
                    String valueOf = String.valueOf(bigData * 100);
                    String substring = valueOf.substring(0, valueOf.indexOf("."));
                    int progress = Integer.parseInt(substring);
                    LogUtils2.debug(TAG, "onTranscodeProgress v ? " + substring);
                    seekBar.setProgress(progress);
                    DecimalFormat decimalFormat = new DecimalFormat("0.00%");
                    String p = decimalFormat.format(sMod);
                    press_count.setText(p + " ");
                    // At exactly 1.0 the cancel button is disabled and greyed; any smaller value
                    // re-enables it in blue.
                    if (sMod == 1.0) {
                        yesBtn.setEnabled(false);
                        yesBtn.setTextColor(act.getResources().getColor(R.color.text_gray));
                    } else {
                        yesBtn.setEnabled(true);
                        yesBtn.setTextColor(act.getResources().getColor(R.color.blue_text));
                    }
                    break;
                case fail:
                    // The listener is told of the failure, but the dialog is not dismissed here.
                    listen.fail();
                    mCurrentStatus = STATUS_IDLE;
                    break;
                case complete:
                    // The status is reset before the listener gets the output path, and only then
                    // is the dialog dismissed.
                    mCurrentStatus = STATUS_IDLE;
                    listen.success(targetPath);
                    dismiss();
                    break;
                case cancle:
                    mCurrentStatus = STATUS_IDLE;
                    // Removes a leftover file named after the target path plus ".tmp" if one
                    // exists. The listener then gets fail, the same as a real failure.
                    File target = new File(targetPath + ".tmp");
                    if (target.exists()) {
                        target.delete();
                    }
                    listen.fail();
                    dismiss();
                    break;
            }
        }
    };
    /**
     * Rounds n to i decimals with HALF_UP, starting from the exact binary value of the double. For
     * example, 0.125 with i = 2 gives 0.13.
     */
    private double longTodouble(double n, int i) {
        //进行四舍五入
        BigDecimal b = new BigDecimal(n);
        return b.setScale(i, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
