package com.sohu.videoedit.common.media;

import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.SoundData;
import com.sohu.videoedit.data.entities.SubtitleData;
import com.sohu.videoedit.data.entities.VideoSegment;

import java.util.List;

/**
 * This Video Play Interface.
 */
public interface VideoPlayer {

    /**
     * The constant STATE_ERROR.
     */
    int STATE_ERROR = 0;

    /**
     * The constant STATE_IDLE.
     */
    int STATE_IDLE = 1;

    /**
     * The constant STATE_STOPPED.
     */
    int STATE_STOPPED = 2;

    /**
     * The constant STATE_PLAYING.
     */
    int STATE_PLAYING = 3;

    /**
     * The constant STATE_COMPLETED.
     */
    int STATE_COMPLETED = 4;

    /**
     * Get duration of the video
     *
     * @return the long
     */
    long getCurrentTime();

    /**
     * Get segment params of current position
     *
     * @return segment params
     */
    EditParams getCurrentFrame();

    /**
     * Gets segment time parameters.
     *
     * @param segmentIndex the segment index
     * @return the segment time params
     */
    EditParams getFrame(int segmentIndex);

    /**
     * Set sound data. 设置音频数据
     *
     * @param soundData the sound data
     */
    void setSoundData(List<SoundData> soundData);

    /**
     * Set background sound. 设置背景数据
     *
     * @param bgSound the bg sound
     */
    void setBackgroundSound(List<SoundData> bgSound);

    /**
     * Set audio enabled.是否启用原声
     *
     * @param enable the enable
     */
    void setAudioEnabled(boolean enable);

    /**
     * Set muted. 是否静音
     *
     * @param muted the muted
     */
    void setMuted(boolean muted);

    /**
     * Set volume.
     *
     * @param left  the left volume
     * @param right the right volume
     */
    void setVolume(double left, double right);

    /**
     * Get position long.
     *
     * @return the long
     */
    long getPosition();

    /**
     * Get state int.
     *
     * @return the int
     */
    int getState();

    /**
     * Set listener.
     *
     * @param playerListener the player listener
     */
    void setListener(PlayerListener playerListener);

    /**
     * Set data listener.
     *
     * @param dataListener the data listener
     */
    void setDataListener(AudioPlayer.AudioDataListener dataListener);

    /**
     * Start play.
     *
     * @param seek the seek
     */
    void play3(long seek);

    /**
     * Start play from the current position.
     */
    void pause();

    /**
     * Stop.
     */
    void stop3();

    /**
     * Prepare.
     */
    void prepare();

    /**
     * Set video source.
     *
     * @param videoSource the video source
     */
    void setVideoSource(List<VideoSegment> videoSource);

    /**
     * Get start time of segment
     *
     * @param pos the segment index
     * @return the start time
     */
    long getFrameTime(int pos);

    /**
     * Seek.
     *
     * @param ms the ms
     */
    void seek2(long ms);

    /**
     * Release.
     */
    void release3();

    /**
     * Receives playback events from a VideoPlayer. Every method must be implemented, since there
     * are no defaults. onTimeChanged takes a position and the total duration in the same unit as
     * seek2 and play3. onProgress takes a segment index in the same numbering as getFrame and
     * getFrameTime. onCompletion and onError accompany the STATE_COMPLETED and STATE_ERROR states
     * declared above.
     */
    public interface PlayerListener {
        /**
         * Call this method when completion play video.
         */
        void onCompletion();

        /**
         * On error.
         *
         * @param what  the what
         * @param extra the extra
         */
        void onError(int what, String extra);

        /**
         * On time changed.
         *
         * @param time     the time
         * @param duration the duration
         */
        void onTimeChanged(long time, long duration);

        /**
         * This method is called when play was stopped.
         */
        void onStopped();

        /**
         * This method is called when seek was completed.
         */
        void onSeekComplete();

        /**
         * On progress of the current segment.
         *
         * @param segmentIndex the segment index
         */
        void onProgress(int segmentIndex);

        /**
         * This method is called when play was paused.
         */
        void onPaused();

        /**
         * This method is called when play was resume.
         */
        void onResumed();

        /**
         * This method is called when playing source was changed.
         */
        void onSourceChanged();

        /**
         * On subtitles.
         *
         * @param subtitleData the subtitle data
         */
        void onSubtitles(List<SubtitleData> subtitleData);
    }
}
