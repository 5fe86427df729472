/*
 * Pairs the view and presenter of a cut screen. The presenter reads the intent, exposes format
 * info and the segment, takes a cut position, and starts, confirms, cancels or releases the cut.
 * The view reports empty data, parse errors and the cut outcome, and loads the segment.
 */
package com.dralatec.bf8.videoedit.contract;

import android.content.Context;
import android.content.Intent;

import com.dralatec.bf8.videoedit.BasePresenter;
import com.dralatec.bf8.videoedit.BaseView;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

public interface CutContract {
    interface CutView extends BaseView<CutPresenter>{
        void notifyEmptyData();

        void notifyParseError();

        void notifyCutResult(boolean isSuccess);

        void loadVideo(VideoSegment videoSegment);
    }

    interface CutPresenter extends BasePresenter {

        void handleIntent(Context context,Intent intent);

        MediaFormatInfo getVideoInfo();

        VideoSegment getVideoSegment();

        void startCut();

        void setCutPosition(float position);

        void confirmCut();

        void cancelCut();

        void release();
    }
}
