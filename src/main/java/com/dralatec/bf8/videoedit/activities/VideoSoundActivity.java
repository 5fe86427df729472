/*
 * Runs a dubbing screen where the user records voice clips over one video segment while it plays.
 * A horizontal strip of thumbnail cells serves as the timeline. Its pixel scroll offset (location)
 * is turned into a time, which seeks the player and redraws shaded rectangles for the sounds near
 * the play head. A presenter parses the video, records and saves, calling back loadVideo,
 * onRecordBegin, onRecordStop and notifySoundEditResult. The player calls back onPrepared and
 * position updates, and those updates scroll the strip. New recordings collect in editingSoundList
 * while saved ones stay in the segment's list; both go through the same shadow lists for drawing,
 * selection and deletion.
 */
package com.dralatec.bf8.videoedit.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dralatec.bf8.videoedit.adapters.VideoSubtitleRecyclerAdapter;
import com.dralatec.bf8.videoedit.contract.SoundEditContract;
import com.dralatec.bf8.videoedit.contract.VideoEditContract;
import com.dralatec.bf8.videoedit.customview.GLPlayerView;
import com.dralatec.bf8.videoedit.customview.RecordButton;
import com.dralatec.bf8.videoedit.customview.SoundRecyclerView;
import com.dralatec.bf8.videoedit.customview.SubtitlePreView;
import com.dralatec.bf8.videoedit.customview.WaveSurfaceView;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.presenter.VideoSoundPresenter;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.PermissionChecker;
import com.dralatec.bf8.videoedit.utils.TimeFormatter;
import com.dralatec.bf8.videoedit.utils.VideoThumbnailLoader;
import com.dralatec.bf8.videoedit.utils.audio.AudioUtil;
import com.dralatec.bf8.videoedit.utils.common.media.AudioPlayer2;
import com.dralatec.bf8.videoedit.utils.common.media.AudioPlayer2;
import com.dralatec.bf8.videoedit.utils.common.media.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays three callback roles: view for the sound-edit presenter, receiver of decoded audio bytes
 * through onDataCallback, and listener for the player's prepare, position and completion events.
 */
public class VideoSoundActivity extends BaseTitleActivity implements SoundEditContract.SoundEditView, AudioPlayer2.DataCallback, VideoPlayer.PlayerListener {
    private final static String TAG = "VideoSoundActivity";
    private final static String LOGGER = "peiyinyemian";

    /**
     * Checked together. On API 23 and above, a missing one opens the permission screen, and a
     * refusal coming back from it closes this activity in onActivityResult.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private CustomDialog confirmDialog;
    private CustomDialog confirmDeleteDialog;
    private CustomDialog backDialog;
    private ProgressDialog audioSavingDialog;

    private ImageView btnSilence;

    private RecordButton btnSoundAdd;

    private ImageView btnPlay;

    private TextView segmentDurationTv;

    private GLPlayerView videoEditPreView;

    private RelativeLayout segmentViewContainer;

    private SoundRecyclerView segmentView;

    private LinearLayoutManager layoutManager;

    private Toast recordOverlayTip;

    private TextView playTimeTv;

    private DisplayMetrics mDisplayMetrics;

    private SoundEditContract.SoundEditPresenter vsPresenter;

    private SubtitlePreView subtitlePreView;

    private VideoSubtitleRecyclerAdapter viewAdapter;

    /**
     * Sounds recorded in this session, in absolute time. They stay apart from the segment's saved
     * sounds until the confirm dialog hands them to the presenter. Null until the first recording
     * is kept.
     */
    private List<SoundData> editingSoundList;

    /**
     * Span of time that each thumbnail cell stands for, in the player's time units. getSegments
     * slices the segment into cells of this length, so the strip's pixel width grows with the
     * segment duration.
     */
    public static final int MIN_SEGMENT_TIME = 1500000;

    private int screenHeightPx;

    private int screenWidthPx;

    private PermissionChecker mPermissionsChecker;

    private AudioManager am;

    AudioPlayer2 audio;

    /**
     * segment to display.
     */
    private VideoSegment segmentToPlay;

    /**
     * segment recyclerView 的高度
     */
    private int segmentItemHeight;
    /**
     * segment item的宽度
     */
    private int segmentItemWidth;
    /**
     * segment item的总宽度
     */
    private int segmentSumWidth;

    /**
     * Player position stored in onPause and restored by onResume and onPrepared.
     */
    private long savedSeekPosition = 0;

    /**
     * Segment-relative player position where the current recording began. It fixes where the new
     * clip is placed and how long the recording has run.
     */
    private long soundStartPosition = 0;

    /**
     * Pixel offset of the play head along the cell strip, starting at 0 at the first cell.
     * onScrolled rebuilds it, and it becomes a time as location / segmentSumWidth × duration.
     */
    private int location = 0;

    /**
     * Width of the leading spacer item, half the screen, which puts the play head at the screen
     * centre. It is also half the width of the shadow-rect coordinate space.
     */
    private int headViewWidth = 0;

    /**
     * Time covered by headViewWidth pixels. -1 means not yet computed; freshShadow fills it in
     * once the video is parsed.
     */
    private long headViewTimeWidth = -1;

    /**
     * Time per pixel of the strip, duration / segmentSumWidth.
     */
    private double timeDivWidth = -1;

    /**
     * Parallel to shadowSoundList: rect i is the on-screen span of copy i. Coordinates run from 0
     * to 2 × headViewWidth across the screen.
     */
    private List<Rect> shadowRectList;

    private List<SoundData> shadowSoundList;

    private WaveSurfaceView waveView;

    /**
     * True while the user drags or flings the strip. Only then do scrolls seek the player, so
     * scrolls caused by playback do not seek it back.
     */
    private boolean isDraggingOrFling = false;

    private boolean isRecording = false;

    /**
     * Set when the selected sound is opened for editing (button state 21). While set, the
     * selection and the record button state stay fixed until the sound is kept or deleted.
     */
    private boolean isEditing = false;

    /**
     * Copy of the sound under the play head, chosen in updateRecordButton and targeted by delete.
     */
    private SoundData selectSoundData = null;

    /**
     * Segment-relative time at which the running recording must stop. It is the first sound start
     * after the recording start, or duration - 1 when no sound follows.
     */
    private long nearestPos;

    /**
     * Set once a stop has been requested, so the button, scrolling and freshShadow together send
     * only one stop. Cleared when a new recording starts.
     */
    private boolean hasTryStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean canRecord = true;
        // On API 23 and above, a missing permission opens the permission screen, but setup
        // continues with canRecord still true. A refusal comes back through onActivityResult.
        if (Build.VERSION.SDK_INT >= 23) {
            mPermissionsChecker = new PermissionChecker(this);
            boolean isLacked = mPermissionsChecker.hasMissingPermission(PERMISSIONS);
            if (isLacked) {
                PermissionsActivity.startActivityForResult(this, VideoEditContract.REQUEST_CODE_PERMISSIONS, PERMISSIONS);
            }
        } else {
            // Older versions have no runtime grants, so recording is probed directly and the
            // screen closes when the probe fails.
            canRecord = AudioUtil.canRecord();
            if (!canRecord) {
                finish();
            }
        }

        if (canRecord) {
            setRootContentView(R.layout.activity_video_sound);

            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Normal mode plus the music stream make the volume keys control playback volume while
            // dubbing.
            am.setMode(AudioManager.MODE_NORMAL);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Must run before initView, which sizes the preview and the spacer items from the
            // screen width.
            initMetrics();
            initView();

            // The presenter reads the intent and later calls loadVideo. The spinner stays up until
            // onPrepared or notifyParseError dismisses it.
            vsPresenter = new VideoSoundPresenter(this);
            vsPresenter.handleIntent(getApplicationContext(), getIntent());
            showProgressDialog("", getString(R.string.parsing_video));
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.audio_record_denied), Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {

        setTitle(getString(R.string.sound));
        setRightView(getString(R.string.ok));
        getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refused while recording. In edit mode it leaves editing and keeps the sound.
                // Otherwise it closes at once when nothing changed, or asks before saving.
                if (isRecording) {
                    showShortToast(getString(R.string.please_stop_record_first));
                    return;
                }
                if (isEditing) {
                    isEditing = false;
                    selectSoundData = null;
                    setRightView(getString(R.string.ok));
                    freshShadow();
                    updateRecordButton();
                } else {
                    if (!hasChanged()) {
                        finish();
                    } else {
                        showConfirmDialog();
                    }
                }
            }
        });

        View backView = getView(R.id.sfl_title_left);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the back key: leaving with unsaved sounds asks first.
                    if (hasChanged()) {
                        showBackDialog();
                    } else {
                        finish();
                    }
                }
            });
        }

        subtitlePreView = (SubtitlePreView) findViewById(R.id.subtitle_preview_container);
        subtitlePreView.getLayoutParams().width = screenWidthPx;
        subtitlePreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview only pauses, and only once the video is parsed and no
                // recording runs, because recording drives playback.
                if (videoEditPreView.hasParseVideo() && !isRecording) {
                    if (videoEditPreView.isPlaying()) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        videoEditPreView.pause();
                        btnPlay.setImageResource(R.mipmap.ic_action_play);
                    }
                }
            }
        });
        videoEditPreView = (GLPlayerView) findViewById(R.id.subtitle_preview);
        videoEditPreView.setOnPlayBackListener(this);

        segmentView = (SoundRecyclerView) findViewById(R.id.video_sound_recycler_view);
        // Cells are the scaled 160 dimension high and 0.7 of that wide; for example, a 160 px
        // height gives 112 px cells.
        int cellSize = getResources().getDimensionPixelSize(R.dimen.size_160);
        segmentItemHeight = com.prirotor.scaleview.ScaleUtils.getInstance().scale(cellSize);
        segmentItemWidth = (int) (segmentItemHeight * 0.7f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) segmentView.getLayoutParams();
        layoutParams.height = segmentItemHeight;
        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        segmentView.setLayoutManager(layoutManager);
        segmentView.addOnScrollListener(scrollListener);
        segmentViewContainer = (RelativeLayout) findViewById(R.id.sound_recyclerView_container);


        // Half the screen width is passed to the adapter, matching headViewWidth below.
        viewAdapter = new VideoSubtitleRecyclerAdapter(getApplicationContext(), segmentItemWidth, segmentItemHeight, screenWidthPx / 2);

        segmentView.setAdapter(viewAdapter);

        // Two items are subtracted for the spacers; loadVideo recomputes this value once the cells
        // are set.
        segmentSumWidth = (viewAdapter.getItemCount() - 2) * segmentItemWidth;

        headViewWidth = screenWidthPx / 2;

        btnSilence = (ImageView) findViewById(R.id.silence);
        btnSilence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vsPresenter != null && btnSilence != null) {
                    VideoSegment videoSegment = vsPresenter.getVideoSegment();
                    // Toggles the segment's muted flag, then syncs the icon and the player through
                    // updateSilenceBtnState.
                    if (videoSegment.isMuted()) {
                        videoSegment.setMuted(false);
                    } else {
                        videoSegment.setMuted(true);
                    }

                }
                updateSilenceBtnState();
            }
        });

        btnPlay = (ImageView) findViewById(R.id.play_or_pause);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoEditPreView.isPlaying()) {
                    long current = videoEditPreView.getCurrentPosition();
                    // When the position is within 1 unit of the end, playback restarts from 0;
                    // otherwise play would end at once.
                    if (videoEditPreView.getDuration() - current <= 1L) {
                        videoEditPreView.seek(0);
                    }
                    // The screen stays on while playing and the flag is cleared on pause or
                    // completion.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditPreView.play();
                    btnPlay.setImageResource(R.mipmap.subtitle_pause);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    videoEditPreView.pause();
                    btnPlay.setImageResource(R.mipmap.subtitle_play);
                }
            }
        });

        btnSoundAdd = (RecordButton) findViewById(R.id.add_sound);
        btnSoundAdd.setPressListener(new RecordButton.PressListener() {
            @Override
            public void onRecordStart() {
                Log.i(TAG, "onRecordStart: ");
                if (vsPresenter != null) {
                    long left = videoEditPreView.getDuration() - videoEditPreView.getCurrentPosition();
                    // A recording needs more than 2000000 units of video left. Otherwise the
                    // button falls back to free state 22.
                    if (left <= 2000000L) {
                        Toast.makeText(getApplicationContext(), getString(R.string.audio_record_min_time_tip), Toast.LENGTH_SHORT).show();
                        btnSoundAdd.setState(22);
                    } else {
                        // A null path means the recorder did not start, and the failure toast is
                        // shown.
                        String soundPath = vsPresenter.startRecording();

                        MobclickAgent.onEvent(VideoSoundActivity.this, "dubbing_page_dub");
                        if (soundPath == null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.audio_record_failed), Toast.LENGTH_SHORT).show();
                        }
                        // The strip's scroll state is set to dragging for the recording;
                        // stopRecord and onRecordStop return it to idle.
                        segmentView.setScrollState(RecyclerView.SCROLL_STATE_DRAGGING);
                        hasTryStop = false;
                    }
                }
            }

            @Override
            public void onRecordStop() {
                Log.i(TAG, "onRecordEnd: " + isRecording);
                // Releasing the button stops the recording through the same guarded path used by
                // automatic stops.
                dealWithStopRecord();
            }

            @Override
            public void onClick() {
                if (vsPresenter != null) {
                    // Any tap pauses playback first, so editing or deleting happens on a still
                    // frame.
                    videoEditPreView.pause();
                }

                // 20: a sound is under the play head, 21: editing it, 22: free to record
                switch (btnSoundAdd.getState()) {
                    case 20:
                        btnSoundAdd.setState(21);
                        isEditing = true;
                        setRightView(getString(R.string.save_edit));
                        segmentView.setCheckedSoundData(selectSoundData);
                        break;
                    case 21:
                        showDeleteConfirmDialog();
                        break;
                    case 22:
                        Toast.makeText(getApplicationContext(), getString(R.string.long_press_to_record), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

                Log.i(TAG, "onClick: ");
            }
        });

        segmentDurationTv = (TextView) findViewById(R.id.segment_duration);
        playTimeTv = ((TextView) findViewById(R.id.current_time_tv));

        // Built once and shown from freshShadow when a recording is cut short by a following
        // sound.
        recordOverlayTip = Toast.makeText(getApplicationContext(), getString(R.string.audio_record_cannot_overlay), Toast.LENGTH_SHORT);
    }

    @Override
    public void onRecordBegin() {
        // Called by the presenter once recording has actually started. The search below covers the
        // shadow copies, the segment's sounds and the new recordings, and keeps the earliest start
        // after soundStartPosition, in segment-relative time. Example: segment start 10000000,
        // recording at 2000000, sounds at 13000000 and 15000000 give nearestPos 3000000.
        isRecording = true;

        soundStartPosition = videoEditPreView.getCurrentPosition();
        // Without a later sound, the recording may run to the last unit of the segment.
        nearestPos = segmentToPlay.getDuration() - 1;

        if (shadowSoundList != null) {
            long segmentStart = segmentToPlay.getStartTime();
            for (int i = 0, len = shadowSoundList.size(); i < len; i++) {
                long soundStart = shadowSoundList.get(i).getStartTime();
                if (soundStart - segmentStart > soundStartPosition && soundStart - segmentStart < nearestPos) {
                    nearestPos = soundStart - segmentStart;
                }
            }
        }

        List<SoundData> soundDatas = segmentToPlay.getSounds();
        if (soundDatas != null) {
            long segmentStart = segmentToPlay.getStartTime();
            for (int i = 0, len = soundDatas.size(); i < len; i++) {
                long soundStart = soundDatas.get(i).getStartTime();
                if (soundStart - segmentStart > soundStartPosition && soundStart - segmentStart < nearestPos) {
                    nearestPos = soundStart - segmentStart;
                }
            }
        }

        if (editingSoundList != null) {
            for (int i = 0, len = editingSoundList.size(); i < len; i++) {
                long soundStart = editingSoundList.get(i).getStartTime() - segmentToPlay.getStartTime();
                if (soundStart > soundStartPosition && soundStart < nearestPos) {
                    nearestPos = soundStart;
                }
            }
        }

        // Play is disabled while recording drives playback, so the strip scrolls under the new
        // clip; onRecordStop enables it again.
        btnPlay.setEnabled(false);
        videoEditPreView.play();
        btnPlay.setImageResource(R.mipmap.subtitle_pause);
    }

    @Override
    public void onRecordStop(SoundData result) {
        Log.i(TAG, "onRecordStop: " + result);

        // Closes the saving dialog that dealWithStopRecord may have opened.
        if (audioSavingDialog != null)
            audioSavingDialog.cancel();
        isRecording = false;
        if (result != null) {
            // A zero start and end is treated as a recorder that captured nothing and is reported
            // as a permission problem.
            if (result.getStartTime() == 0 && result.getEndTime() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.audio_record_permission_tip), Toast.LENGTH_LONG).show();
            } else {
                // Example: recording at 3000000 in a segment starting at 10000000, with a 5000000
                // clip and 6000000 segment duration, gives start 13000000 and end min(18000000,
                // 19000000) - 1 = 17999999.
                long start = soundStartPosition + segmentToPlay.getStartTime();
                long end = Math.min(result.getDuration() + start, segmentToPlay.getDuration() + start) - 1;
                Log.i(TAG, "onRecordStop: " + start + " " + end);
                // Only clips longer than 2000000 units are kept and drawn. Shorter positive
                // lengths get the minimum-length tip, and a non-positive length counts as a
                // failure.
                if (end - start > 2000000L) {

                    SoundData data = new SoundData(start, end, 0, result.sampleRate, result.channels, result.path);
                    addEditingSoundData(data);
                    showWave(data);
                } else if (end - start > 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.audio_record_min_time_tip), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.audio_record_failed), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.audio_record_permission_tip), Toast.LENGTH_LONG).show();
        }

        // Frees the strip and redraws, so the new clip shows and the button state matches whatever
        // lies under the play head.
        segmentView.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
        segmentView.clearUpdateRect();
        freshShadow();
        updateRecordButton();
        btnPlay.setEnabled(true);
    }

    private void showWave(SoundData soundData) {
        // Feeds the start of a recorded file to the wave view.
        if (soundData == null) {
            return;
        }
        String tempAudioPath = soundData.path;
        if (MediaFiles.fileExists(tempAudioPath)) {
            File audioFile = new File(tempAudioPath);
            InputStream is = null;
            BufferedInputStream fin = null;
            try {
                // Reads at most 9.0 × sampleRate × 2 × channels bytes, capped at the file length.
                // For example, 44100 Hz mono allows 793800 bytes.
                byte[] pcmData = new byte[Math.min((int) (9.0 * soundData.sampleRate * 2.0 * soundData.channels), (int) audioFile.length())];

                is = new FileInputStream(tempAudioPath);
                fin = new BufferedInputStream(is);

                int offset = 0;
                int numRead = 0;
                // Reading repeats until the buffer is full or the stream returns no more bytes.
                while (offset < pcmData.length && (numRead = fin.read(pcmData, offset, pcmData.length)) > 0) {
                    offset += numRead;
                }

                // Drawing happens only when a wave view exists; read errors are printed and leave
                // the wave unchanged.
                if (waveView != null)
                    waveView.drainData(pcmData, 0, pcmData.length, soundData.sampleRate);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (fin != null)
                        fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopRecord() {
        Log.i(TAG, "stopRecord: ");
        // Shared by the stop path and onPause. It pauses playback, frees the strip and tells the
        // presenter the elapsed recording time: current position minus soundStartPosition.
        if (vsPresenter != null) {
            segmentView.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
            btnPlay.setEnabled(true);
            videoEditPreView.pause();
            btnPlay.setImageResource(R.mipmap.subtitle_play);
            vsPresenter.stopRecordingAt(videoEditPreView.getCurrentPosition() - soundStartPosition);
        }
    }

    private void addEditingSoundData(SoundData data) {
        // The list is created on first use. The whole list is then handed to the player again
        // after each addition.
        if (editingSoundList == null) {
            editingSoundList = new ArrayList<>();
        }

        editingSoundList.add(data);
        this.videoEditPreView.updateEditingSounds(editingSoundList);
    }

    private boolean deleteSelectSound() {
        // Fails when nothing is selected or no shadows exist. The new recordings are searched
        // first, then the segment's saved sounds. Matching uses equals because selectSoundData is
        // a copy made in freshShadow. Only the first match is removed, and the player gets the
        // updated list.
        if (shadowRectList == null || selectSoundData == null) {
            return false;
        }

        boolean flag = false;

        if (editingSoundList != null) {
            for (int i = 0, len = editingSoundList.size(); i < len; i++) {
                if (editingSoundList.get(i).equals(selectSoundData)) {
                    editingSoundList.remove(i);
                    videoEditPreView.updateEditingSounds(editingSoundList);
                    flag = true;
                    break;
                }
            }
        }

        if (!flag) {
            // Removing here changes the presenter's segment list in place.
            List<SoundData> soundDatas = vsPresenter.getVideoSegment().getSounds();
            if (soundDatas != null) {
                for (int i = 0, len = soundDatas.size(); i < len; i++) {
                    if (soundDatas.get(i).equals(selectSoundData)) {
                        soundDatas.remove(i);
                        videoEditPreView.updateSounds(soundDatas);
                        flag = true;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Rebuilds the sound shadow rects visible around the play head.
     */
    private void freshShadow() {
        // Needs a parsed video and a loaded segment, because all the mapping below uses the
        // segment duration.
        if (videoEditPreView == null || !videoEditPreView.hasParseVideo()) {
            return;
        }

        // Fraction of the strip scrolled past the play head, from 0 to 1.
        double locationDivWidth = location * 1.0 / segmentSumWidth;

        // Runs once, after the video is parsed. Example: duration 15000000 over 10 cells of 112 px
        // gives segmentSumWidth 1120, about 13393 per pixel, and with headViewWidth 540 a
        // half-screen time of about 7232142.
        if (headViewTimeWidth < 0) {
            timeDivWidth = segmentToPlay.getDuration() * 1.0 / segmentSumWidth;
            headViewTimeWidth = (long) (headViewWidth * timeDivWidth);
            if (waveView != null) {
                waveView.updateStride(headViewTimeWidth);
            }
        }

        // The visible window is centred on the play head and spans one half-screen time on each
        // side.
        long startPosition = (long) (segmentToPlay.getDuration() * locationDivWidth) - headViewTimeWidth;
        long endPosition = startPosition + 2 * headViewTimeWidth;

        if (shadowRectList == null) {
            shadowRectList = new ArrayList<>();
        }

        if (shadowSoundList == null) {
            shadowSoundList = new ArrayList<>();
        }


        // Existing Rect objects are reused by index, and only new slots allocate. Entries past the
        // final index are trimmed afterwards.
        int oldLen = shadowRectList.size();
        int index = 0;

        Rect tmpRect;
        List<SoundData> tmpSoundData;
        if ((tmpSoundData = segmentToPlay.getSounds()) != null) {
            for (int i = 0, len = tmpSoundData.size(); i < len; i++) {
                SoundData soundData = tmpSoundData.get(i);

                long soundStart = soundData.getStartTime() - segmentToPlay.getStartTime();
                long soundEnd = soundData.getEndTime() - segmentToPlay.getStartTime();
                // A sound counts as visible when either end falls strictly inside the window.
                if ((soundStart > startPosition && soundStart < endPosition)
                        || (soundEnd > startPosition && soundEnd < endPosition)) {
                    // Time to pixels: (time - startPosition) × headViewWidth / headViewTimeWidth,
                    // clamped to the screen. Example: a sound starting 1000000 after startPosition
                    // with 7232142 per 540 px maps to x ≈ 74.
                    int left = (int) ((soundStart - startPosition) * headViewWidth / headViewTimeWidth);
                    int right = (int) ((soundEnd - startPosition) * headViewWidth / headViewTimeWidth);

                    left = Math.max(0, left);
                    right = Math.min(right, headViewWidth * 2);

                    // Appends when past the old length. Otherwise it swaps the copy at this index
                    // and moves the reused rect.
                    if (index >= oldLen) {
                        tmpRect = new Rect(left, 0, right, segmentItemHeight);
                        shadowRectList.add(tmpRect);
                        shadowSoundList.add(new SoundData(soundData));
                    } else {
                        shadowSoundList.remove(index);
                        shadowSoundList.add(index, new SoundData(soundData));
                        shadowRectList.get(index).left = left;
                        shadowRectList.get(index).right = right;
                    }


                    index++;
                } else if (soundStart <= startPosition && soundEnd >= endPosition) {
                    if (index >= oldLen) {
                        shadowRectList.add(new Rect(0, 0, headViewWidth * 2, segmentItemHeight));
                        shadowSoundList.add(new SoundData(soundData));
                    } else {
                        shadowSoundList.remove(index);
                        shadowSoundList.add(index, new SoundData(soundData));
                        shadowRectList.get(index).left = 0;
                        shadowRectList.get(index).right = headViewWidth * 2;
                    }
                    index++;
                }
            }

        }

        // New recordings follow the saved sounds, so their indexes continue after them in both
        // shadow lists.
        if (editingSoundList != null) {
            for (int i = 0, len = editingSoundList.size(); i < len; i++) {
                SoundData soundData = editingSoundList.get(i);

                long soundStart = soundData.getStartTime() - segmentToPlay.getStartTime();
                long soundEnd = soundData.getEndTime() - segmentToPlay.getStartTime();
                if ((soundStart > startPosition && soundStart < endPosition)
                        || (soundEnd > startPosition && soundEnd < endPosition)) {
                    int left = (int) ((soundStart - startPosition) * headViewWidth / headViewTimeWidth);
                    int right = (int) ((soundEnd - startPosition) * headViewWidth / headViewTimeWidth);

                    left = Math.max(0, left);
                    right = Math.min(right, headViewWidth * 2);

                    if (index >= oldLen) {
                        tmpRect = new Rect(left, 0, right, segmentItemHeight);
                        shadowRectList.add(tmpRect);
                        shadowSoundList.add(new SoundData(soundData));
                    } else {
                        shadowSoundList.remove(index);
                        shadowSoundList.add(index, new SoundData(soundData));
                        shadowRectList.get(index).left = left;
                        shadowRectList.get(index).right = right;
                    }


                    index++;
                } else if (soundStart <= startPosition && soundEnd >= endPosition) {
                    if (index >= oldLen) {
                        shadowRectList.add(new Rect(0, 0, headViewWidth * 2, segmentItemHeight));
                        shadowSoundList.add(new SoundData(soundData));
                    } else {
                        shadowSoundList.remove(index);
                        shadowSoundList.add(index, new SoundData(soundData));
                        shadowRectList.get(index).left = 0;
                        shadowRectList.get(index).right = headViewWidth * 2;
                    }
                    index++;
                }
            }
        }

        // Keeps only the first index entries so no stale rects from an earlier window remain.
        if (index < oldLen) {
            List<Rect> tmpList = new ArrayList<>(index);
            for (int i = 0; i < index; i++) {
                tmpList.add(shadowRectList.get(i));
            }
            shadowRectList.clear();
            shadowRectList = tmpList;

            List<SoundData> tmpSoundList = new ArrayList<>(index);
            for (int i = 0; i < index; i++) {
                tmpSoundList.add(shadowSoundList.get(i));
            }
            shadowSoundList.clear();
            shadowSoundList = tmpSoundList;
        }

        // The strip draws these lists; the checked sound is shown only in edit mode.
        segmentView.refreshRectList(shadowRectList);
        segmentView.refreshSoundList(shadowSoundList);

        if (isEditing) {
            segmentView.setCheckedSoundData(selectSoundData);
        } else {
            segmentView.clearCheckedSoundData();
        }

        // Play time is taken from the strip offset, so it tracks dragging as well as playback.
        long playTime = (long) (videoEditPreView.getDuration() * locationDivWidth * 1.0);
        playTimeTv.setText(TimeFormatter.formatPreciseTime(playTime / 1000L));

        if (isRecording) {

            // Pixels from the recording start to the play head. The growing recording rect runs
            // from there, clamped at 0, to the centre line.
            int tmpOffset = (int) ((locationDivWidth - soundStartPosition * 1.0 / videoEditPreView.getDuration()) * segmentSumWidth);
            int tmpLeft = Math.max(0, headViewWidth - tmpOffset);

            // Reaching the next sound or the segment end stops recording. The guard in
            // dealWithStopRecord keeps later redraws from stopping it again.
            if (playTime >= nearestPos) {
                dealWithStopRecord();

                // The overlay tip appears only when a following sound, not the segment end, caused
                // the stop.
                if (nearestPos < videoEditPreView.getDuration() - 1) {
                    recordOverlayTip.show();
                }
            }

            segmentView.updateEditingRect(tmpLeft, headViewWidth, segmentItemHeight);
        }
    }

    private void dealWithStopRecord() {
        // Used by button release and by freshShadow. The first call after a start stops the
        // recorder, and the saving dialog opens while the presenter is still writing the file.
        segmentView.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
        if (!hasTryStop) {
            stopRecord();
            if ((audioSavingDialog == null || !audioSavingDialog.isShowing()) && vsPresenter.isSavingAudio()) {
                showAudioSavingDialog();
            }
            hasTryStop = true;
        }
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Tracks whether the user is moving the strip, so onScrolled can tell user scrolls
            // from playback scrolls.
            super.onScrollStateChanged(recyclerView, newState);
            Log.i(TAG, "onScrollStateChanged: newState " + newState);
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                isDraggingOrFling = true;
            } else {
                isDraggingOrFling = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Skips until cells exist, which avoids dividing by zero in freshShadow.
            if (segmentSumWidth <= 0)
                return;

            int firPos = layoutManager.findFirstVisibleItemPosition();
            View firItem = layoutManager.findViewByPosition(firPos);
            // Item 0 is the spacer, item 1 is the first cell, and later cells add whole widths.
            // Example: item 3 with left -40, headViewWidth 540 and 112 px cells gives 540 + 224 +
            // 40 = 804.
            if (firPos == 0) {
                location = -firItem.getLeft();
            } else if (firPos == 1) {
                location = headViewWidth - firItem.getLeft();
            } else {
                location = headViewWidth + segmentItemWidth * (firPos - 1) - firItem.getLeft();
            }

            freshShadow();
            updateRecordButton();

            // Seeks only during user drag or fling, mapping location back to time.
            if (videoEditPreView.hasParseVideo() && isDraggingOrFling) {
                long seek = (int) ((location * 1.0 / segmentSumWidth) * videoEditPreView.getDuration());
                videoEditPreView.seek(seek);
            }

        }
    };

    private void updateRecordButton() {
        // Sets state 23 while recording. Otherwise the play head, at x = headViewWidth in shadow
        // coordinates, is tested against each rect; a hit selects that sound and sets state 20. In
        // edit mode the state and selection are left alone, and with no hit the state is 22.
        Log.i(TAG, "updateRecordButton: isEditing " + isEditing + " isRecording " + isRecording);
        if (isRecording) {
            btnSoundAdd.setState(23);
        } else {
            if (shadowRectList != null && !isEditing) {
                for (int i = 0, len = shadowRectList.size(); i < len; i++) {
                    Rect rect = shadowRectList.get(i);
                    if (headViewWidth >= rect.left && headViewWidth <= rect.right) {
                        selectSoundData = shadowSoundList.get(i);
                        btnSoundAdd.setState(20);
                        return;
                    }
                }
            }
            if (!isEditing)
                btnSoundAdd.setState(22);
        }
    }

    private void updateSilenceBtnState() {
        // Mirrors the muted flag to the icon, and to the player once the video is parsed.
        if (vsPresenter != null && btnSilence != null) {
            VideoSegment videoSegment = vsPresenter.getVideoSegment();
            if (videoSegment.isMuted()) {
                if (videoEditPreView.hasParseVideo())
                    videoEditPreView.silenceOrigin(true);
                btnSilence.setImageResource(R.mipmap.original_sound_delete);
            } else {
                if (videoEditPreView.hasParseVideo())
                    videoEditPreView.silenceOrigin(false);
                btnSilence.setImageResource(R.mipmap.original_sound);
            }
        }
    }

    private boolean hasChanged() {
        // Unsaved means new recordings exist or the presenter reports changes, such as deletions
        // or mute toggles on the segment.
        return (editingSoundList != null && editingSoundList.size() > 0) || vsPresenter.hasChanges();
    }

    @Override
    public void setPresenter(SoundEditContract.SoundEditPresenter presenter) {
        // A null presenter is ignored, so the one built in onCreate stays.
        if (presenter != null) {
            this.vsPresenter = presenter;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning to an already parsed video, the spinner from onCreate is closed and the
        // saved position restored.
        if (videoEditPreView.hasParseVideo()) {
            dismissProgressDialog();
            videoEditPreView.seek(savedSeekPosition);
        }

        MobclickAgent.onPageStart(LOGGER);
    }

    @Override
    protected void onPause() {
        super.onPause();


        // Leaving the screen ends any recording. A position at the end is moved back 100000 units:
        // for example, duration 15000000 and position 14999999 give 14900000.
        stopRecord();
        savedSeekPosition = videoEditPreView.getCurrentPosition();
        if (savedSeekPosition >= videoEditPreView.getDuration() - 1) {
            savedSeekPosition = videoEditPreView.getDuration() - 100000L;
        }
        videoEditPreView.pause();
        if (vsPresenter != null)
            vsPresenter.deleteSound();

        MobclickAgent.onPageEnd(LOGGER);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The recorder is released on stop.
        if (vsPresenter != null)
            vsPresenter.releaseRecorder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and wave view and cancels pending thumbnail loads.
        if (vsPresenter != null){
            vsPresenter.playSounds();
        }
        if (videoEditPreView != null) {
            videoEditPreView.release();
            videoEditPreView = null;
        }

        if (waveView != null) {
            waveView.release();
            waveView = null;
        }

        VideoThumbnailLoader.getInstance(getApplicationContext()).cancelAll();
    }

    @Override
    public void onBackPressed() {
        // Same confirmation rule as the title bar back view.
        if (hasChanged()) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPrepared() {
        // Runs when the player is ready. It restores the saved position, enables the silence
        // control, fills in the duration, shadows, mute state and button, then hands the saved
        // sounds and the audio callback to the player.
        if (audio != null)
            audio.release();
        videoEditPreView.seek(savedSeekPosition);
        videoEditPreView.enableSilenceOrigin(true);
        setSegmentDuration();
        dismissProgressDialog();
        freshShadow();
        updateSilenceBtnState();
        updateRecordButton();
        VideoSegment segment = vsPresenter.getVideoSegment();
        if (segment.getSounds() != null)
            videoEditPreView.updateSounds(segment.getSounds());

        videoEditPreView.setAudioDataCallback(this);
    }

    @Override
    public void onPlayComplete() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoEditPreView.pause();
        btnPlay.setImageResource(R.mipmap.subtitle_play);
    }

    @Override
    public void onPlayUpdatePosition(long remaining, long total) {
        // The first argument is taken as a position within total and mapped to pixels. The strip
        // is scrolled by the difference from location, which calls onScrolled, but the player is
        // not sought because no drag is active. Example: 5000000 of 15000000 over 1120 px at
        // location 300 scrolls by 73.
        int offset = (int) ((double) (remaining * 1.0f / total) * segmentSumWidth) - location;
        segmentView.scrollBy(offset, 0);
        playTimeTv.setText(TimeFormatter.formatPreciseTime(remaining / 1000L));

    }

    @Override
    public void onPlayPause() {
        btnPlay.setImageResource(R.mipmap.subtitle_play);
    }

    @Override
    public void onSwitchPlayingSegment(int segmentIndex) {

    }

    @Override
    public void onVideoSourceChanged() {

    }

    @Override
    public void onSubtitleUpdate(List<SubtitleData> subtitleDatas) {

    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingEnd() {

    }

    @Override
    public void onError(int i, String errorMsg) {

    }

    @Override
    public void notifyEmptyData() {
        showLongToast("empty data");
    }

    @Override
    public void notifySoundEditResult(boolean success) {
        if (success) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void loadVideo(VideoSegment segmentToPlay) {
        this.segmentToPlay = segmentToPlay;
        videoEditPreView.setVideoEntity(segmentToPlay);
        List<VideoSegment> segments = getSegments();
        viewAdapter.setSegments(segments);
        segmentSumWidth = segmentItemWidth * (viewAdapter.getItemCount() - 2);
    }

    @Override
    protected void showProgressDialog(String title, String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (title == null) {
            title = "";
        }
        if (msg == null) {
            msg = "";
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    @Override
    public void notifyParseError() {
        // Closes the spinner when parsing fails; the screen stays open.
        dismissProgressDialog();
        Toast.makeText(getApplicationContext(), "加载失败。。。", Toast.LENGTH_SHORT).show();
    }


    private void showConfirmDialog() {
        // Confirming passes the new recordings to the presenter, saves the segment and closes the
        // screen.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                VideoSoundActivity.this);
        customBuilder.setMessage(getString(R.string.dialog_confirm_to_edit));
        customBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        vsPresenter.setSounds(editingSoundList);
                        vsPresenter.saveSegment();
                        dialog.dismiss();
                        finish();
                    }
                });
        confirmDialog = customBuilder.create();
        confirmDialog.show();

    }

    private void showDeleteConfirmDialog() {
        // Confirming deletes the selected sound. On success it leaves edit mode and redraws; on
        // failure it only closes the dialog.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                VideoSoundActivity.this);
        customBuilder.setMessage(getString(R.string.dialog_confirm_to_delete_sound));
        customBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteSelectSound()) {
                            isEditing = false;
                            selectSoundData = null;
                            setRightView(getString(R.string.ok));
                            freshShadow();
                            updateRecordButton();
                        }
                        dialog.dismiss();
                    }
                });
        confirmDeleteDialog = customBuilder.create();
        confirmDeleteDialog.show();

    }

    private void showBackDialog() {
        // Confirming leaves without saving.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                VideoSoundActivity.this);
        customBuilder.setMessage(getString(R.string.dialog_sure_give_up_action));
        customBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customBuilder.setPositiveButton(R.string.give_up,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        backDialog = customBuilder.create();
        backDialog.show();
    }


    protected void showAudioSavingDialog() {
        // Opens only when not already showing, as a reused non-cancelable spinner. onRecordStop
        // cancels it.
        if (audioSavingDialog == null || !audioSavingDialog.isShowing()) {
            if (audioSavingDialog == null) {
                audioSavingDialog = new ProgressDialog(this);
                audioSavingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }

            audioSavingDialog.setCancelable(false);
            audioSavingDialog.setMessage(getString(R.string.dialog_saving_audio_file));
            audioSavingDialog.show();
        }
    }


    /**
     * 屏幕参数初始化
     */
    private void initMetrics() {
        Log.i(TAG, "initMetrics: ");
        mDisplayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidthPx = mDisplayMetrics.widthPixels;
        screenHeightPx = mDisplayMetrics.heightPixels;
        Log.i("displayMetrics", mDisplayMetrics.toString());

    }

    private List<VideoSegment> getSegments() {
        // Cuts the segment into back-to-back cells of MIN_SEGMENT_TIME, dropping any tail shorter
        // than a cell. Example: 0 to 4000000 gives cells at 0 and 1500000; the last 1000000 is
        // dropped. Returns null without a segment.
        List<VideoSegment> videoSegments = null;
        if (segmentToPlay != null) {
            long startTime = segmentToPlay.getStartTime();
            long endTime = segmentToPlay.getEndTime();
            videoSegments = new ArrayList<>((int) (segmentToPlay.getDuration() / MIN_SEGMENT_TIME));
            while (startTime <= endTime - MIN_SEGMENT_TIME) {
                videoSegments.add(new VideoSegment(segmentToPlay.getVideo(), startTime,
                        startTime + MIN_SEGMENT_TIME, segmentToPlay.isMuted()));
                startTime += MIN_SEGMENT_TIME;
            }
        }
        return videoSegments;
    }


    /**
     * 显示当前videoSegment的总时长
     */
    private void setSegmentDuration() {
        // Shows the whole segment length, divided by 1000 for the formatter.
        if (segmentDurationTv != null) {
            segmentDurationTv.setText(TimeFormatter.formatPreciseTime(segmentToPlay.getDuration() / 1000L));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A refusal from the permission screen closes this screen.
        if (requestCode == VideoEditContract.REQUEST_CODE_PERMISSIONS && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
    }

    @Override
    public void onDataCallback(final byte[] data, final int offset, final int length, final int sampleRate) {

        Log.i(TAG, "onDataCallback: ");
        if (waveView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waveView.drainData(data, offset, length, sampleRate);
                }
            });

        }
    }
}
