/*
 * Lets the user pick one split point in a video segment and hands that point to a presenter. The
 * presenter parses the launching intent and calls loadVideo, which fills the preview, centres both
 * seek handles and requests evenly spaced thumbnails. Cut-handle drags, playhead drags and
 * playback progress all map a seek-view progress value to a position in the preview's duration.
 * The fraction kept in cutValue is checked against MIN_TIME_SPAN and passed to the presenter after
 * the confirm dialog. Lifecycle callbacks save and restore the playback position and forward
 * confirmCut, cancelCut and release to the presenter.
 */
package com.dralatec.bf8.videoedit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseTitleActivity;
import com.dralatec.bf8.dialog.CustomDialog;
import com.dralatec.bf8.videoedit.contract.CutContract;
import com.dralatec.bf8.videoedit.customview.GLPlayerView;
import com.dralatec.bf8.videoedit.customview.VideoEditSeekView;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.presenter.CutPresenter;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;
import com.dralatec.bf8.videoedit.utils.common.media.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Acts as the view for the cut presenter, as the listener for both seek-view handles and as the
 * player listener of the preview.
 */
public class VideoCutActivity extends BaseTitleActivity implements CutContract.CutView,
        VideoEditSeekView.CutSeekUpdateListener, VideoEditSeekView.PlaySeekListener,
        VideoPlayer.PlayerListener {
    /**
     * Number of blank thumbnail ImageViews added to the seek view; loadVideo spreads thumbnail
     * times across however many children the seek view has.
     */
    public static final int IMAGE_COUNT = 5;
    private VideoEditSeekView videoEditSeekView;
    private CutContract.CutPresenter vCutPresenter;
    private static final String TAG = "VideoCutActivity";
    private CustomDialog confirmDialog;
    private CustomDialog backDialog;
    private View preViewContainer;
    private ImageView preViewIcon;
    /**
     * Minimum span required on each side of the cut, in the same units as
     * videoEditPreView.getDuration().
     */
    public static final int MIN_TIME_SPAN = 1000000;
    public DisplayMetrics mDisplayMetrics;
    private int screenWidthPx;
    private int screenHeightPx;
    private GLPlayerView videoEditPreView;
    private TextView segmentDuration;
    private TextView segmentStartTime;
    private VideoSegment segmentToPlay;
    private VideoThumbnailLoader thumbnailLoader;
    private AudioManager audioManager;
    /**
     * Split point as a fraction of the preview duration, from 0 to 1; 0 means no change for the
     * back handling.
     */
    private float cutValue = 0;
    boolean cutValueChanged = false;
    /**
     * Playback position captured in onPause and sought back to in onResume.
     */
    private long savedSeekPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_video_cut);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must run before initView, which sizes the preview container and seek view from
        // screenWidthPx.
        initMetrics();
        initView();
        // The spinner stays up while the presenter parses; onPrepared or notifyParseError
        // dismisses it.
        showProgressDialog("", getString(R.string.parsing_video));
        vCutPresenter = new CutPresenter(this);
        vCutPresenter.handleIntent(getApplicationContext(), getIntent());
        thumbnailLoader = VideoThumbnailLoader.getInstance(getApplicationContext());
    }

    private void initView() {
        setTitle(getString(R.string.cut));
        setRightView(getString(R.string.ok));
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both halves must reach MIN_TIME_SPAN, e.g. cutValue 0.3 of 10,000,000 gives
                // 3,000,000, which passes since 3,000,000 + 1,000,000 <= 10,000,000; with a
                // duration under 2,000,000 no cut point can pass.
                final long lenCut = (long) (cutValue * videoEditPreView.getDuration());
                if (lenCut >= MIN_TIME_SPAN && (lenCut + MIN_TIME_SPAN <= videoEditPreView.getDuration())) {
                    showConfirmDialog();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_segment_too_short_cut),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        View leftBackView = getView(R.id.sfl_title_left);
        if (leftBackView != null) {
            leftBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any non-zero cutValue counts as an edit, so the user is asked before
                    // leaving.
                    if (hasChanged()) {
                        showBackDialog();
                    } else {
                        finish();
                    }
                }
            });
        }
        preViewContainer = findViewById(R.id.preview_container);
        ViewGroup.LayoutParams lp = preViewContainer.getLayoutParams();
        lp.width = screenWidthPx;
        preViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview only pauses; starting playback is left to the play icon,
                // which this makes visible again.
                if (videoEditPreView.hasParseVideo() && videoEditPreView.isPlaying()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditSeekView.setStateCut();
                    videoEditPreView.pause();
                    preViewIcon.setVisibility(View.VISIBLE);
                }

            }
        });
        videoEditPreView = (GLPlayerView) findViewById(R.id.cut_preview);
        videoEditPreView.setOnPlayBackListener(this);
        preViewIcon = (ImageView) findViewById(R.id.preview_icon);
        preViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing keeps the screen on and switches the seek view to play state until
                // paused or completed.
                if (videoEditPreView.hasParseVideo() && !videoEditPreView.isPlaying()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditSeekView.setStatePlay();
                    videoEditPreView.play();
                    preViewIcon.setVisibility(View.GONE);
                }
            }
        });
        segmentDuration = (TextView) findViewById(R.id.segment_duration);
        segmentStartTime = (TextView) findViewById(R.id.segment_start);
        videoEditSeekView = (VideoEditSeekView) findViewById(R.id.video_cut_seekView);
        ViewGroup.LayoutParams seekViewParam = videoEditSeekView.getLayoutParams();
        // The seek view takes 90% of the screen width, e.g. 972 px on a 1080 px screen.
        int clipWidth = (int) (screenWidthPx * 0.9f);
        seekViewParam.width = clipWidth;
        videoEditSeekView.setStateCut();
        videoEditSeekView.setOnCutSeekUpdateListener(this);
        videoEditSeekView.setOnPlaySeekUpdateListener(this);
        initImageView();
    }

    private void initImageView() {
        // Blank black placeholders occupy the thumbnail slots until loadVideo replaces their
        // bitmaps.
        for (int i = 0; i < IMAGE_COUNT; i++) {
            ImageView icon = new ImageView(this);
            icon.setBackgroundResource(R.color.black);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoEditSeekView.addView(icon);
        }
    }

    private void initMetrics() {
        Log.i(TAG, "initMetrics: ");
        mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidthPx = mDisplayMetrics.widthPixels;
        screenHeightPx = mDisplayMetrics.heightPixels;
        Log.i("displayMetrics", mDisplayMetrics.toString());
    }

    @Override
    public void onCutValueUpdate(int progress) {
        Log.i(TAG, "onCutValueUpdate: cutValue " + progress);
        // Maps handle progress to a seek target, e.g. progress MAX/4 on a 10,000,000 duration
        // seeks to 2,500,000.
        double cutValue = progress * 1f / VideoEditSeekView.MAX;
        long totalDuration = videoEditPreView.getDuration();
        long toSeekPosition = (long) (cutValue * totalDuration);
        videoEditPreView.seek(toSeekPosition);
        videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime((long) (toSeekPosition * 1.0) / 1000));
        // Stores the same fraction so the confirm check and the presenter see the position the
        // preview now shows.
        this.cutValue = (progress * 1f) / VideoEditSeekView.MAX;
        cutValueChanged = true;
    }

    private boolean hasChanged() {
        // Reads only cutValue, so playback progress written by onPlayUpdatePosition also counts as
        // a change.
        return cutValue != 0;
    }

    @Override
    public void onBackPressed() {
        if (hasChanged()) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    //    ================================MVP part===================================
    @Override
    public void setPresenter(CutContract.CutPresenter presenter) {
        // A null presenter is ignored, keeping the one created in onCreate.
        if (presenter != null) {
            this.vCutPresenter = presenter;
        }
    }

    @Override
    public void notifyEmptyData() {
        showLongToast("empty data");
    }

    @Override
    public void notifyCutResult(boolean success) {
        if (success) {
            // The result is only set on success; finish runs either way.
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void loadVideo(VideoSegment segment) {
        Log.i(TAG, "loadVideo: ");
        segmentToPlay = segment;
        videoEditPreView.setVideoEntity(segment);
        // Both handles start centred, but cutValue stays unchanged until a handle moves or
        // playback reports progress.
        videoEditSeekView.setCutValue(VideoEditSeekView.MAX / 2);
        videoEditSeekView.setPlayValue(VideoEditSeekView.MAX / 2);
        int seekViewCount = videoEditSeekView.getChildCount();
        if (seekViewCount > 0) {
            // Thumbnails use the presenter's segment, not the parameter, and are offset from its
            // start time.
            VideoSegment segmentToPlay = vCutPresenter.getVideoSegment();
            long segmentDuration = segmentToPlay.getDuration();
            // E.g. duration 10,000,000 over 5 children gives thumbnails at start + 0, 2,000,000,
            // and so on up to 8,000,000.
            long timeInterval = segmentDuration / seekViewCount;
            for (int i = 0; i < seekViewCount; i++) {
                long targetTime = segmentToPlay.getStartTime() + timeInterval * i;
                final ImageView targetView = (ImageView) videoEditSeekView.getChildAt(i);
                thumbnailLoader.displaySegment(segmentToPlay, targetTime, targetView, new VideoThumbnailLoader.OnThumbnailLoadedListener() {
                    @Override
                    public void onThumbnailLoaded(String filePath, ImageView targetView, Bitmap bitmap) {
                        targetView.setImageBitmap(bitmap);
                    }
                });
            }
        }
        modifyTextView();
    }

    @Override
    public void notifyParseError() {
        // Nulling the dialog makes the next showProgressDialog build a new one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Toast.makeText(getApplicationContext(), "加载失败。。。", Toast.LENGTH_SHORT).show();
    }

//    ===============================MVP end======================================

    private void modifyTextView() {
        // Can be called from onPrepared before the views exist, so a missing label skips layout.
        if (segmentDuration == null) {
            return;
        }
        segmentDuration.setText(TimeFormatter.formatPreciseTime(segmentToPlay.getDuration() / 1000));
        final CharSequence durationTxt = segmentDuration.getText();
        if (durationTxt != null) {
            // A formatted duration longer than 7 characters has an hours field, so the start label
            // uses the matching format.
            if (durationTxt.length() > 7) {
                segmentStartTime.setText("00:00:00.0");
            } else {
                segmentStartTime.setText("00:00.0");
            }
        }
        // AT_MOST specs let each label measure to its text width, bounded by the screen.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidthPx, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeightPx, View.MeasureSpec.AT_MOST);
        segmentDuration.measure(widthSpec, heightSpec);
        int textWidth = segmentDuration.getMeasuredWidth() / 2;
        // Centres the duration label on the point seekBarWidth left of the seek view's right edge,
        // e.g. screen 1080, right 1026, seekBarWidth 20, text 100 gives 1080 - 1006 - 50 = 24.
        int marginRight = screenWidthPx - (videoEditSeekView.getRight() - videoEditSeekView.getSeekBarWidth()) - textWidth;
        RelativeLayout.LayoutParams timeViewParam = (RelativeLayout.LayoutParams) segmentDuration.getLayoutParams();
        timeViewParam.rightMargin = marginRight;
        segmentStartTime.measure(widthSpec, heightSpec);
        int startWidth = segmentStartTime.getMeasuredWidth() / 2;
        // Mirrors the right label: the start label is centred seekBarWidth in from the seek view's
        // left edge.
        int startMargin = videoEditSeekView.getLeft() + videoEditSeekView.getSeekBarWidth() - startWidth;
        RelativeLayout.LayoutParams startTimeViewParam = (RelativeLayout.LayoutParams) segmentStartTime.getLayoutParams();
        startTimeViewParam.leftMargin = startMargin;
    }

    @Override
    public void onPrepared() {
        Log.i(TAG, "onPrepared: ");
        dismissProgressDialog();
        // Layout is only redone when the labels already exist.
        if (segmentDuration != null) {
            modifyTextView();
        }
    }

    @Override
    public void onPlayComplete() {
        // Reaching the end returns to cut mode with the play icon shown and the screen allowed to
        // sleep.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoEditPreView.pause();
        videoEditSeekView.setStateCut();
        preViewIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayPause() {
        preViewIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayUpdatePosition(long timeMS, long durationMS) {
        // The ratio drives both the play handle and cutValue, e.g. 2,500 of 10,000 gives 0.25 and
        // progress MAX/4.
        double value = timeMS * 1f / durationMS;
        int progress = (int) (VideoEditSeekView.MAX * value);
        videoEditSeekView.setPlayValue(progress);
        videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime(timeMS / 1000));
        cutValue = (float) value;
        cutValueChanged = true;
    }

    @Override
    public void onError(int error, String desc) {

    }

    @Override
    public void onSwitchPlayingSegment(int index) {

    }

    @Override
    public void onVideoSourceChanged() {

    }

    @Override
    public void onSubtitleUpdate(List<SubtitleData> subs) {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onPlaySeek(int progress) {
        Log.i(TAG, "onPlaySeek: seek " + progress);
        // Dragging the playhead shows the play icon; onSeekRelease hides it again when playback
        // restarts.
        if (preViewIcon.getVisibility() == View.GONE) {
            preViewIcon.setVisibility(View.VISIBLE);
        }
        // Same mapping as onCutValueUpdate, but cutValue is left untouched here, so this moves
        // only the preview.
        double cutValue = progress * 1f / VideoEditSeekView.MAX;
        long totalDuration = videoEditPreView.getDuration();
        long toSeekPosition = (long) (cutValue * totalDuration * 1.0);
        videoEditPreView.seek(toSeekPosition);
        videoEditSeekView.setPopupContent(TimeFormatter.formatPreciseTime(toSeekPosition / 1000));
    }

    @Override
    public void onSeekRelease() {
        // Releasing the playhead resumes playback if it was stopped.
        if (!videoEditPreView.isPlaying()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            videoEditPreView.play();
            preViewIcon.setVisibility(View.GONE);
        }
    }

    //  =======================dialog customized part===============================================
    private void showConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_confirm_to_edit));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the fraction of the duration, not a time, to the presenter before the
                // activity closes.
                vCutPresenter.setCutPosition(cutValue);
                dialog.dismiss();
                finish();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private void showBackDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_sure_give_up_cut));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving discards the chosen position; nothing is passed to the presenter here.
                dialog.dismiss();
                finish();
            }
        });
        backDialog = builder.create();
        backDialog.show();
    }

    //  =======================dialog customized end===============================================
    @Override
    protected void showProgressDialog(String title, String msg) {
        // One dialog is reused across calls; non-cancelable so the user cannot dismiss it during
        // parsing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        // Null title or message is shown as an empty string.
        title = title != null ? title : "";
        msg = msg != null ? msg : "";
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Cached thumbnails are dropped on any memory-trim level.
        thumbnailLoader.clearCache();
    }

    public static final String LOGGER = "chaifenyemian";

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the position only after the video has been parsed; before that there is no
        // duration to clamp against.
        if (videoEditPreView.hasParseVideo()) {
            final long duration = videoEditPreView.getDuration();
            // A saved position at or within one unit of the end is moved back 50,000, so the
            // delayed seek does not land on the last frame.
            if (savedSeekPosition >= duration - 1) {
                savedSeekPosition = videoEditPreView.getDuration() - 50000;
            }
            videoEditPreView.seekDelayed(savedSeekPosition);
        }
        MobclickAgent.onPageStart(LOGGER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is captured before pausing so onResume can return to it.
        savedSeekPosition = videoEditPreView.getCurrentPosition();
        // Near-end positions are backed off by 100,000 here, ahead of the check in onResume.
        if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
            savedSeekPosition = videoEditPreView.getDuration() - 100000;
        }
        videoEditPreView.pause();
        if (vCutPresenter != null) {
            // Runs on every pause, so the presenter is told to confirm whenever the activity
            // leaves the foreground.
            vCutPresenter.confirmCut();
        }
        MobclickAgent.onPageEnd(LOGGER);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (vCutPresenter != null) {
            // Follows onPause's confirmCut whenever the activity becomes fully hidden.
            vCutPresenter.cancelCut();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoEditPreView != null) {
            videoEditPreView.release();
        }
        if (vCutPresenter != null) {
            vCutPresenter.release();
        }
        // The loader is a shared instance, so pending thumbnail requests are cancelled here rather
        // than left to target this activity's views.
        VideoThumbnailLoader.getInstance(getApplicationContext()).cancelAll();
    }
}
