/*
 * Lets the user trim one video by dragging a front and a back handle on a thumbnail strip, with
 * the selection previewed in a GL player. onCreate shows a parsing dialog and hands the launching
 * intent to the presenter; loadVideo then gives the segment to the player and fills the strip, and
 * onPrepared dismisses the dialog. Handle and cursor positions live in the strip's
 * 0..VideoEditSeekView.MAX units and are turned into player time as ratio times duration.
 * Confirming sends the handle fractions to the presenter, and the crop is committed later in
 * onPause; onStop and onDestroy also call back into the presenter.
 */
package com.dralatec.bf8.videoedit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseTitleActivity;
import com.dralatec.bf8.dialog.CustomDialog;
import com.dralatec.bf8.videoedit.contract.CropContract;
import com.dralatec.bf8.videoedit.customview.GLPlayerView;
import com.dralatec.bf8.videoedit.customview.VideoEditSeekView;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.presenter.CropPresenter;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;
import com.dralatec.bf8.videoedit.utils.common.media.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class VideoCropActivity extends BaseTitleActivity implements CropContract.CropView, VideoEditSeekView.CropSeekListener, VideoEditSeekView.PlaySeekListener, VideoPlayer.PlayerListener {
    /**
     * Page name passed to MobclickAgent.onPageStart in onResume and to onPageEnd in onPause.
     */
    public static final String LOGGER = "xiujianyemian";
    /**
     * The OK handler compares the selected length against this; a shorter span shows a toast
     * instead of the confirm dialog.
     */
    public static final int MIN_TIME_SPAN = 1000000;   //最少需要保留1s


    private static final String TAG = "VideoCropActivity";

    private GLPlayerView videoEditPreView;           //视频预览
    private View preViewContainer;        //预览布局背景
    private ImageView preViewIcon;             //预览图标
    public DisplayMetrics mDisplayMetrics;
    /**
     * Read once in initMetrics, which onCreate runs before initView because initView sizes the
     * preview and the strip from screenWidthPx.
     */
    private int screenHeightPx;
    private int screenWidthPx;
    private TextView segmentDuration;

    /**
     * Number of thumbnail ImageViews added to the strip; loadVideo splits the segment duration
     * evenly across them.
     */
    public static final int IMAGE_COUNT = 5;
    private VideoEditSeekView videoEditSeekView;   //缩略图，两侧剪切

    /**
     * Handle positions in strip units; they start at the full range (0 and MAX), and hasChanged
     * compares against exactly these defaults.
     */
    private long frontCropValue = 0;
    private long backCropValue = VideoEditSeekView.MAX;
    /**
     * Set by each handle update and cleared only when the play icon pushes the new range to the
     * player, so the loop range is refreshed on the next play, not while dragging.
     */
    boolean cropValueChanged = false;


    private CropContract.CropPresenter vCropPresenter;


    private AudioManager audioManager;


    private VideoThumbnailLoader thumbnailLoader;

    private CustomDialog confirmDialog;
    private CustomDialog backDialog;
    /**
     * Set when the user confirms the crop. Only then does leaving the screen commit it.
     */
    private boolean cropConfirmed = false;
    /**
     * Player position captured in onPause and restored with seekDelayed in onResume and
     * onPrepared, after being pulled back from the very end.
     */
    private long savedSeekPosition = 0;
    private VideoSegment segmentToPlay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_video_crop);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // initMetrics must run before initView, otherwise screenWidthPx is still 0 when the
        // preview and strip widths are set.
        initMetrics();
        initView();

        // Stays up until onPrepared dismisses it or notifyParseError dismisses and drops it.
        showProgressDialog("", getString(R.string.parsing_video));

        // The presenter talks back through the CropView callbacks below (loadVideo,
        // notifyParseError, notifyEmptyData, notifyCropResult); setPresenter may replace this
        // instance with a non-null one.
        vCropPresenter = new CropPresenter(this);
        vCropPresenter.handleIntent(this.getApplicationContext(), getIntent());
        thumbnailLoader = VideoThumbnailLoader.getInstance(this.getApplicationContext());
    }

    private void initView() {
        setTitle(getString(R.string.crop));
        setRightView(getString(R.string.ok));
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the handle span to real time, e.g. a span of a quarter of MAX on a
                // 10,000,000 µs video gives 2,500,000 µs, which passes the 1 s check and opens the
                // confirm dialog.
                long timeSpan = backCropValue - frontCropValue;
                long duration = videoEditPreView.getDuration();
                long segDuration = Math.round((timeSpan * 1.0d / VideoEditSeekView.MAX) * duration);

                if (segDuration < VideoCropActivity.MIN_TIME_SPAN) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_segment_too_short_crop), Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog();
                }
            }
        });

        // The title's left button behaves like onBackPressed: it asks for confirmation only when a
        // handle has moved.
        View view = getView(R.id.sfl_title_left);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasChanged()) {
                        showBackDialog();

                    } else {
                        VideoCropActivity.this.finish();
                    }

                }
            });
        }

        preViewContainer = findViewById(R.id.preview_container);
        // Tapping the preview only pauses; it does nothing unless the video is parsed and playing,
        // then returns the strip to crop mode, lets the screen sleep again and shows the play
        // icon.
        preViewContainer.getLayoutParams().width = screenWidthPx;
        preViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoEditPreView.hasParseVideo()) {
                    if (videoEditPreView.isPlaying()) {
                        //restore screen
                        VideoCropActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        videoEditSeekView.setStateCrop();
                        videoEditPreView.pause();

                        preViewIcon.setVisibility(View.VISIBLE);

                    }
                }

            }
        });

        videoEditPreView = (GLPlayerView) findViewById(R.id.crop_preview);
        videoEditPreView.setOnPlayBackListener(this);


        preViewIcon = (ImageView) findViewById(R.id.preview_icon);
        preViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts playback only when parsed and paused; if the handles moved since the last
                // play, their fractions are sent first so the player loops only between them.
                if (videoEditPreView.hasParseVideo() && !videoEditPreView.isPlaying()) {
                    //keep screen
                    VideoCropActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (cropValueChanged) {
                        float frontValue = (frontCropValue * 1.0f) / VideoEditSeekView.MAX;
                        float backValue = (backCropValue * 1.0f) / VideoEditSeekView.MAX;

                        videoEditPreView.updateLoopPlayPosition(frontValue, backValue);
                        cropValueChanged = false;
                    }
                    videoEditSeekView.setStatePlay();
                    videoEditPreView.play();
                    preViewIcon.setVisibility(View.GONE);

                }
            }
        });

        videoEditSeekView = (VideoEditSeekView) findViewById(R.id.video_crop_seekView);
        // Strip is 90% of screen width, e.g. 972 px on a 1080 px screen.
        int thumbnailViewWidth = (int) (screenWidthPx * 0.9);
        videoEditSeekView.getLayoutParams().width = thumbnailViewWidth;
        videoEditSeekView.setStateCrop();
        videoEditSeekView.setOnCropSeekUpdateListener(this);
        videoEditSeekView.setOnPlaySeekUpdateListener(this);
        // Must follow finding the strip; the IMAGE_COUNT black children added here are what
        // loadVideo fills with thumbnails.
        initImageView();

        segmentDuration = (TextView) findViewById(R.id.segment_duration);
        segmentDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_36));
    }


    private void initImageView() {
        for (int i = 0; i < IMAGE_COUNT; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.color.black);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoEditSeekView.addView(imageView);
        }
    }


    private void initMetrics() {
        Log.i(TAG, "initMetrics: ");
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        mDisplayMetrics = resources.getDisplayMetrics();
        screenWidthPx = mDisplayMetrics.widthPixels;
        screenHeightPx = mDisplayMetrics.heightPixels;
        Log.i("displayMetrics", mDisplayMetrics.toString());
    }


    @Override
    public void setPresenter(CropContract.CropPresenter presenter) {
        if (presenter != null) {
            vCropPresenter = presenter;
        }
    }

    @Override
    public void notifyEmptyData() {
        showLongToast("empty data");
    }

    @Override
    public void notifyCropResult(boolean success) {
        // RESULT_OK is set only on success, but the screen closes either way.
        if (success) {
            setResult(RESULT_OK);
        }
        VideoCropActivity.this.finish();
    }

    @Override
    public void loadVideo(VideoSegment segmentData) {
        segmentToPlay = segmentData;
        videoEditPreView.setVideoEntity(segmentData);

        int childCount = videoEditSeekView.getChildCount();
        if (childCount > 0) {
            VideoSegment segment = vCropPresenter.getVideoSegment();
            long timeSpan = segment.getDuration() / childCount;

            for (int i = 0; i < childCount; i++) {
                long thumbnailTime = segment.getStartTime() + (timeSpan * i);
                final ImageView imageView = (ImageView) videoEditSeekView.getChildAt(i);
                thumbnailLoader.displaySegment(segment, thumbnailTime, imageView, new VideoThumbnailLoader.OnThumbnailLoadedListener() {
                    @Override
                    public void onThumbnailLoaded(String segmentId, ImageView imageContainer, Bitmap bitmap) {
                        imageContainer.setImageBitmap(bitmap);
                    }
                });
            }
        }


        setSegmentDuration();
    }

    @Override
    protected void showProgressDialog(String title, String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (title == null) {
            title = "";
        }
        if (message == null) {
            message = "";
        }

        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @Override
    public void notifyParseError() {
        // The dialog reference is dropped so the next showProgressDialog builds a fresh one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Toast.makeText(this.getApplicationContext(), "加载失败。。。", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onFrontValueUpdate(int value) {
        if (value != frontCropValue) {
            float ratio = value * 1.0f / VideoEditSeekView.MAX;
            long extractTime = (long) ((double) ratio * videoEditPreView.getDuration() * 1.0);

            videoEditPreView.seek(extractTime);

            videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime(extractTime / 1000));
            videoEditSeekView.setPlayValue(value);
            frontCropValue = value;
            cropValueChanged = true;

            setSegmentDuration();

        }
    }

    @Override
    public void onBackValueUpdate(int value) {
        if (value != backCropValue) {
            float ratio = value * 1.0f / VideoEditSeekView.MAX;
            long extractTime = (long) ((double) ratio * videoEditPreView.getDuration() * 1.0);

            videoEditPreView.seek(extractTime);

            videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime(extractTime / 1000));
            backCropValue = value;
            cropValueChanged = true;

            setSegmentDuration();
        }
    }

    /**
     * Uses the same formula as the OK check, so the label and the 1 s limit always agree; the
     * popup and label formatter take milliseconds.
     */
    private void setSegmentDuration() {
        long timeSpan = backCropValue - frontCropValue;
        long duration = videoEditPreView.getDuration();
        long segDuration = Math.round((timeSpan * 1.0d / VideoEditSeekView.MAX) * duration);
        segmentDuration.setText(TimeFormatter.formatPreciseTime(segDuration / 1000));//微秒转化为毫秒
    }


    @Override
    public void onBackPressed() {
        if (hasChanged()) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dragging both handles back exactly to 0 and MAX counts as unchanged, so no discard dialog
     * appears.
     */
    private boolean hasChanged() {
        return frontCropValue != 0 || backCropValue != VideoEditSeekView.MAX;
    }


    @Override
    public void onStartDrag(boolean front) {
        int seekValue = front ? videoEditSeekView.getFrontValue() : videoEditSeekView.getBackValue();
        int viewValue = seekValue;

        float value = (viewValue * 1.0f) / VideoEditSeekView.MAX;
        long currentTime = (long) ((double) value * videoEditPreView.getDuration() * 1.0);

        videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime(currentTime / 1000));
    }


    @Override
    public void onSwitchPlayingSegment(int segmentIndex) {

    }


    @Override
    public void onPlaySeek(int value) {
        Log.i(TAG, "onPlaySeek: seek " + value);
        if (preViewIcon.getVisibility() == View.GONE) {
            preViewIcon.setVisibility(View.VISIBLE);
        }

        float ratio = value * 1.0f / VideoEditSeekView.MAX;
        long extractTime = (long) ((double) ratio * videoEditPreView.getDuration() * 1.0);

        videoEditPreView.seek(extractTime);

        videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime(extractTime / 1000));

    }

    @Override
    public void onSeekRelease() {
        if (!videoEditPreView.isPlaying()) {
            float ratio = videoEditSeekView.getPlayValue() * 1.0f / VideoEditSeekView.MAX;
            long extractTime = (long) ((double) ratio * videoEditPreView.getDuration() * 1.0);

            videoEditPreView.seek(extractTime);
            //keep screen
            VideoCropActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            videoEditPreView.play();

            preViewIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayComplete() {
        //restore screen
        VideoCropActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoEditPreView.pause();

        videoEditSeekView.setStateCrop();
        videoEditSeekView.setPlayValue((int) frontCropValue);

        preViewIcon.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPlayPause() {
        preViewIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayUpdatePosition(long currentPosition, long totalDuration) {
        float value = (currentPosition * 1.0f) / totalDuration;
        int viewValue = (int) ((double) value * VideoEditSeekView.MAX);

        videoEditSeekView.setPlayValue(viewValue);
        videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime(currentPosition / 1000));
    }

    @Override
    public void onVideoSourceChanged() {

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }

    @Override
    public void onPrepared() {
        dismissProgressDialog();
        if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
            savedSeekPosition = videoEditPreView.getDuration() - 50 * 1000;
        }

        videoEditPreView.seekDelayed(savedSeekPosition);
    }

    @Override
    public void onSubtitleUpdate(List<SubtitleData> subtitleDataList) {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    private void showConfirmDialog() {
        // Confirming sends the handle fractions to the presenter, sets cropConfirmed and finishes;
        // the commit itself happens when finishing runs onPause and it calls confirmCrop.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_confirm_to_edit));
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float frontValue = (frontCropValue * 1.0f) / VideoEditSeekView.MAX;
                float backValue = (backCropValue * 1.0f) / VideoEditSeekView.MAX;

                vCropPresenter.adjustCropRect(frontValue, backValue);
                cropConfirmed = true;
                dialog.dismiss();
                VideoCropActivity.this.finish();

            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private void showBackDialog() {
        // Discarding finishes without setting cropConfirmed, so onPause does not commit anything.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_sure_give_up_crop));
        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VideoCropActivity.this.finish();
            }
        });
        backDialog = builder.create();
        backDialog.show();

    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        thumbnailLoader.clearCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoEditPreView.hasParseVideo()) {
            if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
                savedSeekPosition = videoEditPreView.getDuration() - 50 * 1000;
            }
            videoEditPreView.seekDelayed(savedSeekPosition);
        }
        MobclickAgent.onPageStart(LOGGER);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (vCropPresenter != null) {
            vCropPresenter.prepareVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        savedSeekPosition = videoEditPreView.getCurrentPosition();
        if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
            savedSeekPosition = videoEditPreView.getDuration() - 100 * 1000;
        }
        videoEditPreView.pause();

        if (vCropPresenter != null && cropConfirmed) {
            vCropPresenter.confirmCrop();
        }
        MobclickAgent.onPageEnd(LOGGER);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vCropPresenter != null) {
            vCropPresenter.startPlayback();
        }
        if (videoEditPreView != null) {
            videoEditPreView.release();
        }
        VideoThumbnailLoader.getInstance(getApplicationContext()).cancelAll();
    }


}
