/*
 * Backs the sound edit screen for one video segment. It loads the segment and its media format
 * from the Intent extras, and it records voice audio over the video. handleIntent either loads at
 * once or reads the file's tracks on AsyncTask's thread pool. startRecording creates an
 * AudioRecorder with the video's audio sample rate and channel count. The recorder's callbacks
 * come back into this class, which turns them into SoundData or status messages and posts them to
 * SoundMessageHandler, so the view hears of them on the presenter's construction thread.
 * savingAudio covers the gap between a stop request and the finished file.
 */
package com.dralatec.bf8.videoedit.presenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dralatec.bf8.videoedit.contract.SoundEditContract;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.StorageHelper;
import com.dralatec.bf8.videoedit.utils.audio.AudioRecorder;
import com.dralatec.bf8.videoedit.utils.audio.AudioUtil;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoSoundPresenter implements SoundEditContract.SoundEditPresenter, AudioRecorder.RecordCallback {

    private static final String TAG = "VideoSoundPresenter";

    private static final int MSG_LOAD_VIDEO = 27;
    private static final int MSG_PARSE_ERROR = 29;
    private SoundEditContract.SoundEditView view;
    /**
     * Created with no Looper argument, so it belongs to the constructing thread. Results from the
     * parse pool thread and from recorder callbacks reach the view through it.
     */
    private SoundMessageHandler handler;

    private VideoSegment segment;
    private VideoSegment originalSegment;
    private int segmentIndex;
    private MediaFormatInfo videoInfo;
    private Context context;
    private AudioRecorder recorder;
    /**
     * volatile because it is set by stopRecordingAt and cleared in recorder callbacks, which may
     * run on a different thread from callers of isSavingAudio.
     */
    private volatile boolean savingAudio;
    /**
     * These share the switch in SoundMessageHandler with 27 and 29, so all five values must stay
     * distinct.
     */
    private static final int MSG_RECORD_STOP_DATA = 30;
    private static final int MSG_RECORD_BEGIN = 31;
    private static final int MSG_RECORD_STOP = 32;
    private SegmentManager dataManager;

    public VideoSoundPresenter(SoundEditContract.SoundEditView view) {
        this.view = view;
        this.view.setPresenter(this);
        this.handler = new SoundMessageHandler();
        this.videoInfo = new MediaFormatInfo();
        this.dataManager = SegmentManager.getInstance();
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        this.context = context;
        Bundle params = intent.getExtras();
        boolean hasFormat = false;
        if (params != null) {
            segment = params.getParcelable("SEGMENT");
            // getInt returns 0 when the key is absent, so a missing index makes saving target the
            // first position.
            segmentIndex = params.getInt("SEGMENT_INDEX");
            MediaFormatInfo format = (MediaFormatInfo) params.getSerializable("SEGMENT_VIDEO_INFO");
            if (format != null) {
                videoInfo = format;
                hasFormat = true;
            }
        }

        // A null segment leads to both a queued parse error and a direct empty-data notice, and
        // parsing is never scheduled.
        if (segment == null) {
            handler.obtainMessage(MSG_PARSE_ERROR).sendToTarget();
            view.notifyEmptyData();
        } else {
            // Snapshot taken with the copy constructor. hasChanges compares against it, so it
            // must be taken before any sounds are added to segment.
            originalSegment = new VideoSegment(segment);
            if (hasFormat) {
                handler.obtainMessage(MSG_LOAD_VIDEO).sendToTarget();
            } else {
                // Without format info the tracks are read from the file on a pool thread. The
                // sample rate and channel count that recording needs come from there.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(parseTask);
            }
        }
    }

    @Override
    public void saveSegment() {
        // Removes the entry at segmentIndex and inserts the edited segment at that same index,
        // then reports success without using any result from the manager.
        dataManager.deleteSegment(segmentIndex);
        dataManager.insertSegment(segment, segmentIndex);
        view.notifySoundEditResult(true);
    }

    @Override
    public void stopRecording() {

    }

    @Override
    public void deleteSound() {

    }

    @Override
    public void releaseRecorder() {
        Log.i(TAG, "onStop: ");
        // Does nothing if startRecording was never called.
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public void playSounds() {

    }

    @Override
    public void stopRecordingAt(long timeMs) {
        if (recorder != null) {
            // The flag is set before the stop call. If the recorder finishes inside stopRecord and
            // its callback clears the flag, it still ends false; setting it after the call would
            // leave it true.
            savingAudio = true;
            recorder.stopRecord(timeMs);
        }
    }

    /** True from the stop request until the recorder has padded or trimmed and closed the file. */
    @Override
    public boolean isSavingAudio() {
        return savingAudio;
    }

    @Override
    public void setSounds(List<SoundData> sounds) {
        // A null list is taken as the end of editing and reported to the view as success.
        // Otherwise the sounds are added to the segment.
        if (sounds == null) {
            view.notifySoundEditResult(true);
        } else {
            segment.addSounds(sounds);
        }
    }

    @Override
    public MediaFormatInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public VideoSegment getVideoSegment() {
        return segment;
    }

    private Runnable parseTask = new Runnable() {
        @Override
        public void run() {
            // Reads segment when the pool thread runs. handleIntent schedules this only after
            // checking that segment is non-null.
            parseVideo(segment.getVideo().path);
        }
    };

    /**
     * Runs on a pool thread. A track that throws posts a parse error, but the loop continues and
     * the load message is still posted, so the view can receive both.
     */
    private void parseVideo(String videoData) {
        if (videoData == null) {
            Log.i(TAG, "parseVideo: videoData == null");
            handler.obtainMessage(MSG_PARSE_ERROR).sendToTarget();
            return;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoData);
        } catch (Exception e) {
            handler.obtainMessage(MSG_PARSE_ERROR).sendToTarget();
            Log.e(TAG, "parseVideo error path" + e.getMessage());
            extractor.release();
            return;
        }

        int trackCount = extractor.getTrackCount();
        videoInfo.setTrackCount(trackCount);
        for (int i = 0; i < trackCount; i++) {
            try {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    int width = format.getInteger(MediaFormat.KEY_WIDTH);
                    int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                    videoInfo.setVideoWidth(width);
                    videoInfo.setVideoHeight(height);
                    videoInfo.setVideoDurationUs(duration);
                } else if (mime.startsWith("audio/")) {
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                    videoInfo.setAudioSampleRate(sampleRate);
                    videoInfo.setAudioChannelCount(channelCount);
                    videoInfo.setAudioDurationUs(duration);
                }
                Log.d(TAG, "file mime is " + mime);
            } catch (Exception e) {
                handler.obtainMessage(MSG_PARSE_ERROR).sendToTarget();
                Log.e(TAG, " read error " + e.getMessage());
            }
        }
        extractor.release();
        handler.obtainMessage(MSG_LOAD_VIDEO).sendToTarget();
    }


    private class SoundMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_RECORD_STOP carries the error text in obj, but only the obj of
            // MSG_RECORD_STOP_DATA is read, so a failed recording reaches the view as
            // onRecordStop(null).
            switch (msg.what) {
                case MSG_LOAD_VIDEO:
                    view.loadVideo(segment);
                    break;
                case MSG_PARSE_ERROR:
                    view.notifyParseError();
                    break;
                case MSG_RECORD_STOP_DATA:
                    view.onRecordStop((SoundData) msg.obj);
                    break;
                case MSG_RECORD_BEGIN:
                    view.onRecordBegin();
                    break;
                case MSG_RECORD_STOP:
                    view.onRecordStop(null);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean hasChanges() {
        // Needs handleIntent to have found a segment, since originalSegment is only set in that
        // branch. VideoSegment.equals decides what counts as a change.
        return !originalSegment.equals(segment);
    }

    @Override
    public String startRecording() {
        // Each call builds a new file name from a timestamp inside the audios directory and
        // creates a new recorder. The returned path is the one passed to startRecord.
        String mediaPath = StorageHelper.getAudiosDir() + File.separator + MediaFiles.uniqueTimestamp();
        // Sample rate and channel count come from videoInfo, so the recording uses whatever the
        // extras or parseVideo put there.
        recorder = new AudioRecorder(videoInfo.getAudioSampleRate(), videoInfo.getAudioChannelCount(), this);
        recorder.startRecord(mediaPath);
        return mediaPath;
    }

    @Override
    public boolean hasSounds() {
        // False until a recording has been started through startRecording.
        return recorder != null ? recorder.hasRecordedData() : false;
    }

    @Override
    public void onError(String msg) {
        // Clearing the flag here means isSavingAudio stops reporting a save once recording has
        // failed.
        savingAudio = false;
        handler.obtainMessage(MSG_RECORD_STOP, msg).sendToTarget();
    }

    @Override
    public void onRecordStarted() {
        handler.obtainMessage(MSG_RECORD_BEGIN).sendToTarget();
    }

    @Override
    public void onRecordFinished(long bytesCount) {
        // Cleared before posting, so isSavingAudio already returns false when the view handles the
        // result message.
        savingAudio = false;
        // 判断录制的声音长度是否符合要求
        if (bytesCount <= 0) {
            SoundData sound = new SoundData(0L, 0L, 0L,
                    recorder.getSampleRate(), videoInfo.getAudioChannelCount(), "");
            handler.obtainMessage(MSG_RECORD_STOP_DATA, sound).sendToTarget();
        } else {
            String path = recorder.getOutputPath();
            File file = new File(path);
            if (file == null || !file.exists()) {
                SoundData sound = new SoundData(0L, 0L, 0L,
                        recorder.getSampleRate(), videoInfo.getAudioChannelCount(), path);
                handler.obtainMessage(MSG_RECORD_STOP_DATA, sound).sendToTarget();
            } else {
                // Channel count is taken from videoInfo, the value the recorder was built with,
                // while the sample rate is read back from the recorder itself.
                long duration = AudioUtil.bytesToTime(bytesCount, recorder.getSampleRate(), videoInfo.getAudioChannelCount());
                SoundData sound = new SoundData(0L, duration - 1L, 0L,
                        recorder.getSampleRate(), videoInfo.getAudioChannelCount(), path);
                handler.obtainMessage(MSG_RECORD_STOP_DATA, sound).sendToTarget();
            }
        }
    }
}
