/*
 * Pairs the view and presenter of a subtitle-editing screen. The presenter reads the intent, holds
 * a list of SubtitleData that can be replaced, read by index, added to, edited or deleted, and
 * previews or saves it. The view reports empty data, parse errors and the save outcome, and loads
 * the segment.
 */
package com.dralatec.bf8.videoedit.contract;

import android.content.Context;
import android.content.Intent;

import com.dralatec.bf8.videoedit.BasePresenter;
import com.dralatec.bf8.videoedit.BaseView;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.List;

public interface SubtitleEditContract {
    interface SubtitleEditView extends BaseView<SubtitleEditPresenter>{
        void notifyEmptyData();

        void notifyParseError();

        void loadVideo(VideoSegment videoSegment);

        void notifySubtitleEditResult(boolean isSuccess);

    }

    interface SubtitleEditPresenter extends BasePresenter {
        void handleIntent(Context context, Intent intent);

        SubtitleData getSubtitleAt(int index);

        void setSubtitles(List<SubtitleData> subtitles);

        void addSubtitle();

        void editSubtitle();

        void deleteSubtitle();

        MediaFormatInfo getVideoInfo();

        void previewSubtitles();

        /**
         * Lets a caller check for unsaved edits before leaving the screen without calling
         * saveSubtitles.
         */
        boolean hasUnsavedChanges();

        void saveSubtitles();

        VideoSegment getVideoSegment();
    }
}
