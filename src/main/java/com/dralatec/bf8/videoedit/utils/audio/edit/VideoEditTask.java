/*
 * Turns a list of video segments into one output file. Each segment is encoded to its own
 * temporary file with its subtitles and sounds, then all temporary files are merged into the
 * configured target path. run waits for every encode to finish before starting the merge.
 * Per-segment progress callbacks from the encoders arrive here and are summed into one
 * non-decreasing report against the total duration, while merge callbacks are passed straight on
 * to the merge listener. Both outer listeners may be null.
 */
package com.dralatec.bf8.videoedit.utils.audio.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.MediaFiles;
import com.dralatec.bf8.videoedit.utils.audio.AudioMerger;
import com.dralatec.bf8.videoedit.utils.audio.EditorFactory;
import com.dralatec.bf8.videoedit.utils.audio.format.EncodeConfig;
import com.dralatec.bf8.videoedit.utils.audio.format.OverlayTrack;
import com.dralatec.bf8.videoedit.utils.audio.format.SoundTrack;

import com.dralatec.videoedit.utils.common.SubtitleBitmaps;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoEditTask implements AudioMerger.MergeListener, EditorFactory.ProgressListener, Runnable {
    private static final String TAG = "VideoEditTask";

    private final List<VideoSegment> segments;
    private EncodeConfig params;

    private Context context;
    private Executor executor;

    private List<SegmentProgress> progressList;

    /**
     * Sum of each segment's getDuration, computed once in the constructor; it is the total sent
     * with every aggregated progress update.
     */
    private long totalDuration = 0L;

    public VideoEditTask(Context context, EncodeConfig params, List<VideoSegment> segments, EditorFactory.ProgressListener listener, AudioMerger.MergeListener callback) {
        this.segments = segments;
        this.params = params;
        this.context = context;
        this.listener = listener;
        this.callback = callback;

        // One worker thread, so segments are encoded one after another in list order.
        executor = Executors.newFixedThreadPool(1);
        progressList = new ArrayList<>();

        int size = this.segments.size();
        for (int i = 0; i < size; i++) {
            VideoSegment segment = this.segments.get(i);
            totalDuration += segment.getDuration();
        }
    }

    private void encodeSegments() {
        List<EncodeConfig> configs = new ArrayList<>(segments.size());
        List<String> paths = new ArrayList<>(segments.size());

        // The start latch holds each queued runnable until the loop has queued them all. The done
        // latch counts one per segment, so with no segments the await below returns at once and
        // the merge gets an empty list.
        CountDownLatch startLatch = new CountDownLatch(1);
        CountDownLatch doneLatch = new CountDownLatch(segments.size());

        int count = segments.size();
        for (int i = 0; i < count; i++) {
            VideoSegment segment = segments.get(i);

            EncodeConfig param = buildParams(segment, i);

            paths.add(param.targetPath);

            // Progress entries are keyed by temp target path, which is how onProgressUpdate finds
            // the segment that is reporting.
            SegmentProgress progress = new SegmentProgress(param.targetPath, segment);
            progressList.add(progress);

            EncodeRunnable runnable = new EncodeRunnable(context, param, this);
            runnable.setLatches(startLatch, doneLatch);
            executor.execute(runnable);

            configs.add(param);
        }

        long encodeStart = System.nanoTime();
        startLatch.countDown();
        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ((ExecutorService) executor).shutdown();
        // The overall complete report goes out once every encode is done, before the merge starts.
        if (listener != null) {
            listener.onProgressComplete(params.targetPath);
        }
        // The logged cost is in nanoseconds.
        Log.i(TAG, "start: encode cost " + (System.nanoTime() - encodeStart));

        // Temp files are merged in segment order, with this object as merge listener so that merge
        // events reach the callback.
        AudioMerger.merge(paths, null, params.targetPath, true, this);
    }

    /**
     * Output size, rotation, bit rate and audio format come from the job config. Source, trim
     * times, mute and the temp target for this position come from the segment.
     */
    private EncodeConfig buildParams(VideoSegment segment, int position) {
        EncodeConfig.Builder builder = new EncodeConfig.Builder();
        builder.setSourcePath(segment.getVideo().path);
        builder.setTargetPath(MediaFiles.createTempFile(context, position).getAbsolutePath());
        builder.setWidth(params.width);
        builder.setHeight(params.height);
        builder.setRotation(params.rotation);
        builder.setBitRate(params.bitRate);
        builder.setStartTime(segment.getStartTime());
        builder.setEndTime(segment.getEndTime());
        builder.setSampleRate(params.sampleRate);
        builder.setChannels(params.channels);
        builder.setMuted(segment.isMuted());

        OverlayTrack overlayTrack = new OverlayTrack();

        List<SubtitleData> subtitles = segment.getSubtitles();
        int subtitleCount = subtitles != null ? subtitles.size() : 0;
        for (int i = 0; i < subtitleCount; i++) {
            SubtitleData subtitle = subtitles.get(i);
            // Overlay times are shifted to start at the segment's own start; for a segment
            // starting at 5000, a subtitle spanning 6000 to 8000 becomes 1000 to 3000.
            long startTime = subtitle.getStartTime() - segment.getStartTime();
            long endTime = subtitle.getEndTime() - segment.getStartTime();

            RectF bounds = subtitle.bounds;

            // Pixel-type subtitles pass no bitmap and flag 1; others decode the bitmap file and
            // pass flag 0.
            if (subtitle.getType() == SubtitleBitmaps.TYPE_PIXEL) {
                overlayTrack.addOverlay(startTime, endTime, null, bounds, 1);
            } else {
                Bitmap decoded = BitmapFactory.decodeFile(subtitle.bitmapPath);
                overlayTrack.addOverlay(startTime, endTime, decoded, bounds, 0);
            }
        }
        builder.setOverlayTrack(overlayTrack);

        SoundTrack soundTrack = new SoundTrack();

        List<SoundData> sounds = segment.getSounds();
        int soundCount = sounds != null ? sounds.size() : 0;
        for (int i = 0; i < soundCount; i++) {
            SoundData sound = sounds.get(i);
            // Sound start and end are shifted by the segment start the same way as subtitles;
            // length, format and path pass through unchanged.
            soundTrack.addSound(
                    sound.getStartTime() - segment.getStartTime(),
                    sound.getEndTime() - segment.getStartTime(),
                    sound.getLength(),
                    sound.sampleRate, sound.channels,
                    sound.path);
        }
        builder.setSoundTrack(soundTrack);

        return builder.build();
    }

    @Override
    public void onMergeStart() {
        if (callback != null) {
            callback.onMergeStart();
        }
    }

    @Override
    public void onMergeProgress(long progress) {
        if (callback != null) {
            callback.onMergeProgress(progress);
        }
    }

    @Override
    public void onMergeEnd() {
        if (callback != null) {
            callback.onMergeEnd();
        }
    }

    /**
     * Checked once outside the lock and again inside, so only the first segment to start sends a
     * start report. That report carries the final target path rather than the segment's own path.
     */
    private volatile boolean started = false;

    @Override
    public void onProgressStart(String targetPath) {
        Log.i(TAG, "onProgressStart: targetPath " + targetPath);
        if (!started) {
            synchronized (this) {
                if (!started) {
                    if (listener != null) {
                        listener.onProgressStart(params.targetPath);
                    }
                    started = true;
                }
            }
        }
    }

    private long lastReportedProgress = 0L;

    @Override
    public void onProgressUpdate(String targetPath, long currentTimeInMs, long duration) {
        // Example: with segments lasting 4000 and 6000, last reporting 4000 and 1500, the report
        // is 5500 of 10000.
        int count = progressList.size();
        for (int i = 0; i < count; i++) {
            SegmentProgress sp = progressList.get(i);
            if (sp.targetPath.equals(targetPath)) {
                sp.setProgress(currentTimeInMs);
            }
        }
        synchronized (this) {
            if (listener != null) {
                long progress = 0L;
                int size = progressList.size();
                for (int i = 0; i < size; i++) {
                    progress += progressList.get(i).getProgress();
                }
                // never report less progress than before
                progress = Math.max(progress, lastReportedProgress);
                listener.onProgressUpdate(params.targetPath, progress, totalDuration);
                lastReportedProgress = progress;
            }
        }
    }

    @Override
    public void onProgressComplete(String targetPath) {
        Log.i(TAG, "onProgressComplete: " + targetPath);
    }

    private final EditorFactory.ProgressListener listener;
    private final AudioMerger.MergeListener callback;

    /**
     * Errors, percent updates and cancellation from any segment are forwarded unchanged to the
     * outer listener.
     */
    @Override
    public void onError() {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onPercentUpdate(int current, float total) {
        if (listener != null) {
            listener.onPercentUpdate(current, total);
        }
    }

    @Override
    public void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void run() {
        encodeSegments();
    }

    /**
     * Holds the latest position reported for one segment's temp file; the sum over all entries is
     * the overall progress.
     */
    class SegmentProgress {
        public final String targetPath;
        public final VideoSegment segment;

        public SegmentProgress(String targetPath, VideoSegment segment) {
            this.targetPath = targetPath;
            this.segment = segment;
        }

        private long progress;

        public long getProgress() {
            return progress;
        }

        public void setProgress(long progress) {
            this.progress = progress;
        }
    }
}
