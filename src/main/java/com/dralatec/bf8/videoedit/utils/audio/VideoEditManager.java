/*
 * Turns a list of video segments into one output file, picking a processing route in start() and
 * forwarding every progress event to an Android Handler as a Message. When all segments share one
 * source path and carry no subtitles or sounds, AudioMerger.merge works directly on that source;
 * otherwise a VideoEditTask is built with an EncodeConfig taken from segment data. The manager
 * hands itself to AudioMerger.merge and to VideoEditTask as the listener, so callbacks from either
 * route land here. Progress goes out as MSG_PROGRESS with arg1 as a 0 to 100 percent and arg2
 * telling the route apart: 1 for transcode events, 0 for crop and merge events.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.audio.edit.VideoEditTask;
import com.dralatec.bf8.videoedit.utils.audio.format.EncodeConfig;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;

import java.util.List;

public class VideoEditManager implements AudioMerger.CropListener, AudioMerger.MergeListener, EditorFactory.ProgressListener {

    /**
     * Message.what values sent to the handler; every kind of progress uses MSG_PROGRESS, while
     * MSG_ERROR, MSG_PERCENT and MSG_CANCEL carry the other events.
     */
    public static final int MSG_PROGRESS = 2812;   //进度
    public static final int MSG_START = 0;
    public static final int MSG_COMPLETE = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_PERCENT = 3;
    public static final int MSG_CANCEL = 4;

    private List<VideoSegment> segments;
    private String outputPath;
    private Handler handler;
    private Context context;
    /**
     * Sum of every segment's getDuration(), computed once in the constructor; onMergeProgress
     * divides by it, and a total of 0 stops merge progress messages from being sent.
     */
    private long totalDuration = 0;
    private static final String TAG = "VideoEditManager";

    /**
     * The segment list is kept by reference and its durations summed here, so segments added to
     * the list later are not counted in totalDuration. start() needs at least one segment, since
     * every route reads segments.get(0).
     */
    public VideoEditManager(Context context, List<VideoSegment> segments, String outputPath, Handler handler) {
        this.segments = segments;
        this.outputPath = outputPath;
        this.handler = handler;
        this.context = context;
        this.totalDuration = 0;
        int size = segments.size();
        for (int i = 0; i < size; i++) {
            VideoSegment segment = segments.get(i);
            totalDuration += segment.getDuration();
        }
    }

    /**
     * Three routes: one source with subtitles or sounds runs a VideoEditTask with rotation 0; one
     * source with neither goes to AudioMerger.merge on the shared path; mixed sources run a
     * VideoEditTask using the highest bit rate found. For example, two segments cut from the same
     * file with no subtitles or sounds take the AudioMerger route. VideoEditTask.run() is called
     * directly here, not handed to another thread.
     */
    public void start() {
        if (allFromSameSource(segments)) {
            if (hasImageOverlays(segments)) {
                EncodeConfig.Builder encConfigBuilder = new EncodeConfig.Builder();
                encConfigBuilder.setTargetPath(outputPath);
                MediaFormatInfo info = segments.get(0).getVideo().getInfo();
                // Width and height come from the first segment, and the two getters trade places
                // when getContainerRotation() is 90 or 270.
                if (info.getContainerRotation() == 90 || info.getContainerRotation() == 270) {
                    encConfigBuilder.setWidth(info.getVideoHeight());
                    encConfigBuilder.setHeight(info.getVideoWidth());
                } else {
                    encConfigBuilder.setWidth(info.getVideoWidth());
                    encConfigBuilder.setHeight(info.getVideoHeight());
                }
                // Rotation 0 goes with the swap above: a 1920x1080 source with container rotation
                // 90 is encoded 1080 wide and 1920 high and declared unrotated.
                encConfigBuilder.setRotation(0);
                // Bit rate, channel count and sample rate also come from the first segment only;
                // on this route every segment shares its source path.
                encConfigBuilder.setBitRate(info.getAverageBitRate());
                encConfigBuilder.setChannels(info.getAudioChannelCount());
                encConfigBuilder.setSampleRate(info.getAudioSampleRate());
                VideoEditTask editTask = new VideoEditTask(context, encConfigBuilder.build(), segments, this, this);
                editTask.run();
            } else if (hasAudioTracks(segments)) {
                EncodeConfig.Builder encConfigBuilder = new EncodeConfig.Builder();
                encConfigBuilder.setTargetPath(outputPath);
                MediaFormatInfo info = segments.get(0).getVideo().getInfo();
                if (info.getContainerRotation() == 90 || info.getContainerRotation() == 270) {
                    encConfigBuilder.setWidth(info.getVideoHeight());
                    encConfigBuilder.setHeight(info.getVideoWidth());
                } else {
                    encConfigBuilder.setWidth(info.getVideoWidth());
                    encConfigBuilder.setHeight(info.getVideoHeight());
                }
                encConfigBuilder.setRotation(0);
                encConfigBuilder.setBitRate(info.getAverageBitRate());
                encConfigBuilder.setChannels(info.getAudioChannelCount());
                encConfigBuilder.setSampleRate(info.getAudioSampleRate());
                VideoEditTask editTask = new VideoEditTask(context, encConfigBuilder.build(), segments, this, this);
                editTask.run();
            } else {
                // No subtitles and no sounds: the shared source file and the whole segment list go
                // to AudioMerger.merge with this manager as listener, so progress returns through
                // the crop and merge callbacks below.
                VideoSegment seg = segments.get(0);
                AudioMerger.merge(seg.getVideo().path, outputPath, segments, this);
            }
        } else {

            EncodeConfig.Builder encConfigBuilder = new EncodeConfig.Builder();
            encConfigBuilder.setTargetPath(outputPath);
            // On this route dimensions, channel count and sample rate still come from the first
            // segment, even though the segments come from different files.
            MediaFormatInfo info = segments.get(0).getVideo().getInfo();
            // The value taken is the largest getAverageBitRate() across all segments. With values
            // 2000000, 4000000 and 3000000, it is 4000000.
            int targetBitRate = info.getAverageBitRate();
            int size = segments.size();
            for (int i = 0; i < size; i++) {
                MediaFormatInfo tempInfo = segments.get(i).getVideo().getInfo();
                Log.i(TAG, "start: info.getBitRate" + tempInfo.getAverageBitRate());

                targetBitRate = tempInfo.getAverageBitRate() > targetBitRate ? tempInfo.getAverageBitRate() : targetBitRate;
            }
            Log.i(TAG, "start: targetBitRate info.getBitRate" + targetBitRate);

            if (info.getContainerRotation() == 90 || info.getContainerRotation() == 270) {
                encConfigBuilder.setWidth(info.getVideoHeight());
                encConfigBuilder.setHeight(info.getVideoWidth());
            } else {
                encConfigBuilder.setWidth(info.getVideoWidth());
                encConfigBuilder.setHeight(info.getVideoHeight());
            }
            encConfigBuilder.setChannels(info.getAudioChannelCount());
            encConfigBuilder.setBitRate(targetBitRate);
            encConfigBuilder.setSampleRate(info.getAudioSampleRate());
            VideoEditTask editTask = new VideoEditTask(context, encConfigBuilder.build(), segments, this, this);
            editTask.run();
        }
    }

    /**
     * Compares each segment's path with the first segment's path using String.equals, so the first
     * path must be non-null and two spellings of the same file count as different sources. A
     * single segment returns true at once.
     */
    private boolean allFromSameSource(List<VideoSegment> segs) {
        if (segs.size() == 1)
            return true;
        VideoSegment cur = segs.get(0);
        int size = segs.size();
        for (int i = 0; i < size; i++) {
            VideoSegment seg = segs.get(i);
            VideoEntity last = cur.getVideo();
            VideoEntity next = seg.getVideo();
            if (!last.path.equals(next.path))
                return false;
        }
        return true;
    }

    /**
     * True as soon as any segment has a non-null, non-empty subtitle list; a null list counts as
     * having none.
     */
    public boolean hasImageOverlays(List<VideoSegment> segs) {
        if (segs.size() == 1) {
            VideoSegment seg = segs.get(0);
            if (seg.getSubtitles() != null && seg.getSubtitles().size() > 0)
                return true;
        }
        int size = segs.size();
        for (int i = 0; i < size; i++) {
            VideoSegment seg = segs.get(i);
            if (seg.getSubtitles() != null && seg.getSubtitles().size() > 0)
                return true;
        }
        return false;
    }

    /**
     * True as soon as any segment has a non-null, non-empty sound list; a null list counts as
     * having none.
     */
    public boolean hasAudioTracks(List<VideoSegment> segs) {
        if (segs.size() == 1) {
            VideoSegment seg = segs.get(0);
            if (seg.getSounds() != null && seg.getSounds().size() > 0)
                return true;
        }
        int size = segs.size();
        for (int i = 0; i < size; i++) {
            VideoSegment seg = segs.get(i);
            if (seg.getSounds() != null && seg.getSounds().size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Transcode start is sent as MSG_PROGRESS at 0 percent with arg2 1; the outputPath argument is
     * not passed on.
     */
    @Override
    public void onProgressStart(String outputPath) {
        Log.i(TAG, "onProgressStart: ");
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = 0;
            msg.arg2 = 1;
            msg.sendToTarget();
        }
    }

    /**
     * Percent is progress*100/duration in long integer math, then narrowed to int: progress 3000
     * of duration 12000 gives 25. A duration of 0 sends nothing, so no division by zero occurs.
     */
    @Override
    public void onProgressUpdate(String sourcePath, long progress, long duration) {
        Log.i(TAG, "onProgressUpdate: " + progress);
        if (duration != 0 && handler != null) {
            int percent = (int) (progress * 100 / duration);
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = percent;
            msg.arg2 = 1;
            msg.sendToTarget();

        }
    }

    /**
     * Transcode completion is reported as 100 percent with arg2 1, not as MSG_COMPLETE.
     */
    @Override
    public void onProgressComplete(String outputPath) {
        Log.i(TAG, "onProgressComplete: ");
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = 100;
            msg.arg2 = 1;
            msg.sendToTarget();


        }
    }

    /**
     * MSG_ERROR carries no arguments, so the handler learns only that the edit failed.
     */
    @Override
    public void onError() {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_ERROR);
            msg.sendToTarget();
        }
    }

    /**
     * The float is scaled by 100 and truncated: 0.375f becomes arg1 37. The status value goes out
     * unchanged in arg2.
     */
    @Override
    public void onPercentUpdate(int status, float percent) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PERCENT);
            msg.arg1 = (int) (percent * 100);
            msg.arg2 = status;
            msg.sendToTarget();
        }
    }

    /**
     * MSG_CANCEL carries no arguments.
     */
    @Override
    public void onCancelled() {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_CANCEL);
            msg.sendToTarget();
        }

    }

    /**
     * Crop and merge events both use arg2 0, so a receiver can tell them apart from transcode
     * progress (arg2 1) but not from each other.
     */
    @Override
    public void onCropStart() {
        Log.i(TAG, "onCropStart: ");
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.sendToTarget();
        }
    }

    @Override
    public void onCropComplete() {
        Log.i(TAG, "onCropStart: ");
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = 100;
            msg.arg2 = 0;
            msg.sendToTarget();
        }
    }

    /**
     * Same percent formula as onProgressUpdate: progress 500 of duration 2000 sends arg1 25; a
     * duration of 0 sends nothing.
     */
    @Override
    public void onCropProgressUpdate(long progress, long duration) {
        Log.i(TAG, "onCropProgressUpdate: " + progress);
        if (duration != 0 && handler != null) {
            int percent = (int) (progress * 100 / duration);
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = percent;
            msg.arg2 = 0;
            msg.sendToTarget();
        }
    }

    @Override
    public void onMergeStart() {
        Log.i(TAG, "onMergeStart: ");
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.sendToTarget();
        }
    }

    /**
     * step is measured against totalDuration, the sum of all segment durations, rather than a
     * total passed in: with segments of 4000 and 6000 and step 2500, arg1 is 25.
     */
    @Override
    public void onMergeProgress(long step) {
        Log.i(TAG, "onMergeProgressUpdate: " + step);
        if (totalDuration != 0 && handler != null) {
            int percent = (int) (step * 100 / totalDuration);
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = percent;
            msg.arg2 = 0;
            msg.sendToTarget();
        }
    }

    /**
     * Ends the merge route at 100 percent with arg2 0.
     */
    @Override
    public void onMergeEnd() {
        Log.i(TAG, "onMergeStart: ");
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            msg.arg1 = 100;
            msg.arg2 = 0;
            msg.sendToTarget();
        }
    }
}
