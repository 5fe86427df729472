/*
 * Pairs the view and presenter of a crop screen. The presenter reads the incoming intent, exposes
 * the video's format info and segment, moves the crop rectangle by offsets, and saves or confirms
 * the crop. The view is told about empty data, parse errors and the crop outcome, and which
 * segment to load.
 */
package com.dralatec.bf8.videoedit.contract;

import android.content.Context;
import android.content.Intent;

import com.dralatec.bf8.videoedit.BasePresenter;
import com.dralatec.bf8.videoedit.BaseView;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

public interface CropContract {
    interface CropView extends BaseView<CropPresenter>{
        void notifyEmptyData();

        void notifyParseError();

        void notifyCropResult(boolean isOK);

        void loadVideo(VideoSegment videoSegment);
    }

    interface CropPresenter extends BasePresenter {
        void startPlayback();

        void handleIntent(Context context, Intent intent);

        MediaFormatInfo getVideoInfo();

        VideoSegment getVideoSegment();

        void prepareVideo();

        void adjustCropRect(float offsetX, float offsetY);

        void saveCrop();

        void confirmCrop();
    }
}
