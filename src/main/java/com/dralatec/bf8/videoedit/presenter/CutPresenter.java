/*
 * Presenter for the cut screen. handleIntent reads the segment, its list index and optional format
 * info from the extras, and posts a message so CutHandler asks the view to load the segment, or to
 * report a parse error when none came. setCutPosition splits the segment at a proportion of its
 * duration into two consecutive segments. Each half gets the subtitles and sounds that the old
 * segment returns for that half's proportion range. Both halves replace the original in the shared
 * SegmentManager. handleIntent must run first, because setCutPosition relies on the segment and
 * index that it sets.
 */
package com.dralatec.bf8.videoedit.presenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralatec.bf8.videoedit.contract.CutContract;
import com.dralatec.bf8.videoedit.data.SegmentManager;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CutPresenter implements CutContract.CutPresenter {

    private static final String TAG = "VideoCutPresenter";

    private static final int MSG_LOAD_VIDEO = 27;

    private static final int MSG_PARSE_ERROR = 29;

    private CutContract.CutView view;

    /**
     * target video
     */
    private VideoSegment segment;

    private int segmentIndex;

    /**
     * Created in the constructor, so the handler delivers messages on the looper of the
     * constructing thread.
     */
    private CutHandler handler;

    private MediaFormatInfo videoInfo;

    private SegmentManager repository;

    public CutPresenter(CutContract.CutView view) {
        this.view = view;
        view.setPresenter(this);
        handler = new CutHandler();
        // A default info keeps getVideoInfo non-null; handleIntent replaces it only when the
        // extras carry a non-null SEGMENT_VIDEO_INFO.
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
        // Without a segment, the view is told notifyEmptyData immediately and notifyParseError
        // once the posted message runs.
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
    public void startCut() {
    }

    @Override
    public void confirmCut() {
    }

    @Override
    public void cancelCut() {
    }

    @Override
    public void release() {
    }

    @Override
    public void setCutPosition(float propartion) {
        // The proportion must lie strictly between 0 and 1. The values 0 and 1 themselves report
        // false and leave the list untouched.
        if (propartion > 0 && propartion < 1.0) {
            // The original is deleted first, so inserting the halves at segmentIndex and
            // segmentIndex + 1 puts them in its old place, in order.
            repository.deleteSegment(segmentIndex);
            // create new segment
            long startTime = segment.getStartTime();
            // The cut time is the start plus the proportion of the duration. For example, start 0,
            // duration 10000 and proportion 0.3 give a first half from 0 to 3000.
            long endTime = (long) (propartion * segment.getDuration()) + segment.getStartTime();
            VideoSegment firstSegment = new VideoSegment(segment.getVideo(), startTime,
                    endTime, segment.isMuted());
            List<SubtitleData> firstSubtitles = segment.getSubtitlesInRange(0, propartion);
            // Range results are added only when non-null, so a segment with no subtitles or sounds
            // in that range just gets none.
            if (firstSubtitles != null) {
                firstSegment.addSubtitles(firstSubtitles);
            }
            List<SoundData> firstMusics = segment.getSoundsInRange(0, propartion);
            if (firstMusics != null) {
                firstSegment.addSounds(firstMusics);
            }
            repository.insertSegment(firstSegment, segmentIndex);
            // second
            long startTime2 = endTime + 1;
            long endTime2 = segment.getEndTime();
            VideoSegment secondSegment = new VideoSegment(segment.getVideo(), startTime2,
                    endTime2, segment.isMuted());
            List<SubtitleData> secondSubtitles = segment.getSubtitlesInRange(propartion, 1);
            if (secondSubtitles != null) {
                secondSegment.addSubtitles(secondSubtitles);
            }
            List<SoundData> secondMusics = segment.getSoundsInRange(propartion, 1);
            if (secondMusics != null) {
                secondSegment.addSounds(secondMusics);
            }
            repository.insertSegment(secondSegment, segmentIndex + 1);

            view.notifyCutResult(true);
        } else {
            view.notifyCutResult(false);
        }
    }

    private class CutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
