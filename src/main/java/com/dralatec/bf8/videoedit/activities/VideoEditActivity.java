/*
 * Runs the video edit screen. It plays all segments as one preview in a GLPlayerView that sits
 * inside the subtitle preview. It shows the segments in a horizontal RecyclerView, where they can
 * be selected, deleted or reordered by long-press drag, and it opens the crop, cut, subtitle,
 * sound and add-video screens for a result. Data work goes to a VideoEditContract presenter
 * created in onCreate, which calls back into refreshSegments, the progress setters and the success
 * or failure hooks. Playback position is carried across pauses through savedSeekPosition, which
 * onPause writes and onResume or onPrepared reads. needReSeekAfterSwap and activityResultOK decide
 * which of those paths reseeks. The SegmentManager singleton is released in onCreate and before
 * each finish() in this class.
 */
package com.dralatec.bf8.videoedit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseTitleActivity;
import com.dralatec.bf8.activity.HomeActivity;
import com.dralatec.bf8.activity.PublishVideoActivity;
import com.dralatec.bf8.activity.SelectLocalVideoActivity;
import com.dralatec.bf8.dialog.CustomDialog;
import com.dralatec.bf8.model.bean.LocalVideoInfo;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.adapters.SegmentRecycleAdapter;
import com.dralatec.bf8.videoedit.contract.VideoEditContract;
import com.dralatec.bf8.videoedit.customview.CustomSeekBar;
import com.dralatec.bf8.videoedit.customview.GLPlayerView;
import com.dralatec.bf8.videoedit.customview.SubtitlePreView;
import com.dralatec.bf8.videoedit.customview.VideoEditProgressDialog;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.presenter.EditPresenter;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;
import com.dralatec.bf8.videoedit.utils.common.media.VideoPlayer;
import com.prirotor.scaleview.ScaleTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class VideoEditActivity extends BaseTitleActivity implements VideoEditContract.VideoEditView
        , SegmentRecycleAdapter.SegmentActionListener
        , CustomSeekBar.SeekUpdateListener
        , VideoPlayer.PlayerListener {

    private static final String TAG = "VideoEditActivity";
    /**
     * Page name passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the
     * two calls must keep using the same value.
     */
    public static final String LOGGER = "jianjiyemian";
    //数据操作
    private VideoEditContract.VideoEditPresenter vePresenter;
    //编辑界面操作
    private ItemTouchHelper itemTouchHelper;
    /**
     * A single Toast built once in initView and reused by startToSubtitleActivity, so repeated
     * taps reshow the same toast instead of creating new ones.
     */
    private Toast minTimeSpanTip;
    /**
     * Set to true after a successful child-screen result or an added video; hasChanged() falls
     * back to it when the presenter's selected index is not above 1.
     */
    private boolean hasChanged = false;
    /**
     * True only between a successful child result in onActivityResult and the next onPause; while
     * it is true, onResume skips restoring savedSeekPosition because refreshSegments has already
     * reloaded the player.
     */
    private boolean activityResultOK = false;

    /**
     * Player position captured in onPause, pulled back from the very end, and reapplied by
     * onResume and by onPrepared when no swap reseek is pending.
     */
    private long savedSeekPosition = 0;
    private ScaleTextView currentTimeTv;
    private ScaleTextView durationTimeTv;//时间 播放预览
    private GLPlayerView videoEditPreView;
    private SegmentRecycleAdapter segmentRecycleAdapter;
    private CustomSeekBar seekBar;
    LinearLayoutManager layoutManager;

    private ImageView preViewIcon;
    private ScaleTextView segmentsTv;
    private RecyclerView recyclerView;
    /**
     * Kept as fields only so onDestroy can dismiss whichever one is still showing.
     */
    private CustomDialog deleteSegmentDialog, backDialog;

    //拖动效果后刷新播放的索引
    private boolean needReSeekAfterSwap = false;
    /**
     * Drag endpoints: the from index is recorded when a drag starts in onSelectedChanged and the
     * to index when it ends in clearView; both start at -1 before any drag.
     */
    private int swapFromPosition = -1;
    private int swapToPosition = -1;

    private AudioManager audioManager;
    /**
     * Taken from the launching intent's "activity_id" extra (0 when absent) and forwarded
     * unchanged to PublishVideoActivity.
     */
    private int activityId;

    //进度条
    protected VideoEditProgressDialog mProgress;

    public DisplayMetrics mDisplayMetrics;
    private int screenWidthPx;
    private int screenHeightPx;
    private SubtitlePreView subtitlePreView;
    private View loadingView;

    /**
     * Order matters here: initMetrics must run before initView, which reads screenWidthPx and
     * mDisplayMetrics.density. The parsing spinner is shown before the presenter handles the
     * intent and is dismissed later by onPrepared, notifyParseError or showLoading(false).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_video_edit);
        // Normal audio mode, with the hardware volume keys bound to the music stream while this
        // screen is in front.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //初始化段落数据管理器
        SegmentManager.getInstance().release();
        initMetrics();
        initView();
        showProgressDialog("", getString(R.string.parsing_video));
        // The presenter is built with this view and then reads the launching intent; segment lists
        // come back later through refreshSegments.
        vePresenter = new EditPresenter(this);
        vePresenter.handleIntent(getApplicationContext(), getIntent());
        activityId = getIntent().getIntExtra("activity_id", 0);
        LogUtils2.debug(TAG, "activityId = " + activityId);
    }

    /**
     * Reports an edit when the presenter's selected index is above 1, the same index onItemDelete
     * uses to refuse deleting when it equals 1. Otherwise, and also when there is no presenter, it
     * returns the hasChanged field.
     */
    private boolean hasChanged() {
        if (vePresenter != null) {
            if (vePresenter.getSelectedIndex() > 1) {
                return true;
            }
        } else {
            return hasChanged;
        }
        return hasChanged;
    }

    public void initView() {
        Log.i(TAG, "initView: ");
        View view = getView(R.id.sfl_title_left);
        if (null != view) {
            // Same exit rule as onBackPressed: ask for confirmation when there are edits,
            // otherwise release the segments, return to the home screen and finish.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasChanged()) {
                        showBackDialog();
                    } else {
                        //若用户未曾编辑过视频, 直接退出编辑界面
                        SegmentManager.getInstance().release();
                        startAddView();
                        finish();
                    }
                }
            });
        }
        //播放界面
        subtitlePreView = (SubtitlePreView) findViewById(R.id.subtitle_preview);
        // The player view is created in code and added full size and centered inside the subtitle
        // preview, whose width is then forced to the screen width.
        videoEditPreView = new GLPlayerView(getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        subtitlePreView.addView(videoEditPreView, params);

        subtitlePreView.getLayoutParams().width = screenWidthPx;
        // Tapping the preview only pauses; it does nothing until the video is parsed and playing,
        // and it drops keep-screen-on so the display may sleep while paused.
        subtitlePreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoEditPreView.hasParseVideo() && videoEditPreView.isPlaying()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditPreView.pause();
                    preViewIcon.setImageResource(R.mipmap.ic_action_play);
                }
            }
        });
        loadingView = findViewById(R.id.edit_loading_view);
        preViewIcon = (ImageView) findViewById(R.id.preview_icon);
        // The play icon starts playback only once the video is parsed and currently paused; it
        // keeps the screen on, clears the icon image and hides the buffering view.
        preViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoEditPreView.hasParseVideo() && !videoEditPreView.isPlaying()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditPreView.play();
                    preViewIcon.setImageBitmap(null);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        videoEditPreView.setOnPlayBackListener(this);
        currentTimeTv = (ScaleTextView) findViewById(R.id.play_position);
        durationTimeTv = (ScaleTextView) findViewById(R.id.play_duration);
        // Measures the current-time label within the screen bounds. The seek bar gets the screen
        // width minus two label widths minus 10 px, which assumes the duration label is as wide as
        // the current-time label. For example, a 1080 px screen and a 120 px label give 1080 - 240
        // - 10 = 830 px.
        int measuredWidth_widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidthPx, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeightPx, View.MeasureSpec.AT_MOST);
        currentTimeTv.measure(measuredWidth_widthSpec, heightSpec);
        int measuredWidth = currentTimeTv.getMeasuredWidth();
        seekBar = (CustomSeekBar) findViewById(R.id.seek_bar);
        seekBar.getLayoutParams().width = screenWidthPx - (measuredWidth
                * 2) - 10;
        seekBar.setOnSeekUpdateListener(this);
        ScaleTextView cropTv = (ScaleTextView) findViewById(R.id.crop_tv);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) cropTv.getLayoutParams();
        // Each of the four tool labels gets the same size_40 left margin, and the click is bound
        // to its parent so the whole row is tappable.
        layoutParams1.leftMargin = (int) getResources().getDimension(R.dimen.size_40);
        ((View) cropTv.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(VideoEditActivity.this, "trim_enter_button");
                startToCropActivity();
            }
        });
        ScaleTextView cutTv = (ScaleTextView) findViewById(R.id.cut_tv);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) cutTv.getLayoutParams();
        layoutParams2.leftMargin = (int) getResources().getDimension(R.dimen.size_40);
        ((View) cutTv.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(VideoEditActivity.this, "split_enter_button");
                startToCutActivity();
            }
        });
        ScaleTextView subtitle = (ScaleTextView) findViewById(R.id.subtitle);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) subtitle.getLayoutParams();
        layoutParams3.leftMargin = (int) getResources().getDimension(R.dimen.size_40);
        ((View) subtitle.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(VideoEditActivity.this, "subtitles_button");
                // Subtitles are allowed only once both dimensions are known and the video fits
                // 1920x1080 in either orientation. The long side must be at most 1920 and the
                // short side at most 1080, so 1080x1920 passes but 2560x1440 shows the toast. With
                // a zero dimension the tap does nothing.
                int videoWidth = videoEditPreView.getVideoWidth();
                int videoHeight = videoEditPreView.getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                    if (Math.max(videoWidth, videoHeight) > 1920 || Math.min(videoWidth, videoHeight) > 1080) {
                        Toast.makeText(VideoEditActivity.this, getResources().getString(R.string.video_px_too_high_to_subtitle),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        startToSubtitleActivity();
                    }
                }
            }
        });

        ScaleTextView sound = (ScaleTextView) findViewById(R.id.sound);
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) sound.getLayoutParams();
        layoutParams4.leftMargin = (int) getResources().getDimension(R.dimen.size_40);
        ((View) sound.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same resolution gate as the subtitle button, with its own toast text.
                int videoWidth = videoEditPreView.getVideoWidth();
                int videoHeight = videoEditPreView.getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                    if (Math.max(videoWidth, videoHeight) > 1920 || Math.min(videoWidth, videoHeight) > 1080) {
                        Toast.makeText(VideoEditActivity.this, getResources().getString(R.string.video_px_too_high_to_sound),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        startToSoundActivity();
                    }
                }
            }
        });
        segmentsTv = (ScaleTextView) findViewById(R.id.segments_count_tv);
        // Shows a count of 0 until the first refreshSegments call supplies the real list.
        setSegmentsCount(0);
        //recycle view & adapter
        recyclerView = (RecyclerView) findViewById(R.id.segments_recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Item width is size_90 in pixels times density divided by 0.85. For example, 90 px at
        // density 2 gives 211. The list is then pulled left and up by about 15% of that width (31
        // px here), with the top offset taken from size_30 times density.
        int i0 = getResources().getDimensionPixelSize(R.dimen.size_90);
        int layout_width = (int) (i0 * mDisplayMetrics.density / 0.85f);
        final RelativeLayout.LayoutParams rcParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        rcParams.leftMargin = rcParams.leftMargin - com.prirotor.scaleview.ScaleUtils.getInstance().scaleMargin((int) (layout_width * 0.14999998f));
        int layout_marginTop = (int) (getResources().getDimensionPixelSize(R.dimen.size_30) * mDisplayMetrics.density);
        rcParams.topMargin = layout_marginTop - (int) (layout_width * 0.14999998f);
        // The adapter receives the computed item width so its items match the margins set above.
        segmentRecycleAdapter = new SegmentRecycleAdapter(getApplicationContext(), layout_width);
        recyclerView.setAdapter(segmentRecycleAdapter);
        segmentRecycleAdapter.setActionListener(this);

        // Attaches the long-press drag callback declared below; reordering is handled there.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        setRightView(getString(R.string.ok));
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so playback does not run behind the export or the next screen.
                if (videoEditPreView != null && videoEditPreView.isPlaying()) {
                    videoEditPreView.pause();
                }
                //若视频没有编辑, 不经过编辑, 直接保存+返回
                if (hasChanged()) {
                    // With edits, the presenter exports, and the outcome arrives later in
                    // notifyEditSuccess or notifyEditFailed. Without edits, the first segment's
                    // source file path goes straight to publishing. With no segments, nothing
                    // happens.
                    vePresenter.saveEdit();
                } else {
                    List<VideoSegment> segments = vePresenter.getSegments();
                    if (segments != null && segments.size() > 0) {
                        startPublishVideoActivity(segments.get(0).getVideo().path);
                        SegmentManager.getInstance().release();
                        finish();
                    }
                }
            }
        });
        setTitle(getString(R.string.video_edit));
        minTimeSpanTip = Toast.makeText(getApplicationContext(), getString(R.string.min_segment_tip), Toast.LENGTH_SHORT);
    }

    /**
     * Colors the number in the formatted count text red. The number is expected to start at
     * character 1 of the formatted string: a count of 7 colors range [1,2) and a count of 12
     * colors range [1,3).
     */
    private void setSegmentsCount(int segmentsCount) {
        String segmentsText = String.format(getString(R.string.segments_count), segmentsCount);
        SpannableStringBuilder style = new SpannableStringBuilder(segmentsText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_text));
        if (segmentsCount < 10) {
            style.setSpan(colorSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(colorSpan, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        segmentsTv.setText(style);
    }

    /**
     * 初始化屏幕度量信息-尺寸相关
     */
    private void initMetrics() {
        Log.i(TAG, "initMetrics: ");
        // Uses the application context's display metrics; initView relies on both the pixel sizes
        // and the density stored here.
        mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidthPx = mDisplayMetrics.widthPixels;
        screenHeightPx = mDisplayMetrics.heightPixels;
        Log.i("displayMetrics", mDisplayMetrics.toString());
    }

    @Override
    public void setPresenter(VideoEditContract.VideoEditPresenter presenter) {
        // A null argument is ignored so the presenter created in onCreate stays in place.
        if (presenter != null) {
            vePresenter = presenter;
        }
    }

    @Override
    public void refreshSegments(List<VideoSegment> addedSegments) {
        Log.i(TAG, "refreshSegments: " + addedSegments.size());
        if (segmentRecycleAdapter != null && addedSegments != null) {
            // Pushes the same list to the adapter, the count label and the player.
            // needReSeekAfterSwap is then set so that the next onPrepared seeks to the selected
            // segment instead of restoring savedSeekPosition.
            segmentRecycleAdapter.setSegments(addedSegments);
            setSegmentsCount(addedSegments.size());
            //预览register:可适配单/多段落视频
            videoEditPreView.setVideoEntity(addedSegments);
            //拖动效果后, 需刷新播放器(重定位?)
            needReSeekAfterSwap = true;
        }
    }

    @Override
    public void notifyEmptyData() {
        this.showLongToast(getString(R.string.invalid_video));
    }

    @Override
    public void showTip(String tip) {
        this.showShortToast(tip);
    }

    @Override
    public void notifyEditSuccess(String msg, String outPutPath) {
        LogUtils2.debug(TAG, "notifyEditSuccess_path=" + outPutPath);
        LogUtils2.debug(TAG, "notifyEditSuccess_msg=" + msg);
        if (!isFinishing()) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            SegmentManager.getInstance().release();
            //若导出成功, 跳转至发布页
            startPublishVideoActivity(outPutPath);
            finish();
        }
    }

    @Override
    public void notifyEditFailed(String msg) {
        showTip(msg);
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        //若在导出过程中出现问题
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onItemClick(View itemView, int adapterPosition) {
        Log.i(TAG, "onItemClick: pos " + adapterPosition);
        segmentRecycleAdapter.setSelectedPosition(adapterPosition);
        double finalRate = videoEditPreView.seekToSegment(adapterPosition);
        seekBar.setProgress((int) (finalRate * 100000.0));
        currentTimeTv.setText(TimeFormatter.formatHms((int) (videoEditPreView.getDuration() * finalRate) / 1000));
    }

    @Override
    public void onItemDelete(View view, int position) {
        if (vePresenter.getSelectedIndex() == 1) {
            showTip(getString(R.string.cannot_delete_only_one_segment));
        } else if (vePresenter.getSelectedIndex() > 1) {
            showDeleteDialog();
        }
    }

    @Override
    public void onAddClick() {
        MobclickAgent.onEvent(this, "video_plus");
        int videoWidth = videoEditPreView.getVideoWidth();
        int videoHeight = videoEditPreView.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            if (Math.max(videoWidth, videoHeight) > 1920 || Math.min(videoWidth, videoHeight) > 1080) {
                Toast.makeText(this, getResources().getString(R.string.video_px_too_high_to_add),
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, SelectLocalVideoActivity.class);
                intent.putExtra("segment", true);
                startActivityForResult(intent, VideoEditContract.REQUEST_CODE_ADD_VIDEO);
            }
        }
    }

    @Override
    public void onSeekUpdate(int progress, boolean fromUser) {
        if (fromUser && videoEditPreView.hasParseVideo()) {
            double rate = (progress * 1.0f) / seekBar.getMax();
            long position = (long) (videoEditPreView.getDuration() * rate * 1.0);
            videoEditPreView.seek(position);
            currentTimeTv.setText(TimeFormatter.formatHms(position / 1000));//展示时间/s
        }
    }

    @Override
    public void onPlayUpdatePosition(long playingTimeUs, long segmentDuration) {
        Log.i(TAG, "onPlayUpdatePosition: " + playingTimeUs);
        if (seekBar != null) {
            int progress = (int) ((playingTimeUs * 1.0f) / segmentDuration * seekBar.getMax());
            //time/ms
            seekBar.setProgress(progress);
            currentTimeTv.setText(TimeFormatter.formatHms((playingTimeUs) / 1000));//展示时间/s
        }
    }

    @Override
    public void onPlayComplete() {
        Log.i(TAG, "onPlayComplete: ");
        // Pauses explicitly at the end and restores the play icon so the next tap on it restarts
        // playback.
        videoEditPreView.pause();
        preViewIcon.setImageResource(R.mipmap.ic_action_play);
    }

    @Override
    public void onPlayPause() {
        preViewIcon.setImageResource(R.mipmap.ic_action_play);
    }

    @Override
    public void onSwitchPlayingSegment(int segmentIndex) {
        Log.i(TAG, "onSwitchPlayingSegment: index " + segmentIndex);
        // Moves the list highlight as playback crosses into another segment.
        segmentRecycleAdapter.setSelectedPosition(segmentIndex);
    }

    @Override
    public void onError(int what, String message) {
        showTip(message);
    }

    @Override
    public void onPrepared() {
        Log.i(TAG, "onPrepared: ");
        dismissProgressDialog();
        if (durationTimeTv != null) {
            durationTimeTv.setText(TimeFormatter.formatHms(videoEditPreView.getDuration() / 1000));
        }
        if (needReSeekAfterSwap) {//拖动效果后 需要重新定位
            Log.i(TAG, "onPrepared: needReSeekAfterSwap");
            // In each of the three branches the index passed to seekToSegmentDelayed equals the
            // adapter's selected position; the seek bar and label then use the returned fraction
            // scaled as in onItemClick.
            int selectedPosition = segmentRecycleAdapter.getSelectedPosition();
            double finalRate;
            if (selectedPosition == swapFromPosition) {
                finalRate = videoEditPreView.seekToSegmentDelayed(swapFromPosition);
            } else if (selectedPosition == swapToPosition) {
                finalRate = videoEditPreView.seekToSegmentDelayed(swapToPosition);
            } else {
                finalRate = videoEditPreView.seekToSegmentDelayed(selectedPosition);
            }
            seekBar.setProgress((int) (finalRate * 100000.0));
            currentTimeTv.setText(TimeFormatter.formatHms((int) (videoEditPreView.getDuration() * finalRate) / 1000));
            // The flag is consumed here, so only one onPrepared after a refresh or swap reseeks to
            // a segment start.
            needReSeekAfterSwap = false;
        } else {
            // Progress is computed from the unclamped saved position. A position at or within 1 of
            // the end is then pulled back by 50000 before seeking: duration 30000000 with saved
            // 30000000 seeks to 29950000.
            int progress = (int) ((double) (savedSeekPosition * 1.0f / videoEditPreView.getDuration()) * seekBar.getMax());
            seekBar.setProgress(progress);
            if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
                savedSeekPosition = videoEditPreView.getDuration() - 50000L;//避开视频末尾
            }
            Log.i(TAG, "onPrepared: videoEditPreView.seek");
            videoEditPreView.seekDelayed(savedSeekPosition);
            currentTimeTv.setText(TimeFormatter.formatHms(savedSeekPosition / 1000));
        }
    }

    @Override
    public void onVideoSourceChanged() {
    }

    @Override
    public void onSubtitleUpdate(List<SubtitleData> subtitles) {
    }

    /**
     * Requires a selected segment longer than 1000000 duration units; a missing segment shows the
     * invalid-video toast. activityResultOK is cleared before launch so only a RESULT_OK reply
     * sets it again.
     */
    private void startToCropActivity() {
        videoEditPreView.pause();
        if (segmentRecycleAdapter != null) {
            VideoSegment segment = segmentRecycleAdapter.getSelectedSegment();
            if (segment != null) {
                if (segment.getDuration() <= 1000000L) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_segment_too_short_crop), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(VideoEditActivity.this, VideoCropActivity.class);
                    intent.putExtra("SEGMENT", segment);
                    intent.putExtra("SEGMENT_INDEX", segmentRecycleAdapter.getSelectedPosition());
                    //先将activityResultOk置为false
                    activityResultOK = false;
                    intent.putExtra("SEGMENT_VIDEO_INFO", segment.getVideo().getInfo());
                    // The request codes of crop, cut, subtitle, add and dubbing
                    // must match the cases in onActivityResult.
                    startActivityForResult(intent, VideoEditContract.REQUEST_CODE_CROP);
                }
            } else {
                this.showLongToast(getString(R.string.invalid_video));
            }
        }
    }

    /**
     * Same flow as the crop launcher with the same 1000000 limit, but it opens VideoCutActivity
     * and its result arrives under REQUEST_CODE_CUT.
     */
    private void startToCutActivity() {
        videoEditPreView.pause();
        if (segmentRecycleAdapter != null) {
            VideoSegment segment = segmentRecycleAdapter.getSelectedSegment();
            if (segment != null) {
                if (segment.getDuration() <= 1000000L) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_segment_too_short_cut), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(VideoEditActivity.this, VideoCutActivity.class);
                    intent.putExtra("SEGMENT", segment);
                    intent.putExtra("SEGMENT_INDEX", segmentRecycleAdapter.getSelectedPosition());
                    //先将activityResultOk置为false
                    activityResultOK = false;
                    intent.putExtra("SEGMENT_VIDEO_INFO", segment.getVideo().getInfo());
                    startActivityForResult(intent, VideoEditContract.REQUEST_CODE_CUT);
                }
            } else {
                this.showLongToast(getString(R.string.invalid_video));
            }
        }
    }

    /**
     * Unlike crop and cut, the limit here is strict: durations below 1500000 show the shared
     * minTimeSpanTip toast, and exactly 1500000 is accepted.
     */
    private void startToSubtitleActivity() {
        videoEditPreView.pause();
        if (segmentRecycleAdapter != null) {
            VideoSegment segment = segmentRecycleAdapter.getSelectedSegment();
            if (segment != null) {
                if (segment.getDuration() < 1500000L) {
                    minTimeSpanTip.show();
                } else {
                    Intent intent = new Intent(VideoEditActivity.this, VideoSubtitleActivity.class);
                    intent.putExtra("SEGMENT", segment);
                    intent.putExtra("SEGMENT_INDEX", segmentRecycleAdapter.getSelectedPosition());
                    //先将activityResultOk置为false
                    activityResultOK = false;
                    intent.putExtra("SEGMENT_VIDEO_INFO", segment.getVideo().getInfo());
                    startActivityForResult(intent, VideoEditContract.REQUEST_CODE_SUBTITLE);
                }
            } else {
                this.showLongToast(getString(R.string.invalid_video));
            }
        }
    }

    /**
     * The analytics event is logged before the length check, so taps on short segments are counted
     * too. Segments of 2000000 or less are refused with the recording-length toast.
     */
    private void startToSoundActivity() {
        videoEditPreView.pause();
        if (segmentRecycleAdapter != null) {
            VideoSegment segment = segmentRecycleAdapter.getSelectedSegment();
            if (segment != null) {
                MobclickAgent.onEvent(this, "dubbing_enter");
                if (segment.getDuration() <= 2000000L) {
                    Toast.makeText(getApplicationContext(), getString(R.string.audio_record_min_time_tip), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(VideoEditActivity.this, VideoSoundActivity.class);
                    intent.putExtra("SEGMENT", segment);
                    intent.putExtra("SEGMENT_INDEX", segmentRecycleAdapter.getSelectedPosition());
                    //先将activityResultOk置为false
                    activityResultOK = false;
                    intent.putExtra("SEGMENT_VIDEO_INFO", segment.getVideo().getInfo());
                    startActivityForResult(intent, VideoEditContract.REQUEST_CODE_SOUND);
                }
            } else {
                this.showLongToast(getString(R.string.invalid_video));
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (hasChanged()) {
            showBackDialog();
        } else {
            //若用户未曾编辑过视频, 直接退出编辑界面
            SegmentManager.getInstance().release();
            startAddView();
            finish();
        }
    }

    /**
     * Returns to HomeActivity with an "addView" extra rather than simply popping back.
     */
    private void startAddView() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("addView", "addView");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VideoEditContract.REQUEST_CODE_CUT:
                if (resultCode == RESULT_OK) {
                    showLongToast("拆分成功");
                    refreshSegments(vePresenter.getSegments());
                    hasChanged = true;
                    activityResultOK = true;
                }
                break;
            case VideoEditContract.REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK) {
                    showLongToast("剪切成功");
                    refreshSegments(vePresenter.getSegments());
                    hasChanged = true;
                    activityResultOK = true;
                }
                break;
            case VideoEditContract.REQUEST_CODE_SUBTITLE:
                if (resultCode == RESULT_OK) {
                    showLongToast("添加字幕成功");
                    refreshSegments(vePresenter.getSegments());
                    hasChanged = true;
                    activityResultOK = true;
                }
                break;
            case VideoEditContract.REQUEST_CODE_ADD_VIDEO:
                // An added video needs extras. Each path in the "check_video" list goes to the
                // presenter while the parsing spinner shows. activityResultOK is not set here, so
                // onResume still restores savedSeekPosition.
                if (resultCode == RESULT_OK && data.getExtras() != null) {
                    //判断是否解析
                    Serializable extra = data.getSerializableExtra("check_video");
                    if (null != extra) {
                        List<LocalVideoInfo> list1 = (List<LocalVideoInfo>) extra;
                        if (null != list1 && list1.size() > 0) {
                            showProgressDialog("", getString(R.string.parsing_video));
                            hasChanged = true;
                            for (int i = 0; i < list1.size(); i++) {
                                vePresenter.setOutputName(list1.get(i).getPath());
                            }
                        }
                    }
                }
                break;
            case VideoEditContract.REQUEST_CODE_SOUND:
                if (resultCode == RESULT_OK) {
                    showLongToast("添加配音成功");
                    refreshSegments(vePresenter.getSegments());
                    hasChanged = true;
                    activityResultOK = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Discard confirmation: the positive button releases the segments, closes any export dialog,
     * returns home and finishes; the negative button only closes the dialog.
     */
    private void showBackDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(this.getString(R.string.dialog_sure_give_up_edit));
        builder.setNegativeButton(this.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SegmentManager.getInstance().release();
                        dialog.dismiss();
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        startAddView();
                        finish();
                    }
                });
        backDialog = builder.create();
        backDialog.show();
    }


    /**
     * Passes the file path, the forwarded activity id and the file name derived from that path.
     */
    private void startPublishVideoActivity(String filePath) {
        Intent intent = new Intent(VideoEditActivity.this, PublishVideoActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("name", MediaFiles.fileNameOf(filePath));
        startActivity(intent);
    }

    /**
     * On confirm, the segment at the adapter's delete position is removed through the presenter.
     * Only on success does the code pause playback, reload the list and clear the delete position.
     * Clearing happens last because the selected-segment check below still reads the delete
     * position.
     */
    private void showDeleteDialog() {
        CustomDialog.Builder deleteDialogBuilder = new CustomDialog.Builder(this);
        deleteDialogBuilder.setMessage(this.getString(R.string.dialog_sure_delete_segment));
        deleteDialogBuilder.setNegativeButton(this.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        deleteDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (vePresenter.removeSegment(segmentRecycleAdapter.getDeletePosition())) {
                            videoEditPreView.pause();
                            refreshSegments(vePresenter.getSegments());
                            //需要刷新current & seekBar : 删除了当前段落 跳到第一个
                            if (segmentRecycleAdapter.getSelectedPosition() == segmentRecycleAdapter.getDeletePosition()) {
                                segmentRecycleAdapter.setSelectedPosition(0);
                                videoEditPreView.seek(0);
                                currentTimeTv.setText(TimeFormatter.formatHms(0));
                            }
                            segmentRecycleAdapter.clearDeletePosition();
                        }
                        dialog.dismiss();
                    }
                });
        deleteSegmentDialog = deleteDialogBuilder.create();
        deleteSegmentDialog.show();
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            this.showEditProgress();
        } else if (null != this.mProgressDialog) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    @Override
    protected void showProgressDialog(String title, String msg) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (null == title) {
            title = "";
        }
        if (null == msg) {
            msg = "";
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }


    /**
     * 展示视频进度
     */
    public void showEditProgress() {
        if (!VideoEditActivity.this.isFinishing()) {
            try {
                if (mProgress == null) {
                    VideoEditProgressDialog.Builder builder = new VideoEditProgressDialog.Builder(VideoEditActivity.this);
                    mProgress = builder.build();
                }
                mProgress.setCancelable(false);
                mProgress.setTitle("");
                mProgress.show();
            } catch (Exception e) {
                LogUtils2.error("VideoEditActivity showEditProgress exception");
            }
        }
    }

    /**
     * 设置视频进度
     */
    @Override
    public void setEditProgress(int current, String total) {
        if (!VideoEditActivity.this.isFinishing()) {
            try {
                if (!mProgress.isShowing()) {
                    mProgress.show();
                }
                mProgress.setProgress(current, total);
            } catch (Exception e) {
                LogUtils2.error("VideoEditActivity setEditProgress exception");
            }
        }
    }

    /**
     * 设置音频进度
     */
    @Override
    public void setAudioEditProgress(int current, String s) {
        if (!VideoEditActivity.this.isFinishing()) {
            try {
                if (mProgress.isShowing()) {
                    mProgress.setAudioProgress(current, s);
                }
            } catch (Exception e) {
                LogUtils2.error("VideoEditActivity setEditProgress exception");
            }
        }
    }

    /**
     * 音频进度是否可见
     */
    @Override
    public void setAudioEditProgressVisible(boolean visiblie) {
        if (!VideoEditActivity.this.isFinishing()) {
            try {
                if (mProgress.isShowing()) {
                    mProgress.setAudioProgressVisible(visiblie);
                }
            } catch (Exception e) {
                LogUtils2.error("VideoEditActivity setEditProgress exception");
            }
        }
    }


    //长按拖动 左右拖动
    private ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int DRAGS_FLAG = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(DRAGS_FLAG, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // The adapter decides whether the hovered-over move is accepted and performs the
            // visual reorder.
            return segmentRecycleAdapter.moveItem(recyclerView, viewHolder, target);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder != null) {
                //finish swap
                segmentRecycleAdapter.setShowPosition(false);
                preViewIcon.setEnabled(true);
                seekBar.setEnabled(true);
                swapToPosition = viewHolder.getAdapterPosition();
                segmentRecycleAdapter.selectHolderPosition(recyclerView, viewHolder);
                Log.i(TAG, "clearView: swapToPosition " + swapToPosition);
                Log.i(TAG, "swap " + swapFromPosition + "-->" + swapToPosition);
                if (swapFromPosition != swapToPosition) {
                    boolean b = vePresenter.canMoveSegment(swapFromPosition, swapToPosition);
                    if (b) {
                        videoEditPreView.pause();
                        videoEditPreView.setVideoEntity(vePresenter.getSegments());
                        //移动涉及的播放 都需要重新seek
                        if (segmentRecycleAdapter.getSelectedPosition() == swapFromPosition
                                || segmentRecycleAdapter.getSelectedPosition() == swapToPosition) {
                            needReSeekAfterSwap = true;
                        }
                    }
                }
                segmentRecycleAdapter.notifyDataSetChanged();
            } else {
                Log.i(TAG, "clearView: viewHolder null ");
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null) {
                //start swap
                if (viewHolder.getAdapterPosition() != segmentRecycleAdapter.getItemCount() - 1) {
                    segmentRecycleAdapter.setShowPosition(true);
                    preViewIcon.setEnabled(false);
                    seekBar.setEnabled(false);
                    swapFromPosition = viewHolder.getAdapterPosition();
                    segmentRecycleAdapter.selectItem(viewHolder, swapFromPosition);
                    Log.i(TAG, "onSelectedChanged: viewHolder position " + swapFromPosition);
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // findFirst/LastVisibleItemPosition return -1 when nothing is laid out, so the
                    // loop runs only for a valid visible range.
                    if (firstVisibleItem >= 0 && lastVisibleItem >= 0 && firstVisibleItem <= lastVisibleItem) {
                        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                            RecyclerView.ViewHolder h = recyclerView.findViewHolderForAdapterPosition(i);
                            if (i < segmentRecycleAdapter.getItemCount() - 1) {
                                if (h != null && h instanceof SegmentRecycleAdapter.SegmentViewHolder) {
                                    ((SegmentRecycleAdapter.SegmentViewHolder) h).mPositionView.setVisibility(View.VISIBLE);//set position
                                }
                            }
                        }
                    }
                    double relativeTime = videoEditPreView.seekToSegment(swapFromPosition);
                    seekBar.setProgress((int) (relativeTime * 100000.0));
                    currentTimeTv.setText(TimeFormatter.formatHms(((int) (videoEditPreView.getDuration() * relativeTime)) / 1000));
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(70);
                }
            } else {
                Log.i(TAG, "onSelectedChanged: viewHolder null ");
            }
        }


    };

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
        currentTimeTv.setText(TimeFormatter.formatHms(0));
        //resume back after config
        if (videoEditPreView.hasParseVideo() && !activityResultOK) {//需要activityResulltOk判断
            // Same mapping as in onPrepared: progress is taken from the unclamped value, and a
            // saved position at the end is pulled back by 50000 before the delayed seek.
            int progress = (int) ((double) ((savedSeekPosition * 1.0f) / videoEditPreView.getDuration()) * seekBar.getMax());
            seekBar.setProgress(progress);
            if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
                savedSeekPosition = videoEditPreView.getDuration() - 50000L;//避开视频末尾
            }
            videoEditPreView.seekDelayed(savedSeekPosition);
            currentTimeTv.setText(TimeFormatter.formatHms(savedSeekPosition / 1000));
        }
        if (vePresenter != null) {
            vePresenter.playPreview();
        }
        MobclickAgent.onPageStart(LOGGER);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
        savedSeekPosition = videoEditPreView.getCurrentPosition();
        if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
            savedSeekPosition = videoEditPreView.getDuration() - 100000L;//避开视频末尾
        }
        videoEditPreView.pause();
        if (vePresenter != null) {
            vePresenter.pausePreview();//暂停预览
        }
        // Cleared here so a child result affects only the onResume that directly follows it.
        activityResultOK = false;
        MobclickAgent.onPageEnd(LOGGER);
    }

    @Override
    public void notifyParseError() {
        // Closes and drops the parsing spinner so the next showProgressDialog builds a fresh one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        Toast.makeText(getApplicationContext(), "不支持的文件", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (vePresenter != null) {
            vePresenter.exportVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vePresenter != null) {
            vePresenter.cancelEdit();
        }
        if (videoEditPreView != null) {
            videoEditPreView.release();
        }
        if (deleteSegmentDialog != null && deleteSegmentDialog.isShowing()) {
            deleteSegmentDialog.dismiss();
            deleteSegmentDialog = null;
        }
        if (backDialog != null && backDialog.isShowing()) {
            backDialog.dismiss();
            backDialog = null;
        }
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
        VideoThumbnailLoader.getInstance(getApplicationContext()).cancelAll();
        File picDir = new File(StorageHelper.getPicturesDir());
        if (picDir.exists() && picDir.isDirectory()) {
            File[] files = picDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) file.delete();
                }
            }
            picDir.delete();
        }
        File audioDir = new File(StorageHelper.getAudiosDir());
        if (audioDir.exists() && audioDir.isDirectory()) {
            File[] files = audioDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) file.delete();
                }
            }
            audioDir.delete();
        }
    }

    @Override
    public void onBufferingStart() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBufferingEnd() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
