/*
 * Links the main video-editing screen to the crop, cut, subtitle and sound screens through shared
 * intent extra keys and request codes. The presenter reads the intent, holds the ordered segment
 * list and a selected index, edits that list by removing or moving segments, previews, exports, or
 * saves or cancels the edit. The view shows edit and audio progress, loading, tips and the final
 * output path and cover, and it redraws when the segment list changes.
 */
package com.dralatec.bf8.videoedit.contract;

import android.content.Context;
import android.content.Intent;

import com.dralatec.bf8.videoedit.BasePresenter;
import com.dralatec.bf8.videoedit.BaseView;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface VideoEditContract {
    /**
     * Interface fields are implicitly public static final; the screens that put an extra and the
     * screens that read it must use the same constant, because the lookup is by string value.
     */
    String EXTRA_FILE_PATH = "FILE_PATH";
    String EXTRA_FILE_NAME = "FILE_NAME";
    String EXTRA_SEGMENT = "SEGMENT";

    String EXTRA_SEGMENT_PLAY_POSITION = "SEGMENT_PLAY_POSITION";
    String EXTRA_SEGMENT_INDEX = "SEGMENT_INDEX";
    String EXTRA_SEGMENT_VIDEO_INFO = "SEGMENT_VIDEO_INFO";


    /**
     * The request codes run from 1000 to 1008 and each value is distinct, so a result callback can
     * match each reply to its request; any new code needs a value outside this set.
     */
    public static final int REQUEST_CODE_CROP = 1000;
    public static final int REQUEST_CODE_CUT = 1001;
    public static final int REQUEST_CODE_1002 = 1002;
    public static final int REQUEST_CODE_SUBTITLE = 1003;
    public static final int REQUEST_CODE_SUBTITLE_STYLE_ADD = 1004;
    public static final int REQUEST_CODE_SUBTITLE_STYLE_EDIT = 1005;
    public static final int REQUEST_CODE_ADD_VIDEO = 1006;
    public static final int REQUEST_CODE_SOUND = 1007;
    public static final int REQUEST_CODE_PERMISSIONS = 1008;
    /**
     * These string values carry a KEY_ prefix that the constant names lack, so always refer to the
     * constant rather than retyping the string.
     */
    public static final String EXTRA_BITMAP_PATH = "KEY_BITMAP_PATH";
    public static final String EXTRA_BITMAP_RECT = "KEY_BITMAP_RECT";
    public static final String EXTRA_SUBTITLE_TEXT = "KEY_SUBTITLE_TEXT";
    public static final String EXTRA_SUBTITLE_TEXT2 = "KEY_SUBTITLE_TEXT2";
    public static final String EXTRA_SUBTITLE_TYPE = "KEY_SUBTITLE_TYPE";
    public static final String EXTRA_SUBTITLE_DATA = "KEY_SUBTITLE_DATA";
    public static final String EXTRA_SUBTITLE_DATA_LIST = "KEY_SUBTITLE_DATA_LIST";
    public static final String EXTRA_SAVED_PATH = "KEY_SAVED_PATH";

    interface VideoEditView extends BaseView<VideoEditPresenter>{

        void notifyEmptyData();

        void notifyParseError();

        void setAudioEditProgressVisible(boolean visible);

        void setAudioEditProgress(int progress,String tip);

        void setEditProgress(int progress,String tip);

        void showLoading(boolean isShow);

        void showTip(String tip);

        void notifyEditSuccess(String outPath,String cover);

        void notifyEditFailed(String msg);

        void refreshSegments(List<VideoSegment> segments);
    }

    interface VideoEditPresenter extends BasePresenter {

        List<VideoSegment> getSegments();

        void handleIntent(Context context, Intent intent);

        MediaFormatInfo getVideoInfoAt(int position);

        void saveEdit();

        void cancelEdit();

        void setOutputName(String outputName);

        /**
         * Returns a boolean so the caller learns whether the segment at that index was removed.
         */
        boolean removeSegment(int index);

        /**
         * Lets the view check a move from one index to another before it reorders the list.
         */
        boolean canMoveSegment(int from, int to);

        int getSelectedIndex();

        void playPreview();

        void pausePreview();

        void exportVideo();
    }
}
