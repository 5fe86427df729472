/*
 * Presenter for the crop screen. handleIntent reads the segment, its list index and optional
 * format info from the intent extras. It then posts a message to CropHandler so the view loads the
 * segment on the handler's looper, or it reports a parse error when no segment came.
 * adjustCropRect turns two proportions of the segment into absolute times and replaces the segment
 * in the shared SegmentManager with a trimmed copy at the same index. handleIntent must run before
 * adjustCropRect, because only handleIntent sets segment and segmentIndex.
 */
package com.dralatec.bf8.videoedit.presenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralatec.bf8.videoedit.contract.CropContract;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CropPresenter implements CropContract.CropPresenter {

    private static final String TAG = "VideoCropPresenter";

    private static final int MSG_LOAD_VIDEO = 27;

    private static final int MSG_PARSE_ERROR = 29;

    private CropContract.CropView view;

    /**
     * target video
     */
    private VideoSegment segment;

    private int segmentIndex;

    /**
     * Built in the constructor with Handler's no-argument constructor, so its messages run on the
     * looper of the thread that created the presenter.
     */
    private CropHandler handler;

    private MediaFormatInfo videoInfo;

    private SegmentManager repository;

    public CropPresenter(CropContract.CropView view) {
        this.view = view;
        view.setPresenter(this);
        handler = new CropHandler();
        // A default info keeps getVideoInfo from returning null when the intent has no
        // SEGMENT_VIDEO_INFO; handleIntent replaces it only with a non-null value.
        videoInfo = new MediaFormatInfo();
        repository = SegmentManager.getInstance();
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            segment = (VideoSegment) data.getParcelable("SEGMENT");
            segmentIndex = data.getInt("SEGMENT_INDEX");
            MediaFormatInfo info = (MediaFormatInfo) data
                    .getSerializable("SEGMENT_VIDEO_INFO");
            if (info != null) {
                videoInfo = info;
            }
        }
        // With no segment, the view gets notifyEmptyData at once and notifyParseError later, when
        // the posted message is handled.
        if (segment == null) {
            handler.obtainMessage(MSG_PARSE_ERROR).sendToTarget();
            view.notifyEmptyData();
        } else {
            if (videoInfo != null) {
                handler.obtainMessage(MSG_LOAD_VIDEO).sendToTarget();
            } else {
                EditPresenter.extractAudio(segment.getVideo().path, handler);
            }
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

    @Override
    public void saveCrop() {
    }

    @Override
    public void confirmCrop() {
    }

    @Override
    public void adjustCropRect(float propartionStart, float propartionEnd) {

        // Accepts only 0 <= start < end <= 1. Anything else, including equal proportions, reports
        // false and leaves the repository unchanged.
        if (propartionStart >= 0 && propartionStart < propartionEnd
                && propartionEnd <= 1.0f) {
            // Proportions scale the segment's duration and are offset by its start. For example,
            // start 2000, duration 10000 and proportions 0.25 and 0.75 give bounds 4500 and 9500.
            long startTime = (long) (propartionStart * segment.getDuration()) + segment.getStartTime();
            long endTime = (long) (propartionEnd * segment.getDuration()) + segment.getStartTime();
            // Deleting and then inserting at the same segmentIndex keeps the cropped segment in
            // the old segment's list position.
            repository.deleteSegment(segmentIndex);
            // create new segment
            VideoSegment newSegment = new VideoSegment(segment.getVideo(), startTime,
                    endTime, segment.isMuted());
            // Subtitles and sounds are chosen with the same proportions, relative to the old
            // segment.
            newSegment.addSubtitles(segment.getSubtitlesInRange(propartionStart, propartionEnd));
            newSegment.addSounds(segment.getSoundsInRange(propartionStart, propartionEnd));
            repository.insertSegment(newSegment, segmentIndex);
            view.notifyCropResult(true);
        } else {
            view.notifyCropResult(false);
        }
    }

    private class CropHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PARSE_ERROR:
                    view.notifyParseError();
                    break;
                case MSG_LOAD_VIDEO:
                    view.loadVideo(segment);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void startPlayback() {

    }

    @Override
    public void prepareVideo() {

    }
}
