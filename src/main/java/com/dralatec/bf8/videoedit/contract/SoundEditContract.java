/*
 * Pairs the view and presenter of a sound-editing screen. The presenter reads the intent, starts
 * and stops recording (including at a given time), plays, deletes or sets sounds, and saves the
 * segment. The view hears when recording begins and ends, when data is missing or unparsable, and
 * the save outcome.
 */
package com.dralatec.bf8.videoedit.contract;

import android.content.Context;
import android.content.Intent;

import com.dralatec.bf8.videoedit.BasePresenter;
import com.dralatec.bf8.videoedit.BaseView;
import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import java.util.List;

public interface SoundEditContract {
    /**
     * As an interface field this constant is implicitly public static final, so other code reads
     * it as SoundEditContract.SOUND_EDIT_BASE_ID.
     */
    int SOUND_EDIT_BASE_ID = 2000000;

    interface SoundEditView extends BaseView<SoundEditPresenter>{

        void onRecordBegin();

        void onRecordStop(SoundData soundData);

        void notifyEmptyData();

        void notifyParseError();

        void loadVideo(VideoSegment videoSegment);

        void notifySoundEditResult(boolean isSuccess);
    }

   /**
    * hasChanges, hasSounds and isSavingAudio give callers state checks to make before saving,
    * playing or leaving the screen.
    */
   interface SoundEditPresenter extends BasePresenter{
       void handleIntent(Context context, Intent intent);

       void setSounds(List<SoundData> soundDatas);

       boolean hasChanges();

       void saveSegment();

       void stopRecording();

       MediaFormatInfo getVideoInfo();

       void playSounds();

       void deleteSound();

       boolean isSavingAudio();

       void releaseRecorder();

       void stopRecordingAt(long usec);

       VideoSegment getVideoSegment();

       boolean hasSounds();

       String startRecording();
   }
}
