/*
 * Lets the user place timed subtitles over one video segment. A horizontal thumbnail strip acts as
 * the timeline under a fixed centre line. Its scroll offset `location` divided by
 * `segmentSumWidth` gives the playback fraction, which drives seeking, the time label, the shadow
 * rectangles of existing subtitles and the subtitles drawn over the preview. Adding a subtitle is
 * a round trip: the style editor returns its result through onActivityResult, which sets
 * isEditing, and onResume restarts playback from savedSeekPosition. The span from there to the
 * current position becomes a new SubtitleData when the confirm button is pressed, or when the
 * pause callback follows it. The presenter owns the segment and its saved subtitles, and new ones
 * reach it only through the OK confirmation dialog.
 */
package com.dralatec.bf8.videoedit.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.bf8.R;
import com.dralatec.bf8.activity.BaseTitleActivity;
import com.dralatec.bf8.dialog.CustomDialog;
import com.dralatec.bf8.videoedit.contract.VideoEditContract;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.bf8.videoedit.adapters.VideoSubtitleRecyclerAdapter;
import com.dralatec.bf8.videoedit.contract.SubtitleEditContract;
import com.dralatec.bf8.videoedit.customview.GLPlayerView;
import com.dralatec.bf8.videoedit.customview.SubtitlePreView;
import com.dralatec.bf8.videoedit.customview.SubtitleRecyclerView;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.presenter.VideoCutPresenter;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;
import com.dralatec.bf8.videoedit.utils.common.media.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, the preview's selection listener, the strip's edge-drag listener
 * and the player's callback target, so UI state changes arrive from all four directions and share
 * the fields below.
 */
public class VideoSubtitleActivity extends BaseTitleActivity implements SubtitleEditContract.SubtitleEditView,
        SubtitlePreView.CheckSubtitleListener, SubtitleRecyclerView.SubtitleModifyListener, VideoPlayer.PlayerListener {

    private static final String TAG = "VideoSubtitleActivity";
    public static final String LOGGER = "zimuyemian";
    /**
     * Length of video covered by one thumbnail item in getSegments; any remainder shorter than
     * this at the end of the segment gets no item.
     */
    public static final int MIN_SEGMENT_TIME = 1500000;
    /**
     * Shortest allowed subtitle span, in segment time units. It is enforced when starting and
     * confirming an add, while scrolling back during an edit (through minWidth), and when dragging
     * a subtitle edge in onSubtitleModify.
     */
    public static final int MIN_TIME_SPAN = 500000;
    /**
     * Set by loadVideo. freshPreView, saveSubtitle and freshShadow read it without a null check;
     * freshShadow returns early until the player reports a parsed video.
     */
    private VideoSegment segmentToPlay;


    private SharedPreferences sharedPreferences;
    /**
     * Read from preferences each time a subtitle is saved; it stays true until the first save
     * writes false, so the edit tip is shown once per install.
     */
    private boolean firstAddSubtitle;
    private static final String FIRST_ADD = "FIRST_ADD";

    /**
     * Player position captured in onPause. While an add is in progress, it is the segment-local
     * start time of the subtitle being placed, because the editor is launched from that position.
     */
    private long savedSeekPosition = 0;
    /**
     * Previous savedSeekPosition, kept by onPause so onResume can restore the pending subtitle's
     * start after an interruption that returns no new style.
     */
    private long savedSeekPositionOld = 0;
    /**
     * Total pixels the strip has scrolled, counted from the start of the head item. Because the
     * head item is half the screen wide, location 0 puts the first frame under the centre line.
     */
    private int location = 0;
    /**
     * Half the screen width: the width of the padding head item, and also half of the time window
     * that freshShadow maps onto the screen.
     */
    private int headViewWidth = 0;
    /**
     * Time covered by headViewWidth pixels. A value of -1 means not yet computed; it is filled
     * lazily once segment duration and segmentSumWidth are known.
     */
    private long headViewTimeWidth = -1;
    /**
     * Segment time per pixel of strip, that is duration / segmentSumWidth; onSubtitleModify uses
     * it to turn drag offsets into time.
     */
    private double timeDivWidth = -1;
    /**
     * Pixel width equivalent to MIN_TIME_SPAN, passed to the strip so it can limit edge drags.
     */
    private int minWidth = -1;
    private int screenWidthPx;
    private int screenHeightPx;
    int segmentItemWidth, segmentItemHeight;
    private int scrollState = 0;
    /**
     * True whenever the strip's scroll state is not idle; only then do scroll offsets seek the
     * player, so scrollBy calls driven by playback updates do not seek back into the player.
     */
    private boolean isDraggingOrFling = false;

    private AudioManager audioManager;
    private VideoSubtitleRecyclerAdapter viewAdapter;
    private SubtitleRecyclerView segmentView;
    private RelativeLayout segmentViewContainer;
    private SubtitlePreView subtitlePreView;
    LinearLayoutManager layoutManager;

    public DisplayMetrics mDisplayMetrics;

    private GLPlayerView videoEditPreView;
    private ImageView btnPlay, btnSubtitleEdit;
    private TextView segmentDurationTv, playTimeTv;
    private View editSubtitleTip;

    /**
     * --------------------Subtitle config variables---------------------------
     */
    private List<SubtitleData> editingSubtitleData;
    /**
     * Scratch list reused by freshPreView; it is cleared before each filtering pass.
     */
    private List<SubtitleData> tempSubtitleDataList;
    /**
     * Rectangles in strip-view pixels, kept parallel by index with shadowSubtitleList. Entries are
     * reused in place and trimmed to the visible count on each freshShadow.
     */
    private List<Rect> shadowRectList;
    private List<SubtitleData> shadowSubtitleList;

    private SubtitleEditContract.SubtitleEditPresenter vsPresenter;


    private CustomDialog confirmDialog, backDialog;

    private Toast minTimeSpanTip;

    /**
     * Style values returned by the style editor. They are copied into a SubtitleData by the
     * MSG_START handler, saveSubtitle and the modify branch of onActivityResult.
     */
    private RectF subtitleLocation = null;
    private String subtitleBitmapPath = null;
    private int subtitleType = -1;
    private String subtitleTextLineOne = null, subtitleTextLineTwo = null;

    /**
     * Index of the selected subtitle, or -1 for none. It points into editingSubtitleData when
     * selectInEditingSubtitleList is true, otherwise into the presenter segment's subtitle list.
     */
    private int selectedIndexSubtitleList = -1;
    private boolean selectInEditingSubtitleList = true;
    /**
     * True from an accepted add result until saveSubtitle or onPause; while true, scrolling back
     * is limited and the editing rectangle is drawn.
     */
    boolean isEditing = false;
    /**
     * Set by the confirm button. saveSubtitle acts only when both this and isEditing are set, so
     * pauses from other paths do not create a subtitle.
     */
    boolean readyToSave = false;
    /**
     * A style was picked but its span is not yet committed; while set, play resumes from
     * seekPosition, and both the OK and back buttons ask before leaving.
     */
    boolean editNotConfirmed = false;

    /**
     * Turns strip scrolling into a timeline position, then redraws shadows and preview and seeks
     * the player during user scrolls.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.i(TAG, "onScrollStateChanged: newState " + newState);
            // Remembered so onScrolled can tell user drags and flings apart from programmatic
            // scrolls.
            scrollState = newState;
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                isDraggingOrFling = true;
            } else {
                isDraggingOrFling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (segmentSumWidth <= 0) {
                return;
            }

            // The first visible item decides how location is computed: position 0 is the head
            // item, 1 the first thumbnail, later positions add whole item widths.
            int front = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            //top left point is checked point of item
            //area from head view to last item of this view
            View v = layoutManager.findViewByPosition(front);
            // Example with headViewWidth 540 and segmentItemWidth 100: if item 3 is first visible
            // with left edge at -30, location = 540 + 100 * 2 + 30 = 770.
            if (front == 0) {
                location = -v.getLeft();
            } else if (front == 1) {
                location = headViewWidth - v.getLeft();
            } else {
                location = headViewWidth + segmentItemWidth * (front - 1) - v.getLeft();
            }
            //keep the editing range above the minimum time span while scrolling
            if (scrollState != RecyclerView.SCROLL_STATE_IDLE && isEditing && segmentToPlay != null) {
                double percentage = location * 1.0 / segmentSumWidth;

                // Conversion factors are computed on first need, since segmentSumWidth is only
                // final after loadVideo.
                if (headViewTimeWidth < 0 || minWidth < 0) {
                    timeDivWidth = (1.0 * segmentToPlay.getDuration() / segmentSumWidth);
                    headViewTimeWidth = (long) (headViewWidth * timeDivWidth);
                    minWidth = (int) (MIN_TIME_SPAN / timeDivWidth);
                    segmentView.setMinTimeSpan(minWidth);
                }

                // dWidth is the number of pixels scrolled since the subtitle's start
                // (savedSeekPosition); remainWidth is the centre line minus that distance.
                int dWidth = (int) ((percentage - savedSeekPosition * 1.0 / segmentToPlay.getDuration()) * segmentSumWidth);
                //remain time span
                int remainWidth = Math.max(0, headViewWidth - dWidth);

                // remainWidth above headViewWidth - minWidth means the span is shorter than
                // minWidth. Example: minWidth 50 and dWidth 30 give remainWidth 510 > 490, so a
                // backward scroll (dx < 0) is undone.
                if (remainWidth > headViewWidth - minWidth && dx < 0) {
                    // Scrolling back by the same amount re-enters onScrolled with a positive dx,
                    // which passes the check; the return skips redrawing for the rejected step.
                    segmentView.scrollBy(-dx, 0);

                    if (!minTimeSpanTip.getView().isShown()) {
                        minTimeSpanTip.show();
                    }

                    return;
                } else if (editNotConfirmed && location == segmentSumWidth && dx > 0) {
                    Toast.makeText(getApplicationContext(), R.string.subtitle_end_tip, Toast.LENGTH_SHORT).show();
                }

            }
            //update rectangle in segmentView
            if (front == 0) {
                int x = Math.max(0, v.getRight());
                segmentView.updateFrontPoint(x);
            } else {
                segmentView.updateFrontPoint(0);
            }

            // Symmetric to the front point: while the last item (the tail padding) is visible, its
            // left edge limits the drawing.
            if (end == viewAdapter.getItemCount() - 1) {
                v = layoutManager.findViewByPosition(end);
                int x = Math.min(screenWidthPx, v.getLeft());
                segmentView.updateEndPoint(x);
            } else {
                segmentView.updateEndPoint(screenWidthPx);
            }

            freshShadow();

            if (videoEditPreView.hasParseVideo()) {
                freshPreView();
                if (isDraggingOrFling) {
                    // Maps the strip fraction onto the player's duration. Example: location 250 of
                    // 1000 on a 10,000,000 duration seeks to 2,500,000.
                    seekPosition = (long) ((int) ((location * 1.0 / segmentSumWidth) * videoEditPreView.getDuration()));
                    videoEditPreView.seek(seekPosition);
                }
            }

        }
    };
    private long seekPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initMetrics must run before initView, because view sizes there use screenWidthPx.
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_video_subtitle);

        audioManager  = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Preferences file named after TAG; it only holds the FIRST_ADD flag here.
        sharedPreferences = getSharedPreferences(TAG, MODE_PRIVATE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        initMetrics();
        initView();

        vsPresenter = new VideoCutPresenter(this);
        vsPresenter.handleIntent(getApplicationContext(), getIntent());

        // The dialog stays up until onPrepared, onResume with a parsed video, or notifyParseError
        // dismisses it.
        showProgressDialog("", getString(R.string.parsing_video));
    }

    /**
     * ------------------Initial view-----------------------------------------
     */
    private void initView() {


        setTitle((getString(R.string.subtitle)));

        // The right title button is relabelled between "ok" and "save edit" as a subtitle is
        // selected and deselected.
        setRightView(getString(R.string.ok));

        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MobclickAgent.onEvent(VideoSubtitleActivity.this,"subtitles_ok_button");

                //checked subtitle edit part
                if (selectedIndexSubtitleList != -1) {
                    selectedIndexSubtitleList = -1;
                    setRightView(getString(R.string.ok));
                    segmentView.clearCheckedSubtitleData();
                    subtitlePreView.clearCheckSubtitle();
                    btnSubtitleEdit.setImageResource(R.mipmap.subtitle_add);
                    editNotConfirmed = false;
                } else if (hasChanged() || editNotConfirmed) {
                    // has edit
                    if (editNotConfirmed) {
                        showBackDialog();
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    finish();
                }
            }
        });

        View backBtn = getView(R.id.sfl_title_left);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the OK button, back never offers to save; any change leads to the
                    // discard dialog.
                    if (hasChanged() || editNotConfirmed) {
                        showBackDialog();
                    } else {
                        finish();
                    }
                }
            });
        }
        editSubtitleTip = findViewById(R.id.edit_subtitle_tip);

        //preview layout
        subtitlePreView = (SubtitlePreView) findViewById(R.id.subtitle_preview_container);
        // The overlay is forced to screen width so subtitle positions line up with the video
        // preview.
        subtitlePreView.getLayoutParams().width = screenWidthPx;
        subtitlePreView.setCheckSubtitleListener(this);
        subtitlePreView.enableEdit();
        subtitlePreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the overlay only pauses. With an uncommitted edit it stores the
                // position so the next play resumes there.
                if (videoEditPreView.hasParseVideo() && videoEditPreView.isPlaying()) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditPreView.pause();
                    if (editNotConfirmed) {
                        seekPosition = videoEditPreView.getCurrentPosition();
                    }
                    btnPlay.setImageResource(R.mipmap.ic_action_play);
                }
            }
        });

        videoEditPreView = (GLPlayerView) findViewById(R.id.subtitle_preview);
        videoEditPreView.setOnPlayBackListener(this);

        segmentView = (SubtitleRecyclerView) findViewById(R.id.video_subtitle_recycler_view);
        // Item height is scaled for the device and width is 0.7 of it; both feed into every
        // pixel/time conversion.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.size_160);
        segmentItemHeight = com.prirotor.scaleview.ScaleUtils.getInstance().scale(itemHeight);
        segmentItemWidth = (int) (segmentItemHeight * 0.7f);
        ((RelativeLayout.LayoutParams) segmentView.getLayoutParams()).height = segmentItemHeight;

        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        segmentView.setLayoutManager(layoutManager);
        segmentView.addOnScrollListener(scrollListener);
        segmentView.setSubtitleModifyListener(this);

        segmentViewContainer = (RelativeLayout) findViewById(R.id.subtitle_recyclerView_container);
        // The last constructor argument is the head item width, half the screen, matching
        // headViewWidth below.
        viewAdapter = new VideoSubtitleRecyclerAdapter(getApplicationContext(), segmentItemWidth, segmentItemHeight,
                screenWidthPx / 2);
        segmentView.setAdapter(viewAdapter);
        // Provisional value; loadVideo recomputes it once the segments are set. Subtracting 2
        // excludes the head and tail padding items.
        segmentSumWidth = segmentItemWidth * (viewAdapter.getItemCount() - 2);
        headViewWidth = screenWidthPx / 2;

        // The drawing area starts at the head item's right edge (screen centre) and ends at screen
        // width until the first scroll updates it.
        segmentView.updateFrontEndPoint(headViewWidth, screenWidthPx);


        //add subtitle function
        btnPlay = (ImageView) findViewById(R.id.play_or_pause);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playing from a position within 1 of the end restarts from 0. With an uncommitted
                // edit it refuses instead, since the subtitle would have no room.
                if (!videoEditPreView.isPlaying()) {
                    long currentPos = videoEditPreView.getCurrentPosition();
                    if ((videoEditPreView.getDuration() - currentPos) <= 1) {
                        if (editNotConfirmed) {
                            Toast.makeText(getApplicationContext(), R.string.subtitle_end_tip, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            videoEditPreView.seek(0);
                        }

                    }

                    // Keeps the screen on while playing; every pause path clears the flag again.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    Log.i(TAG, "onClick: " + seekPosition + " " + editNotConfirmed);
                    // With an uncommitted edit, playback resumes from the last paused or scrolled
                    // position instead of wherever the player stands.
                    if (editNotConfirmed) {
                        videoEditPreView.play(seekPosition);
                    } else {
                        videoEditPreView.play();
                    }
                    // Thumb dragging is disabled while playing and re-enabled in onPlayPause.
                    segmentView.enableThumbed(false);
                    btnPlay.setImageResource(R.mipmap.subtitle_pause);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditPreView.pause();
                    if (editNotConfirmed) {
                        seekPosition = videoEditPreView.getCurrentPosition();
                    }

                    btnPlay.setImageResource(R.mipmap.subtitle_play);
                }

            }
        });

        btnSubtitleEdit = (ImageView) findViewById(R.id.add_subtitle);

        btnSubtitleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three modes share this button: add (nothing editing or selected), delete (a
                // subtitle selected) and confirm (an add in progress).
                if (!isEditing && selectedIndexSubtitleList == -1) {
                    MobclickAgent.onEvent(VideoSubtitleActivity.this,"subtitles_edit_button");

                    // An add needs at least MIN_TIME_SPAN before the end. Example: duration
                    // 10,000,000 and position 9,600,000 give 10,100,000 >= 10,000,000, so only the
                    // tip is shown.
                    if (videoEditPreView.getCurrentPosition() + MIN_TIME_SPAN >= videoEditPreView.getDuration()) {
                        minTimeSpanTip.show();
                    } else {
                        if (videoEditPreView != null) {
                            videoEditPreView.pause();
                        }
                        startSubtitleEditActivity();
                    }

                } else if (selectedIndexSubtitleList != -1) {
                    // After removing the selection, shadows and preview are redrawn so the deleted
                    // subtitle disappears at once.
                    deleteSelectEditing();
                    freshShadow();
                    freshPreView();

                    setRightView(getString(R.string.ok));
                    btnSubtitleEdit.setImageResource(R.mipmap.subtitle_add);
                    editNotConfirmed = false;
                } else {
                    // The confirmed span must be longer than MIN_TIME_SPAN measured from its
                    // start, savedSeekPosition.
                    if (savedSeekPosition + MIN_TIME_SPAN >= videoEditPreView.getCurrentPosition()) {
                        minTimeSpanTip.show();

                    } else {
                        // When playing, the save is deferred: pausing triggers onPlayPause, which
                        // calls saveSubtitle with readyToSave set.
                        if (videoEditPreView.isPlaying()) {
                            readyToSave = true;
                            videoEditPreView.pause();
                            //wait preview Pause callback
                        } else {
                            //save drop text
                            readyToSave = true;
                            saveSubtitle();
                        }
                    }
                }
            }
        });

        segmentDurationTv = (TextView) findViewById(R.id.segment_duration);
        playTimeTv = (TextView) findViewById(R.id.current_time_tv);

        // One Toast instance is reused so repeated rejections do not stack new toasts.
        minTimeSpanTip = Toast.makeText(getApplicationContext(), getString(R.string.min_time_tip), Toast.LENGTH_SHORT);
    }

    /**
     * Commits the in-progress add. It clears both flags first, so a second call (for example from
     * another pause) does nothing.
     */
    private void saveSubtitle() {
        if (isEditing && readyToSave) {
            isEditing = false;
            readyToSave = false;
            // Both bounds are made absolute by adding the segment start. Example: segment start
            // 2,000,000, duration 10,000,000, savedSeekPosition 1,000,000, location 300 of 1000
            // gives start 3,000,000 and end 5,000,000.
            long startTime = savedSeekPosition + segmentToPlay.getStartTime();
            long endTime = (long) (location * 1.0 / segmentSumWidth * segmentToPlay.getDuration()) + segmentToPlay.getStartTime();
            SubtitleData sd = new SubtitleData(startTime, endTime, subtitleBitmapPath,
                    subtitleLocation,
                    subtitleTextLineOne,
                    subtitleTextLineTwo, subtitleType);

            // The placeholder overlay from MSG_START is removed before the real subtitle is added
            // to the list.
            subtitlePreView.clearEditingSubtitleData();
            addEditingSubtitleData(sd);
            segmentView.clearUpdateRect();
            freshPreView();

            freshShadow();

            // Shows the how-to-edit tip for 5 seconds after the first saved subtitle ever; commit
            // writes the flag synchronously.
            firstAddSubtitle = sharedPreferences.getBoolean(FIRST_ADD, true);
            if (firstAddSubtitle) {
                if (editSubtitleTip != null && editSubtitleTip.getVisibility() != View.VISIBLE) {
                    editSubtitleTip.setVisibility(View.VISIBLE);
                    editSubtitleTip.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editSubtitleTip.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
                sharedPreferences.edit().putBoolean(FIRST_ADD, false).commit();
            }
            btnSubtitleEdit.setImageResource(R.mipmap.subtitle_add);
            editNotConfirmed = false;

        }
    }


    //delete the selected subtitle
    private void deleteSelectEditing() {
        // Removes from whichever list the selection points into. An index out of range leaves the
        // selection unchanged and removes nothing.
        if (selectInEditingSubtitleList) {
            if (selectedIndexSubtitleList >= 0 && selectedIndexSubtitleList < editingSubtitleData.size()) {
                editingSubtitleData.remove(selectedIndexSubtitleList);
                selectedIndexSubtitleList = -1;
            }
        } else {
            // Deletion from saved subtitles acts on the list the presenter's segment returns.
            List<SubtitleData> data = vsPresenter.getVideoSegment().getSubtitles();
            if (data != null && selectedIndexSubtitleList >= 0 && selectedIndexSubtitleList < data.size()) {
                data.remove(selectedIndexSubtitleList);
                selectedIndexSubtitleList = -1;
            }

        }
    }


    /**
     * Rebuilds the rectangles that mark subtitles on the strip. The visible strip spans two head
     * widths centred on location, so the time window is current time minus and plus
     * headViewTimeWidth. Saved subtitles are added first, then those being edited, and both are
     * placed in the same indexed lists.
     */
    private void freshShadow() {
        if (!videoEditPreView.hasParseVideo()) {
            return;
        }
        double percentage = location * 1.0 / segmentSumWidth;

        if (headViewTimeWidth < 0) {
            timeDivWidth = (1.0 * segmentToPlay.getDuration() / segmentSumWidth);
            headViewTimeWidth = (long) (headViewWidth * timeDivWidth);
            minWidth = (int) (MIN_TIME_SPAN / timeDivWidth);
            segmentView.setMinTimeSpan(minWidth);
        }

        // Example: duration 10,000,000 over 1000 px gives 10,000 per pixel, so headViewTimeWidth
        // is 5,400,000 for a 540 px head; at location 500 the window is -400,000 to 10,400,000.
        long startTime = (long) (segmentToPlay.getDuration() * percentage) - headViewTimeWidth;
        long endTime = startTime + 2 * headViewTimeWidth;

        if (shadowRectList == null) {
            shadowRectList = new ArrayList<Rect>();
        }
        if (shadowSubtitleList == null) {
            shadowSubtitleList = new ArrayList<SubtitleData>();
        }

        // Existing entries are overwritten from index 0; only the count beyond the old size is
        // appended, and leftovers are trimmed after both loops.
        int total = shadowRectList.size();
        int index = 0;

        List<SubtitleData> subtitles = segmentToPlay.getSubtitles();

        if (subtitles != null) {
            int size = subtitles.size();

            for (int i = 0; i < size; i++) {
                SubtitleData sd = subtitles.get(i);
                //local segment time
                long sTime = sd.getStartTime() - segmentToPlay.getStartTime();
                long eTime = sd.getEndTime() - segmentToPlay.getStartTime();

                //start or end inside the visible range
                if ((sTime > startTime && sTime < endTime) || (eTime > startTime && eTime < endTime)) {
                    int sx = Math.max(0, (int) (((sTime - startTime) * headViewWidth) / headViewTimeWidth));
                    int ex = Math.min((int) (((eTime - startTime) * headViewWidth) / headViewTimeWidth), 2 * headViewWidth);

                    //reset rect and subtitleList
                    if (index >= total) {
                        shadowRectList.add(new Rect(sx, 0, ex, segmentItemHeight));
                        shadowSubtitleList.add(new SubtitleData(sd));
                    } else {
                        // The subtitle slot holds a copy made with the copy constructor, so the
                        // strip works on its own instances.
                        shadowSubtitleList.remove(index);
                        shadowSubtitleList.add(index, new SubtitleData(sd));
                        // Reused rectangles only get new left and right; top and bottom keep the
                        // values they were created with.
                        shadowRectList.get(index).left = sx;
                        shadowRectList.get(index).right = ex;
                    }
                    index++;
                    //subtitle covers the whole visible range
                } else if (sTime <= startTime && eTime >= endTime) {
                    if (index >= total) {
                        shadowRectList.add(new Rect(0, 0, 2 * headViewWidth, segmentItemHeight));
                        shadowSubtitleList.add(new SubtitleData(sd));
                    } else {
                        shadowSubtitleList.remove(index);
                        shadowSubtitleList.add(index, new SubtitleData(sd));
                        shadowRectList.get(index).left = 0;
                        shadowRectList.get(index).right = 2 * headViewWidth;
                    }
                    index++;
                }
            }
        }

        //add current editing item
        if (editingSubtitleData != null) {
            int size = editingSubtitleData.size();

            for (int i = 0; i < size; i++) {
                SubtitleData sd = editingSubtitleData.get(i);
                //local segment time
                long sTime = sd.getStartTime() - segmentToPlay.getStartTime();
                long eTime = sd.getEndTime() - segmentToPlay.getStartTime();

                //start or end inside the visible range
                if ((sTime > startTime && sTime < endTime) || (eTime > startTime && eTime < endTime)) {
                    int sx = Math.max(0, (int) (((sTime - startTime) * headViewWidth) / headViewTimeWidth));
                    int ex = Math.min((int) (((eTime - startTime) * headViewWidth) / headViewTimeWidth), 2 * headViewWidth);

                    //reset rect and subtitleList
                    if (index >= total) {
                        shadowRectList.add(new Rect(sx, 0, ex, segmentItemHeight));
                        shadowSubtitleList.add(new SubtitleData(sd));
                    } else {
                        shadowSubtitleList.remove(index);
                        shadowSubtitleList.add(index, new SubtitleData(sd));
                        shadowRectList.get(index).left = sx;
                        shadowRectList.get(index).right = ex;
                    }
                    index++;
                    //subtitle covers the whole visible range
                } else if (sTime <= startTime && eTime >= endTime) {
                    if (index >= total) {
                        shadowRectList.add(new Rect(0, 0, 2 * headViewWidth, segmentItemHeight));
                        shadowSubtitleList.add(new SubtitleData(sd));
                    } else {
                        shadowSubtitleList.remove(index);
                        shadowSubtitleList.add(index, new SubtitleData(sd));
                        shadowRectList.get(index).left = 0;
                        shadowRectList.get(index).right = 2 * headViewWidth;
                    }
                    index++;
                }
            }
        }

        // Drops the stale tail by copying the first index entries into fresh lists and clearing
        // the old ones.
        if (index < total) {
            List<Rect> temp = new ArrayList<Rect>(index);
            for (int i = 0; i < index; i++) {
                temp.add(shadowRectList.get(i));
            }
            shadowRectList.clear();
            shadowRectList = temp;

            List<SubtitleData> sdt = new ArrayList<SubtitleData>(index);
            for (int i = 0; i < index; i++) {
                sdt.add(shadowSubtitleList.get(i));
            }
            shadowSubtitleList.clear();
            shadowSubtitleList = sdt;

        }

        segmentView.refreshRectList(shadowRectList);
        segmentView.refreshSubtitleList(shadowSubtitleList);

        // The time label shows the strip position, divided by 1000 for the formatter.
        long time = (long) ((videoEditPreView.getDuration() * percentage) * 1.0);
        playTimeTv.setText(TimeFormatter.formatPreciseTime(time / 1000));

        if (isEditing) {
            // remainWidth is the x at which the editing span starts: the centre line minus the
            // pixels scrolled since savedSeekPosition, clamped at 0. Example: 100 px scrolled with
            // a 540 px head gives 440.
            int dWidth = (int) ((percentage - savedSeekPosition * 1.0 / videoEditPreView.getDuration()) * segmentSumWidth);
            //remain time span
            int remainWidth = Math.max(0, headViewWidth - dWidth);
            segmentView.updateEditingRect(
                    remainWidth,
                    headViewWidth,
                    segmentItemHeight);
        }

    }


    /**
     * update the subtitles shown in the preview for the current position
     */
    private void freshPreView() {
        // Current segment-local time from the strip, the same fraction used for seeking.
        long currentPlayPos = (long) (location * 1.0 / segmentSumWidth * segmentToPlay.getDuration());
        long segmentStartPos = segmentToPlay.getStartTime();

        if (editingSubtitleData != null) {
            if (tempSubtitleDataList == null) {
                tempSubtitleDataList = new ArrayList<SubtitleData>();
            }
            tempSubtitleDataList.clear();
            int size = editingSubtitleData.size();
            for (int i = 0; i < size; i++) {
                SubtitleData subtitleData = editingSubtitleData.get(i);
                // Editing subtitles are shown when the current time lies within their span, both
                // ends inclusive.
                if (subtitleData.getStartTime() - segmentStartPos <= currentPlayPos && subtitleData.getEndTime() - segmentStartPos >= currentPlayPos) {
                    tempSubtitleDataList.add(subtitleData);
                }
            }

            subtitlePreView.updateEditingSubtitleData(tempSubtitleDataList);
        }

        List<SubtitleData> dataList = vsPresenter.getVideoSegment().getSubtitles();

        if (dataList != null) {
            if (tempSubtitleDataList == null) {
                tempSubtitleDataList = new ArrayList<SubtitleData>();
            }
            tempSubtitleDataList.clear();
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                SubtitleData subtitleData = dataList.get(i);
                // Saved subtitles get one extra unit at the end, so a subtitle still shows exactly
                // at its end time.
                if (subtitleData.getStartTime() - segmentStartPos <= currentPlayPos && subtitleData.getEndTime() - segmentStartPos + 1 >= currentPlayPos) {
                    tempSubtitleDataList.add(subtitleData);
                }
            }

            subtitlePreView.updateSubtitleData(tempSubtitleDataList);
        }
    }

    /**
     * Unsaved work is either subtitles added in this session or changes the presenter reports on
     * the saved ones.
     */
    private boolean hasChanged() {
        return (editingSubtitleData != null && editingSubtitleData.size() > 0) || vsPresenter.hasUnsavedChanges();
    }


    @Override
    public void setPresenter(SubtitleEditContract.SubtitleEditPresenter presenter) {
        // A null presenter is ignored, keeping the one created in onCreate.
        if (presenter != null) {
            vsPresenter = presenter;
        }
    }

    /**
     * New subtitles are appended in save order; selection indices and the modify and delete paths
     * refer to this order.
     */
    private void addEditingSubtitleData(SubtitleData sd) {
        if (editingSubtitleData == null) {
            editingSubtitleData = new ArrayList<SubtitleData>();
        }
        editingSubtitleData.add(sd);
    }


    /**
     * ------------------LifeCycle method-------------------------------------
     */

    @Override
    protected void onResume() {
        super.onResume();
        if (videoEditPreView.hasParseVideo()) {
            dismissProgressDialog();
            // onActivityResult runs before onResume, so a confirmed pick from the editor (request
            // REQUEST_CODE_SUBTITLE_STYLE_ADD) has already set isEditing. Playback then restarts from savedSeekPosition, the
            // start of the new subtitle, after a 500 ms delay.
            if (isEditing) {
                handler.sendEmptyMessageDelayed(MSG_START, 500);
            } else {
                // A plain resume returns the player to where onPause left it, and also makes that
                // the next play position.
                videoEditPreView.seek(savedSeekPosition);
                seekPosition = savedSeekPosition;
                // onPause cleared isEditing and overwrote savedSeekPosition. With an uncommitted
                // edit, both are restored so the pending subtitle keeps its start.
                if(editNotConfirmed) {
                    isEditing = true;
                    savedSeekPosition = savedSeekPositionOld;
                }
            }

        }

        MobclickAgent.onPageStart(this.LOGGER); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the edit mode; onResume restores it if a style is still pending or a new result
        // arrived.
        isEditing = false;
        savedSeekPositionOld =  savedSeekPosition;
        savedSeekPosition = videoEditPreView.getCurrentPosition();
        Log.i(TAG, "onPause: " + savedSeekPositionOld + " " + savedSeekPosition + " " +editNotConfirmed);
        // A position at the very end is pulled back by 100000 so a later seek or play from it has
        // room left.
        if(savedSeekPosition >= videoEditPreView.getDuration() - 1) {
            savedSeekPosition = videoEditPreView.getDuration() - 100000;
        }
        videoEditPreView.pause();

        if (vsPresenter != null) {
            vsPresenter.deleteSubtitle();
        }

        MobclickAgent.onPageEnd(this.LOGGER); //统计页面

    }

    @Override
    protected void onStop() {
        super.onStop();
        // No save here: it would finish this screen under the style editor; the save is on confirm.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vsPresenter != null) {
            vsPresenter.previewSubtitles();
        }
        // Drops a pending MSG_START so the handler cannot reach the player after it is released
        // below.
        handler.removeMessages(MSG_START);
        if (videoEditPreView != null) {
            videoEditPreView.release();
            videoEditPreView = null;
        }
        VideoThumbnailLoader.getInstance(getApplicationContext()).cancelAll();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed: ");

        // Only hasChanged is checked here; an uncommitted edit alone does not prompt.
        if (hasChanged()) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }

    }

    private static final int MSG_START = 0x11D;

    /**
     * Runs on the thread that created the activity, the main thread, so UI and player calls are
     * made directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START:
                    // Builds a placeholder from the picked style with start and end 0; it is only
                    // shown as the editing overlay until saveSubtitle creates the real one.
                    SubtitleData drop = new SubtitleData(0, 0, subtitleBitmapPath,
                            subtitleLocation,
                            subtitleTextLineOne,
                            subtitleTextLineTwo, subtitleType);

                    subtitlePreView.setEditingSubtitleData(drop);
                    // Playback starts at the subtitle's start, so the user scrolls or plays
                    // forward to choose its end.
                    videoEditPreView.play(savedSeekPosition);
                    btnPlay.setImageResource(R.mipmap.subtitle_pause);

                    break;
            }
        }
    };

    /**
     * ---------------Modify or Add new Subtitle---------------------------
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of adding a new subtitle: stores the style and enters edit mode; onResume,
            // which runs next, schedules MSG_START. RESULT_OK results must carry the extras
            // Intent.
            case VideoEditContract.REQUEST_CODE_SUBTITLE_STYLE_ADD:
                if (resultCode == RESULT_OK) {
                    subtitleType = data.getIntExtra("KEY_SUBTITLE_TYPE", -1);
                    subtitleTextLineOne = data.getStringExtra("KEY_SUBTITLE_TEXT");
                    subtitleTextLineTwo = data.getStringExtra("KEY_SUBTITLE_TEXT2");
                    subtitleLocation = data.getParcelableExtra("KEY_BITMAP_RECT");
                    String bitmapPath = data.getStringExtra("KEY_BITMAP_PATH");

                    // An empty bitmap path keeps the path from the previous result.
                    if (!TextUtils.isEmpty(bitmapPath)) {
                        subtitleBitmapPath = bitmapPath;
                    }
                    Log.i(TAG, "onActivityResult: " + subtitleType + " TextLineOne " + subtitleTextLineOne
                            + " subtitleTextLineTwo " + subtitleTextLineTwo);
                    btnSubtitleEdit.setImageResource(R.mipmap.subtitle_confirm);
                    editNotConfirmed = true;
                    isEditing = true;
                }
                break;
            // Result of modifying an existing subtitle: the selected entry is replaced by a new
            // SubtitleData that keeps its start and end times.
            case VideoEditContract.REQUEST_CODE_SUBTITLE_STYLE_EDIT:
                if (resultCode == RESULT_OK) {

                    subtitleType = data.getIntExtra("KEY_SUBTITLE_TYPE", -1);
                    subtitleTextLineOne = data.getStringExtra("KEY_SUBTITLE_TEXT");
                    subtitleTextLineTwo = data.getStringExtra("KEY_SUBTITLE_TEXT2");
                    subtitleLocation = data.getParcelableExtra("KEY_BITMAP_RECT");
                    String bitmapPath = data.getStringExtra("KEY_BITMAP_PATH");

                    if (!TextUtils.isEmpty(bitmapPath)) {
                        subtitleBitmapPath = bitmapPath;
                    }

                    // For a subtitle added in this session, the replacement goes into
                    // editingSubtitleData and the strip and preview are redrawn.
                    if (selectInEditingSubtitleList && editingSubtitleData != null && selectedIndexSubtitleList >= 0
                            && selectedIndexSubtitleList < editingSubtitleData.size()) {
                        SubtitleData sd = editingSubtitleData.get(selectedIndexSubtitleList);
                        SubtitleData modifyResult = new SubtitleData(sd.getStartTime(), sd.getEndTime(), subtitleBitmapPath,
                                subtitleLocation,
                                subtitleTextLineOne,
                                subtitleTextLineTwo, subtitleType);

                        editingSubtitleData.remove(selectedIndexSubtitleList);
                        editingSubtitleData.add(selectedIndexSubtitleList, modifyResult);
                        segmentView.setCheckedSubtitleData(modifyResult);
                        subtitlePreView.setSelectedSubtitleData(modifyResult);
                        freshPreView();
                        freshShadow();
                    }

                    // For a saved subtitle, the replacement goes into the segment's list at the
                    // same index; only the selection markers are updated here.
                    if (!selectInEditingSubtitleList && selectedIndexSubtitleList >= 0) {
                        SubtitleData sd = vsPresenter.getSubtitleAt(selectedIndexSubtitleList);
                        VideoSegment segment = vsPresenter.getVideoSegment();
                        if (sd != null && segment != null) {
                            SubtitleData modifyResult = new SubtitleData(sd.getStartTime(), sd.getEndTime(), subtitleBitmapPath,
                                    subtitleLocation,
                                    subtitleTextLineOne,
                                    subtitleTextLineTwo, subtitleType);
                            List<SubtitleData> list = segment.getSubtitles();
                            list.remove(selectedIndexSubtitleList);
                            list.add(selectedIndexSubtitleList, modifyResult);
                            segmentView.setCheckedSubtitleData(modifyResult);
                            subtitlePreView.setSelectedSubtitleData(modifyResult);
                        }
                    }

                    Log.i(TAG, "onActivityResult: " + subtitleType + " TextLineOne " + subtitleTextLineOne
                            + " subtitleTextLineTwo " + subtitleTextLineTwo);
                }


                break;
        }
    }

    /**
     * ---------------------video Listener Interface----------------------------------
     */

    @Override
    public void onPrepared() {
        // Seeks to the saved position (0 on first load), shows the segment length and draws the
        // first shadows now that hasParseVideo holds.
        videoEditPreView.seekDelayed(savedSeekPosition);
        setSegmentDuration();
        dismissProgressDialog();
        freshShadow();
    }

    @Override
    public void onPlayComplete() {
        // Reaching the end with an uncommitted subtitle only shows a hint; the span is not saved
        // automatically.
        if (editNotConfirmed) {
            Toast.makeText(getApplicationContext(), R.string.subtitle_end_tip, Toast.LENGTH_SHORT).show();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoEditPreView.pause();
        btnPlay.setImageResource(R.mipmap.subtitle_play);
    }

    @Override
    public void onPlayUpdatePosition(long current, long duration) {
        // Converts player time to a strip offset and scrolls by the difference; the scroll
        // listener then updates location and redraws. Example: 2,500,000 of 10,000,000 over 1000
        // px is x 250, so with location 240 it scrolls by 10.
        int x = (int) ((double) (current * 1.0f / duration) * segmentSumWidth);
        int dSratl = x - location;
        segmentView.scrollBy(dSratl, 0);

        playTimeTv.setText(TimeFormatter.formatPreciseTime(current / 1000));
    }

    @Override
    public void onPlayPause() {
        // Completes a confirm pressed during playback; saveSubtitle does nothing unless
        // readyToSave is set.
        saveSubtitle();
        btnPlay.setImageResource(R.mipmap.subtitle_play);
        segmentView.enableThumbed(true);
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onSwitchPlayingSegment(int newIdx) {

    }

    @Override
    public void onVideoSourceChanged() {

    }


    @Override
    public void onError(int errorCode, String errorMsg) {

    }


    /**
     * -------------------subtitleEditView interface-----------------------------------
     */


    @Override
    public void onSubtitleUpdate(List<SubtitleData> subtitles) {
    }

    @Override
    public void notifyEmptyData() {
        showLongToast("empty data");
    }

    @Override
    public void notifySubtitleEditResult(boolean success) {
        // The screen closes either way; RESULT_OK is only set on success.
        if (success) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void loadVideo(VideoSegment segment) {
        // Called by the presenter with the segment to edit. It feeds the player and splits the
        // segment into thumbnail items, then recomputes segmentSumWidth from the new item count.
        this.segmentToPlay = segment;
        videoEditPreView.setVideoEntity(segment);
        List<VideoSegment> segmentList = getSegments();
        viewAdapter.setSegments(segmentList);
        segmentSumWidth = segmentItemWidth * (viewAdapter.getItemCount() - 2);
        segmentView.setStartTime(segment.getStartTime());
    }


    /**
     * ------------------------Util Method-----------------------------------------
     */


    @Override
    protected void showProgressDialog(String title, String text) {

        // The dialog is created once and reused. It cannot be cancelled, and null title or text
        // become empty strings.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);

            //设置进度条风格，风格为圆形，旋转的
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        if (title == null) {
            title = "";
        }

        if (text == null) {
            text = "";
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }

    @Override
    public void notifyParseError() {
        dismissProgressDialog();
        Toast.makeText(getApplicationContext(), "加载失败。。。", Toast.LENGTH_SHORT).show();

    }

    private void showConfirmDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_confirm_to_edit));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming hands the session's new subtitles to the presenter and saves
                        // before closing.
                        vsPresenter.setSubtitles(editingSubtitleData);
                        vsPresenter.saveSubtitles();
                        dialog.dismiss();
                        finish();
                    }
                });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private void showBackDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_sure_give_up_action));
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.give_up,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up closes the screen without passing editingSubtitleData to the
                        // presenter.
                        dialog.dismiss();
                        finish();
                    }
                });
        backDialog = builder.create();
        backDialog.show();
    }

    /**
     * ------------------------------------util method  ---------------------------------
     */

    private void initMetrics() {
        Log.i(TAG, "initMetrics: ");
        mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidthPx = mDisplayMetrics.widthPixels;
        screenHeightPx = mDisplayMetrics.heightPixels;
        Log.i("displayMetrics", mDisplayMetrics.toString());
    }

    private void startSubtitleEditActivity() {
        // Clears the strip's editing rectangle before leaving; playback was paused by the caller.
        segmentView.clearUpdateRect();
        Intent intent = new Intent(VideoSubtitleActivity.this, VideoSubtitleEditActivity.class);
        if (videoEditPreView instanceof GLPlayerView) {
            intent.putExtra("WITH_PIXEL", videoEditPreView.isSupportPixel());
        }

        intent.putExtra("SEGMENT", segmentToPlay);
        // The editor gets an absolute position (segment start plus player position) and the
        // subtitles currently visible in the overlay.
        intent.putExtra("SEGMENT_PLAY_POSITION", segmentToPlay.getStartTime() + videoEditPreView.getCurrentPosition());

        intent.putExtra("SEGMENT_VIDEO_INFO", vsPresenter.getVideoInfo());
        intent.putParcelableArrayListExtra("KEY_SUBTITLE_DATA_LIST", subtitlePreView.getCurrentVisibleSubtitle());
        // The result arrives in onActivityResult as REQUEST_CODE_SUBTITLE_STYLE_ADD; the modify screen uses REQUEST_CODE_SUBTITLE_STYLE_EDIT.
        startActivityForResult(intent, VideoEditContract.REQUEST_CODE_SUBTITLE_STYLE_ADD);
    }

    private void startSubtitleModifyActivity(SubtitleData sd) {
        segmentView.clearUpdateRect();
        Intent intent = new Intent(VideoSubtitleActivity.this, VideoSubtitleEditActivity.class);
        if (videoEditPreView instanceof GLPlayerView) {
            intent.putExtra("WITH_PIXEL", videoEditPreView.isSupportPixel());
        }

        intent.putExtra("SEGMENT", segmentToPlay);
        // The position is kept before the segment end: a position at or past the end is moved back
        // by 100000.
        long position = segmentToPlay.getStartTime() + videoEditPreView.getCurrentPosition();
        if (position >= segmentToPlay.getEndTime()) {
            position = segmentToPlay.getEndTime() - 100000;
        }

        intent.putExtra("SEGMENT_PLAY_POSITION", position);
        intent.putExtra("SEGMENT_VIDEO_INFO", vsPresenter.getVideoInfo());
        intent.putExtra("KEY_SUBTITLE_DATA", sd);
        intent.putParcelableArrayListExtra("KEY_SUBTITLE_DATA_LIST", subtitlePreView.getCurrentVisibleSubtitle());
        startActivityForResult(intent, VideoEditContract.REQUEST_CODE_SUBTITLE_STYLE_EDIT);
    }

    /**
     * -----------------------Location Update Method
     */
    int segmentSumWidth;

    /**
     * Slices the segment into consecutive MIN_SEGMENT_TIME pieces for thumbnails; returns null
     * without a segment. Example: 0 to 4,000,000 yields pieces at 0 and 1,500,000, and the last
     * 1,000,000 gets no item.
     */
    private List<VideoSegment> getSegments() {
        List<VideoSegment> segments = null;
        if (segmentToPlay != null) {
            long startPos = segmentToPlay.getStartTime();
            long endPos = segmentToPlay.getEndTime();
            segments = new ArrayList<VideoSegment>((int) (segmentToPlay.getDuration() / MIN_SEGMENT_TIME));
            while (startPos <= endPos - MIN_SEGMENT_TIME) {
                VideoSegment segment = new VideoSegment(segmentToPlay.getVideo(), startPos, startPos + MIN_SEGMENT_TIME, segmentToPlay.isMuted());
                segments.add(segment);
                startPos += MIN_SEGMENT_TIME;
            }
        }
        return segments;
    }

    private void setSegmentDuration() {
        if (segmentDurationTv != null) {
            // Divided by 1000 for the formatter, matching the time label.
            segmentDurationTv.setText(TimeFormatter.formatPreciseTime(segmentToPlay.getDuration() / 1000));
        }
    }


    /**
     * -------------------Current Subtitle Pos ---------------------------------------------
     */

    @Override
    public void onCheck(SubtitleData subtitleData) {
        // Called when a subtitle is tapped in the overlay. It looks the subtitle up by equals,
        // first among this session's subtitles, then among saved ones, and switches the buttons to
        // save-edit and delete.
        LogUtils2.debug(TAG, "onCheck segmentView ? " + segmentView);
        if (editSubtitleTip != null && editSubtitleTip.getVisibility() == View.VISIBLE) {
            editSubtitleTip.setVisibility(View.GONE);
        }

        if (segmentView != null) {
            segmentView.setCheckedSubtitleData(subtitleData);
            selectedIndexSubtitleList = -1;

            if (editingSubtitleData != null) {
                int size = editingSubtitleData.size();
                for (int i = 0; i < size; i++) {
                    if (editingSubtitleData.get(i).equals(subtitleData)) {
                        selectedIndexSubtitleList = i;
                        selectInEditingSubtitleList = true;
                        setRightView(getString(R.string.save_edit));
                        btnSubtitleEdit.setImageResource(R.mipmap.subtitle_delete);
                        break;
                    }
                }
            }

            // If neither list contains an equal entry, the strip still marks it but the selection
            // stays -1.
            if (selectedIndexSubtitleList == -1) {
                List<SubtitleData> subtitleDatas = vsPresenter.getVideoSegment().getSubtitles();
                if (subtitleDatas != null) {
                    int size = subtitleDatas.size();
                    for (int i = 0; i < size; i++) {
                        if (subtitleDatas.get(i).equals(subtitleData)) {
                            selectedIndexSubtitleList = i;
                            selectInEditingSubtitleList = false;
                            setRightView(getString(R.string.save_edit));
                            btnSubtitleEdit.setImageResource(R.mipmap.subtitle_delete);
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onClickEditButton(SubtitleData subtitleData) {
        MobclickAgent.onEvent(this,"subtitles_preview_edit_icon");

        startSubtitleModifyActivity(subtitleData);
    }

    @Override
    public void onSubtitleModify(SubtitleData backup, int dStartOffset, int dEndOffset) {
        SubtitleData origin = null;
        if (selectInEditingSubtitleList && selectedIndexSubtitleList >= 0
                && selectedIndexSubtitleList < editingSubtitleData.size()
                && (dStartOffset != 0 || dEndOffset != 0)) {
            origin = editingSubtitleData.get(selectedIndexSubtitleList);
        } else if (!selectInEditingSubtitleList && selectedIndexSubtitleList >= 0) {
            origin = vsPresenter.getSubtitleAt(selectedIndexSubtitleList);
        }

        if (origin != null) {
            if (dStartOffset != 0) {
                //modify start time
                long dStartTime = (long) (timeDivWidth * dStartOffset);
                Log.i(TAG, "onSoundModify: dStartTime " + dStartTime);
                origin.setStartTime(dStartTime + backup.getStartTime());
                //update popupWindow text
                segmentView.setPopupContent(TimeFormatter.formatPreciseTime((origin.getStartTime() - segmentToPlay.getStartTime()) / 1000));
                long elapse = origin.getEndTime() - origin.getStartTime();
                Log.i(TAG, "elapse " + elapse);
                // A span of MIN_TIME_SPAN or less moves the start back. Example: backup 1,000,000
                // to 2,000,000 and a 60 px drag at 10,000 per pixel give a start of 1,600,000; the
                // 400,000 span is too short, so the start becomes 1,500,000.
                if (elapse <= MIN_TIME_SPAN) {
                    minTimeSpanTip.show();
                    //recover start time
                    origin.setStartTime(backup.getEndTime() - MIN_TIME_SPAN);
                }
            }

            if (dEndOffset != 0) {
                //modify end time
                long dEndTime = (long) (timeDivWidth * dEndOffset);
                Log.i(TAG, "onSoundModify: dEndTime " + dEndTime);
                origin.setEndTime(dEndTime + backup.getEndTime());
                //update popupWindow text
                segmentView.setPopupContent(TimeFormatter.formatPreciseTime((origin.getEndTime() - segmentToPlay.getStartTime()) / 1000));
                long elapse = origin.getEndTime() - origin.getStartTime();
                Log.i(TAG, "elapse " + elapse);

                // Same rule for the end edge: a too-short span puts the end MIN_TIME_SPAN after
                // the backup's start.
                if (elapse <= MIN_TIME_SPAN) {
                    minTimeSpanTip.show();
                    //recover end time
                    origin.setEndTime(backup.getStartTime() + MIN_TIME_SPAN);
                }

            }

        }
    }

    @Override
    public SubtitleData getUpdateResult() {
        SubtitleData sd = null;
        if (selectInEditingSubtitleList && selectedIndexSubtitleList >= 0
                && selectedIndexSubtitleList < editingSubtitleData.size()) {
            sd = editingSubtitleData.get(selectedIndexSubtitleList);
            Log.i(TAG, "getUpdateResult elapse " + (sd.getEndTime() - sd.getStartTime()));
        } else if (!selectInEditingSubtitleList && selectedIndexSubtitleList >= 0) {
            sd = vsPresenter.getSubtitleAt(selectedIndexSubtitleList);
            Log.i(TAG, "getUpdateResult elapse " + (sd.getEndTime() - sd.getStartTime()));
        }
        return sd;
    }


}
