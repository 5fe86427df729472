/*
 * Exports a list of VideoSegments to outputPath and reports progress to a Handler. startProcessing
 * picks one of three paths: a full re-encode through VideoEditTask when needsTranscode says so, a
 * merge through VideoMerger when the segments come from different files, or a single crop of the
 * first segment's file. The manager registers itself as the callback for each path, and each
 * callback turns an event into a Message. MSG_PROGRESS carries a percentage in arg1, with arg2 1
 * for the transcode path and 0 for crop or merge. totalDuration, capped at maxDuration in the
 * constructor, is the denominator for merge progress.
 */
package com.sohu.videoedit.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sohu.videoedit.audio.encode.VideoEditTask;
import com.sohu.videoedit.model.EncodeParams;
import com.sohu.videoedit.common.media.VideoEntity;
import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.VideoSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑管理组件，用于管理视频转码流程
 *
 */
public class VideoEditManager implements VideoMerger.ProcessCallback, VideoMerger.MuxCallback, EditorFactory.ProgressListener {

    /**
     * STATUS_ERROR, STATUS_PROGRESS and STATUS_DONE are also sent as Message.what codes, and
     * MSG_PROGRESS is the what code for percentage updates.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_PROGRESS = 3;
    public static final int STATUS_DONE = 4;
    public static final int MSG_PROGRESS = 2812;
    private static final String TAG = "VideoEditManager";
    private List<VideoSegment> segments;
    private Handler handler;
    private String outputPath;
    private Context context;
    private long maxDuration;
    private long totalDuration = 0;// 要合成视频的总时长
    /**
     * When true, needsTranscode returns true whatever the segments contain.
     */
    private boolean forceReencode = false;

    public VideoEditManager(Context context, List<VideoSegment> segments, String target, Handler handler) {
        // Long.MAX_VALUE as maxDuration means the summed segment durations are never capped.
        this(context, segments, Long.MAX_VALUE, target, handler); //如果不设置，则为没有限制
    }

    /**
     * @param context
     * @param segments    临时存储的视频文件片段的 list 列表
     * @param maxDuration 要合成视频的最大时长
     * @param target      输出路径
     * @param handler
     */
    public VideoEditManager(Context context, List<VideoSegment> segments, long maxDuration, String target, Handler handler) {
        this(context, segments, maxDuration, target, handler, false);
    }

    public VideoEditManager(Context context, List<VideoSegment> segments, long maxDuration, String target, Handler handler, boolean forceReencode) {
        this.segments = segments;
        this.outputPath = target;
        this.handler = handler;
        this.context = context;
        this.maxDuration = maxDuration;
        // 循环计算出要合成视频的总时长
        this.totalDuration = 0;
        // Example: segments of 3,000,000 and 4,000,000 µs with maxDuration 5,000,000 give
        // totalDuration 5,000,000; segments must not be null, because size() is called on it.
        for (int i = 0, size = segments.size(); i < size; i++) {
            totalDuration += segments.get(i).getDuration();
        }
        if (totalDuration > this.maxDuration) {
            totalDuration = this.maxDuration;
        }
        this.forceReencode = forceReencode;
    }

    /**
     * 开始执行处理
     */
    public void startProcessing() {
        // The order matters: the re-encode check comes first, and only segments that need no
        // re-encode reach the merge or crop branches.
        if (needsTranscode(segments)) {
            // 视频需要转码
            // 初始化编码参数对象
            EncodeParams.EncodeParamsBuilder encodeParamsBuilder = new EncodeParams.EncodeParamsBuilder();
            encodeParamsBuilder.setTargetPath(outputPath);
            encodeParamsBuilder.setDurationUs(maxDuration);
            // Every output setting except the frame rate comes from the first segment's
            // EditParams.
            EditParams params = segments.get(0).getEntity().getEditParams();
            // Starts from the first segment's getRotation() and keeps the largest getRotation()
            // across all segments, e.g. values 24, 30 and 25 give 30, which is passed as the frame
            // rate.
            int frameRate = params.getRotation();
            for (int i = 0, size = segments.size(); i < size; i++) {
                EditParams editParams = segments.get(i).getEntity().getEditParams();
                frameRate = editParams.getRotation() > frameRate ? editParams.getRotation() : frameRate;// 取帧率最大值
            }
            // 设置目标文件的宽、高
            if (params.getMode() != 90 && params.getMode() != 270) {
                encodeParamsBuilder.setWidth(params.getBitrate());
                encodeParamsBuilder.setHeight(params.getFrameRate());
            } else { // 处理拍摄时的旋转
                encodeParamsBuilder.setWidth(params.getFrameRate());
                encodeParamsBuilder.setHeight(params.getBitrate());
            }
            encodeParamsBuilder.setBitrate(params.getMode());
            encodeParamsBuilder.setSpeed(params.getColorFormat());
            encodeParamsBuilder.setFrameRate(frameRate);
            encodeParamsBuilder.setProfile(params.getProfile());
            new VideoEditTask(context, encodeParamsBuilder.build(), segments, this, this).run();
        } else if (!allSameSource(segments)) {// 视频需要裁剪和合并
            List<String> sources = new ArrayList<>(segments.size());
            boolean[] keepAudios = new boolean[segments.size()];
            // This local shadows the field and sums getOffsetUs() rather than getDuration();
            // capped at maxDuration, it is the length passed to merge, while merge progress still
            // uses the field.
            long totalDuration = 0;
            for (int i = 0, size = segments.size(); i < size; i++) {
                sources.add(segments.get(i).getEntity().path);
                keepAudios[i] = segments.get(i).isKeepAudio();
                totalDuration += segments.get(i).getEntity().getEditParams().getOffsetUs();
            }
            VideoMerger.merge(sources, keepAudios, totalDuration > maxDuration ? maxDuration : totalDuration, outputPath, false, this);

        } else { // 仅仅需要裁剪，不需要合并
            // Crop only: uses the first segment's path and getOffsetUs(), and passes the whole
            // list.
            VideoMerger.crop(segments.get(0).getEntity().path, outputPath, segments.get(0).getEntity().getEditParams().getOffsetUs(), segments, this);
        }
    }

    /**
     * 判断多个视频片段是否属于同一个视频
     *
     * @param segments
     * @return true 同一个视频
     */
    private boolean allSameSource(List<VideoSegment> segments) {
        // A single segment always counts as one source; an empty list reaches segments.get(0) and
        // throws IndexOutOfBoundsException.
        if (segments.size() != 1) { // 长度为1， true 仅仅需要裁剪，不需要合并操作
            VideoSegment base = segments.get(0);
            for (int i = 0, size = segments.size(); i < size; i++) {
                VideoSegment target = segments.get(i);
                VideoEntity baseEntity = base.getEntity();
                VideoEntity targetEntity = target.getEntity();
                // Sources are compared by path string with equals, so the first segment's path
                // must be non-null.
                if (!baseEntity.path.equals(targetEntity.path)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断多个视频片段是否有文本叠加（字幕）
     *
     * @param segments
     * @return true 有文本叠加
     */
    public boolean hasTextOverlays(List<VideoSegment> segments) {
        // Returns true as soon as any segment has a non-null, non-empty subtitle list; for a
        // single segment the first check gives the same answer as the loop.
        if (segments.size() == 1) {
            VideoSegment video = segments.get(0);
            if (video.getSubtitles() != null && video.getSubtitles().size() > 0) {
                return true;
            }
        }
        for (int i = 0, size = segments.size(); i < size; i++) {
            VideoSegment video = segments.get(i);
            if (video.getSubtitles() != null && video.getSubtitles().size() > 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * 判断多个视频片段是否有背景声音
     *
     * @param segments
     * @return true 有背景声音
     */
    public boolean hasAudioEffects(List<VideoSegment> segments) {
        // Same rule as hasTextOverlays, applied to getSounds().
        if (segments.size() == 1) {
            VideoSegment video = segments.get(0);
            if (video.getSounds() != null && video.getSounds().size() > 0) {
                return true;
            }
        }

        for (int i = 0, size = segments.size(); i < size; i++) {
            VideoSegment video = segments.get(i);
            if (video.getSounds() != null && video.getSounds().size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检测视频字片段否需要再编码
     *
     * @param segments
     * @return true 需要
     */
    public boolean needsTranscode(List<VideoSegment> segments) {
        if (forceReencode) {
            return true;
        }
        // One source with no sounds and no subtitles needs no re-encode, so startProcessing falls
        // through to the crop path.
        if (allSameSource(segments) && !hasAudioEffects(segments) && !hasTextOverlays(segments)) {
            return false;
        }
        // Several sources with no effects avoid re-encoding only if the first two segments agree
        // on all seven getters below; later segments are not compared.
        if (!allSameSource(segments) && !hasAudioEffects(segments) && !hasTextOverlays(segments)) {
            EditParams firstParams = segments.get(0).getEntity().getEditParams();
            // 仅比较前两个片段的参数
            if (segments.size() > 1) {
                EditParams currentParams = segments.get(1).getEntity().getEditParams();
                if (firstParams.getBitrate() != currentParams.getBitrate()) {
                    return true;
                }
                if (firstParams.getFrameRate() != currentParams.getFrameRate()) {
                    return true;
                }
                if (firstParams.getQuality() != currentParams.getQuality()) {
                    return true;
                }
                if (firstParams.getMode() != currentParams.getMode()) {
                    return true;
                }
                if (firstParams.isEnabled() != currentParams.isEnabled()) {
                    return true;
                }
                if (firstParams.getColorFormat() != currentParams.getColorFormat()) {
                    return true;
                }
                return firstParams.getProfile() != currentParams.getProfile();
            }
        }
        // Reached whenever any segment has sounds or subtitles, or when different sources differ
        // in none of the checks above yet there is only one segment.
        return true;
    }

    @Override
    public void onProgressStart(String outputPath) {
        Log.i(TAG, "onProgressStart: ");
        if (handler != null) {
            // Sends 0% with arg2 1, the flag the transcode callbacks use; the crop and merge
            // callbacks send arg2 0.
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = 0;
            message.arg2 = 1;
            message.sendToTarget();
        }
    }

    @Override
    public void onProgressUpdate(String outputPath, long progressUs, long durationUs) {
        Log.i(TAG, "onProgressUpdate: " + progressUs);
        if (durationUs != 0 && handler != null) {
            // Example: 2,500,000 of 10,000,000 µs gives 25; multiplying before dividing keeps the
            // long arithmetic exact, and a durationUs of 0 is skipped to avoid dividing by zero.
            int progressValue = (int) (progressUs * 100 / durationUs);
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = progressValue;
            message.arg2 = 1;
            message.sendToTarget();
        }
    }

    @Override
    public void onProgressComplete(String outputPath) {
        Log.i(TAG, "onProgressComplete: ");
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = 100;
            message.arg2 = 1;
            message.sendToTarget();
        }
    }

    @Override
    public void onError() {
        if (handler != null) {
            // Error and completion are sent as bare what codes with no arguments.
            handler.obtainMessage(STATUS_ERROR).sendToTarget();
        }
    }

    @Override
    public void onSegmentProgress(int segment, float segmentProgress) {
        if (handler != null) {
            Message message = handler.obtainMessage(STATUS_PROGRESS);
            // A segmentProgress of 0.42 becomes 42 in arg1, and arg2 carries the segment value.
            message.arg1 = (int) (100 * segmentProgress);
            message.arg2 = segment;
            message.sendToTarget();
        }
    }

    @Override
    public void onFinished() {
        if (handler != null) {
            handler.obtainMessage(STATUS_DONE).sendToTarget();
        }
    }

    @Override
    public void onCropStart() {
        Log.i(TAG, "onCropStart: ");
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = 0;
            message.arg2 = 0;
            message.sendToTarget();
        }
    }

    @Override
    public void onCropComplete() {
        Log.i(TAG, "onCropStart: ");
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = 100;
            message.arg2 = 0;
            message.sendToTarget();
        }
    }

    @Override
    public void onCropProgressUpdate(long progressUs, long durationUs) {
        Log.i(TAG, "onCropProgressUpdate: " + progressUs);
        if (durationUs != 0 && handler != null) {
            // Same percentage rule as onProgressUpdate, with arg2 0; e.g. 3,000,000 of 12,000,000
            // µs gives 25.
            int progressValue = (int) (progressUs * 100 / durationUs);
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = progressValue;
            message.arg2 = 0;
            message.sendToTarget();
        }
    }

    @Override
    public void onMergeStart() {
        Log.i(TAG, "onMergeStart: ");
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = 0;
            message.arg2 = 0;
            message.sendToTarget();
        }
    }

    @Override
    public void onMergeProgressUpdate(long progressUs) {
        Log.i(TAG, "onMergeProgressUpdate: " + progressUs);
        if (totalDuration != 0 && handler != null) {
            // Merge progress is measured against the field totalDuration, the capped sum of
            // getDuration(); e.g. 1,500,000 of 6,000,000 gives 25.
            int progressValue = (int) (progressUs * 100 / totalDuration);
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = progressValue;
            message.arg2 = 0;
            message.sendToTarget();
        }
    }

    @Override
    public void onMergeComplete() {
        Log.i(TAG, "onMergeStart: ");
        if (handler != null) {
            // Sends the same message as onCropComplete, 100 with arg2 0, so the handler cannot
            // tell a finished merge from a finished crop by the message alone.
            Message message = handler.obtainMessage(MSG_PROGRESS);
            message.arg1 = 100;
            message.arg2 = 0;
            message.sendToTarget();
        }
    }
}
