/*
 * Backs the subtitle edit screen for one video segment that arrives through an Intent.
 * handleIntent reads the segment, its list index and optional format info from the extras, and
 * keeps a copy of the segment for change detection. It then either tells the view to load the
 * video at once or reads the file's tracks on AsyncTask's thread pool. Both paths report through
 * CutMessageHandler, so view calls for loading and parse errors happen on the thread that built
 * the presenter. Saving writes the edited segment back into the SegmentManager singleton at the
 * same index.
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

import com.dralatec.bf8.videoedit.contract.SubtitleEditContract;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoCutPresenter implements SubtitleEditContract.SubtitleEditPresenter {
    private static final String TAG = "VideoCutPresenter";

    private static final int MSG_LOAD_VIDEO = 27;
    private static final int MSG_PARSE_ERROR = 29;
    private SubtitleEditContract.SubtitleEditView view;
    /**
     * Built in the constructor with no Looper argument, so it binds to the constructing thread's
     * looper. parseVideo relies on it to hand results back from the pool thread.
     */
    private CutMessageHandler handler;

    private VideoSegment segment;
    private boolean modified = false;
    private int segmentIndex;
    /**
     * Starts as a fresh MediaFormatInfo. It is then either replaced by the one passed in the
     * extras or filled in place by parseVideo, and getVideoInfo returns this same object.
     */
    private MediaFormatInfo videoInfo;
    private SegmentManager dataManager;

    private VideoSegment originalSegment;

    private Context context;

    public VideoCutPresenter(SubtitleEditContract.SubtitleEditView view) {
        this.view = view;
        this.view.setPresenter(this);
        this.handler = new CutMessageHandler();
        this.videoInfo = new MediaFormatInfo();
        this.dataManager = SegmentManager.getInstance();
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        this.context = context;
        Bundle params = intent.getExtras();
        MediaFormatInfo format = null;
        if (params != null) {
            segment = params.getParcelable("SEGMENT");
            // getInt returns 0 when the key is absent, so a missing index makes saving target the
            // first position.
            segmentIndex = params.getInt("SEGMENT_INDEX");
            format = (MediaFormatInfo) params.getSerializable("SEGMENT_VIDEO_INFO");
            if (format != null) {
                videoInfo = format;
            }
        }

        // A null segment, from missing extras or a missing key, leads to both a parse error,
        // delivered later through the handler, and an empty-data notice called directly.
        if (segment == null) {
            handler.obtainMessage(MSG_PARSE_ERROR).sendToTarget();
            view.notifyEmptyData();
        } else {
            // The copy is made before any subtitles are added through setSubtitles, because
            // hasUnsavedChanges compares the live segment with it.
            originalSegment = new VideoSegment(segment);
            if (format != null) {
                modified = true;
                handler.obtainMessage(MSG_LOAD_VIDEO).sendToTarget();
            } else {
                // Without format info the tracks must be read from the file. MediaExtractor work
                // runs off the calling thread and reports back through handler.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(parseTask);
            }
        }
    }

    @Override
    public SubtitleData getSubtitleAt(int position) {
        return segment != null ? segment.getSubtitle(position) : null;
    }

    @Override
    public void addSubtitle() {

    }

    @Override
    public void editSubtitle() {

    }

    @Override
    public void deleteSubtitle() {

    }

    @Override
    public void previewSubtitles() {

    }

    @Override
    public void saveSubtitles() {
        // Removes the entry at segmentIndex and inserts the edited segment at that same index. It
        // then reports success to the view without using any result from the manager.
        dataManager.deleteSegment(segmentIndex);
        dataManager.insertSegment(segment, segmentIndex);
        view.notifySubtitleEditResult(true);
    }


    @Override
    public boolean hasUnsavedChanges() {
        // Needs handleIntent to have found a segment, since originalSegment is only set in that
        // branch. VideoSegment.equals decides what counts as a change.
        return !originalSegment.equals(segment);
    }

    @Override
    public void setSubtitles(List<SubtitleData> sounds) {
        // A null list is taken as the end of editing and reported to the view as success. A
        // non-null list is added to the current segment.
        if (sounds == null) {
            view.notifySubtitleEditResult(true);
        } else {
            segment.addSubtitles(sounds);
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
            parseVideo(segment.getVideo().path);
        }
    };

    /**
     * Runs on a pool thread. Each track's MIME prefix decides which MediaFormat keys are read, and
     * KEY_DURATION values are in microseconds. A track that throws, such as a video track lacking
     * KEY_WIDTH, posts a parse error, but the loop goes on and the load message is still posted at
     * the end, so the view can receive both.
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
                // If the file has two video tracks, the later one overwrites width, height and
                // duration. Audio tracks behave the same way.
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
        modified = true;
        handler.obtainMessage(MSG_LOAD_VIDEO).sendToTarget();
    }


    private class CutMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the handler's looper thread, so both view calls happen there whichever
            // thread posted the message.
            switch (msg.what) {
                case MSG_LOAD_VIDEO:
                    view.loadVideo(segment);
                    break;
                case MSG_PARSE_ERROR:
                    view.notifyParseError();
                    break;
                default:
                    break;
            }
        }
    }
}
