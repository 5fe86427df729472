/*
 * Plays and seeks through a timeline of video segments with Android MediaExtractor and MediaCodec.
 * It keeps two decoders. surfaceDecoder is set up by prepareForPlay and then fed one sample per
 * onTimeUpdate tick, with its free input and decoded output buffer indices kept in availableInputs
 * and availableOutputs. bufferDecoder is used by decodeFrame to decode a single frame
 * synchronously at a timeline position. Timeline positions are mapped to file positions through
 * the segment start times from SegmentManager. Whenever the entity being decoded changes, the
 * extractor is reopened and the listener is told. Frames go either to the Surface wrapping the
 * given SurfaceTexture or, when renderToSurface is false, into a GlVideoRenderer as YUV data, so
 * setVideoSegments must run before any method that reads timeline.
 */
package com.sohu.videoedit.common.media;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.SubtitleData;
import com.sohu.videoedit.data.entities.VideoSegment;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * One instance owns all decoding state for one SurfaceTexture. The decoding and seeking methods
 * are synchronized on it, so a playback tick, a seek and release cannot interleave over the shared
 * extractor and codecs.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoSourceWrapper {
    private static final String TAG = "VideoSourceWrapper";
    private MediaExtractor extractor;
    private MediaCodec surfaceDecoder;
    /**
     * Decoder used only by decodeFrame. createBufferDecoder recreates it, and prepareForPlay
     * releases it.
     */
    private MediaCodec bufferDecoder;

    /**
     * Read when a decoder is configured, so changing it affects only decoders created afterwards.
     * It also decides whether releaseOutput and decodeFrame draw to the surface or copy frames
     * into the renderer.
     */
    private boolean renderToSurface = true;

    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * Free surfaceDecoder input indices that have been dequeued but not yet filled. It is null
     * whenever no playback decoder exists, and the pumping methods treat null as "nothing to do".
     */
    private Queue<Integer> availableInputs;
    private ByteBuffer[] inputBuffers;
    /**
     * Decoded surfaceDecoder output indices in dequeue order. outputInfos holds the BufferInfo for
     * each index.
     */
    private Queue<Integer> availableOutputs;
    private ByteBuffer[] outputBuffers;
    private MediaCodec.BufferInfo[] outputInfos;

    private List<SubtitleData> subtitles;
    private PlaybackListener listener;

    private List<VideoSegment> segments;
    private SegmentManager timeline;
    private GlVideoRenderer renderer;

    /**
     * Playback window in timeline time. It defaults to the whole timeline, so rangeEnd is duration
     * minus one.
     */
    private long rangeStart = 0;
    private long rangeEnd = 0;

    /**
     * Timeline time of the last frame shown, or the last decodeFrame target. Segment-index lookups
     * and subtitle selection read it.
     */
    private long lastPresentationTime = 0;
    /**
     * Decoded frames with a timestamp below this are dropped without being shown. This is needed
     * because the seek lands on an earlier sync frame.
     */
    private long seekTarget = 0;
    /**
     * 时间戳偏移量
     */
    private long timeOffset = 0;
    /**
     * File position the extractor was last sought to.
     */
    private long extractorOffset = 0;

    /**
     * Segment currently being fed during playback. It becomes null once the range end or the last
     * segment is passed.
     */
    private SegmentManager.SegmentInfo currentEntry = null;
    /**
     * Set when an end of stream could not be queued for lack of a free input buffer. The next tick
     * retries it.
     */
    private boolean pendingEnd = false;
    /**
     * Defers onSourceChanged on a segment transition until the first frame of the new entity is
     * shown.
     */
    private boolean sourceChanged = false;

    private VideoEntity currentEntity;
    private EditParams currentTrack;

    /**
     * Output frame geometry from the last format change, handed to renderer.updateYuvFrame.
     */
    private int width, height, stride, sliceHeight, colorFormat;

    /**
     * The Surface is created once and shared by both decoders. Both decoder creators do nothing
     * while it is null.
     */
    public VideoSourceWrapper(SurfaceTexture texture) {
        Log.i(TAG, "VideoSourceWrapper: surfaceTexture " + texture);
        surfaceTexture = texture;
        surface = new Surface(surfaceTexture);
    }

    /**
     * Resets the playback window to the whole timeline; for example, a duration of 10,000,000
     * gives rangeEnd 9,999,999. Decoders and currentEntity are left untouched.
     */
    public void setVideoSegments(List<VideoSegment> entities) {
        Log.i(TAG, "setVideoSource: entities " + entities.size());
        this.segments = entities;
        timeline = new SegmentManager(segments);
        rangeStart = 0;
        rangeEnd = timeline.getDuration() - 1;
        sourceChanged = false;
    }

    /**
     * Arguments are fractions of the total duration, and the cast truncates. For example, a
     * duration of 8,000,000 with 0.25 and 0.5 gives 2,000,000 and 4,000,000.
     */
    public void setRange(double start, double end) {
        rangeStart = (long) (timeline.getDuration() * start);
        rangeEnd = (long) (timeline.getDuration() * end);
    }

    public void setRenderToSurface(boolean renderToSurface) {
        this.renderToSurface = renderToSurface;
        // The renderer is created on the same SurfaceTexture the first time surface output is
        // turned off. It is kept afterwards.
        if (!this.renderToSurface && renderer == null) {
            GpuFilter gpuFilter = new GpuFilter();
            renderer = new GlVideoRenderer(surfaceTexture, gpuFilter);
            renderer.initEgl();
        }
    }

    public void setRendererSize(int width, int height) {
        // Has no effect until setRenderToSurface(false) has created the renderer.
        if (renderer != null) {
            renderer.onSurfaceChanged(width, height);
        }
    }

    public long getDuration() {
        // Returns 0 before setVideoSegments has been called.
        return timeline != null ? timeline.getDuration() : 0;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 根据时间戳更新当前需要解码的实体及解码器
     *
     * @param time_us 微秒为单位的时间戳
     * @return 是否成功
     */
    private synchronized boolean updateEntityAt(long time_us) {

        boolean success = false;
        SegmentManager.SegmentInfo entry = timeline.findSegmentAt(time_us);
        if (entry != null) {
            try {
                VideoEntity entity = entry.entity;
                // The extractor and bufferDecoder are rebuilt only when the entity differs, so
                // repeated seeks within one file reuse both. currentEntity is updated before
                // decoder creation, so a failed creation returns false without notifying the
                // listener.
                if (!entity.equals(currentEntity)) {
                    currentEntity = entity;
                    currentTrack = currentEntity.getEditParams();
                    openExtractor();
                    if (!createBufferDecoder()) {
                        return success;
                    }
                    if (listener != null) {
                        listener.onSourceChanged();
                    }
                }
                success = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 释放播放用的解码器并重建单帧解码器
     *
     * @return 是否成功
     */
    public synchronized boolean resetDecoders() {

        // Tears down playback: with the decoder and queues gone, queueSample, peekOutputInfo and
        // releaseOutput become no-ops.
        if (surfaceDecoder != null) {
            surfaceDecoder.stop();
            surfaceDecoder.release();
            surfaceDecoder = null;
            inputBuffers = null;
            outputBuffers = null;
            outputInfos = null;
        }

        if (availableInputs != null) {
            availableInputs.clear();
            availableInputs = null;
        }
        if (availableOutputs != null) {
            availableOutputs.clear();
            availableOutputs = null;
        }

        // If no entity has been chosen yet, createBufferDecoder falls back to the entity at time
        // 0.
        return createBufferDecoder();
    }

    public synchronized boolean prepareForPlay(long segmentTime) {
        Log.i(TAG, "prepareForPlay: pos " + segmentTime);
        boolean isPrepared = false;

        // Releasing bufferDecoder here means decodeFrame returns false until resetDecoders
        // recreates it or a seek lands in another entity.
        if (bufferDecoder != null) {
            bufferDecoder.stop();
            bufferDecoder.release();
            bufferDecoder = null;
        }
        // A start at or past the last position restarts from 0, and anything before rangeStart
        // moves to rangeStart. For example, with duration 10,000,000 and rangeStart 2,000,000, a
        // request of 9,999,999 becomes 0 and then 2,000,000.
        seekTarget = segmentTime;
        if (seekTarget >= getDuration() - 1) {
            seekTarget = 0;
        }
        if (seekTarget < rangeStart) {
            seekTarget = rangeStart;
        }
        currentEntry = timeline.findSegmentAt(seekTarget);

        if (currentEntry != null && seekTarget < timeline.getDuration() - 1) {
            VideoEntity entity = currentEntry.entity;
            if (!entity.equals(currentEntity)) {
                currentEntity = entity;
                currentTrack = currentEntity.getEditParams();
                openExtractor();
                if (listener != null) {
                    listener.onSourceChanged();
                }
            }
            // The playback decoder is recreated on every prepare, even for the same entity, so no
            // output from an earlier run survives.
            isPrepared = createSurfaceDecoder();
            if (isPrepared) {
                // Maps timeline time to file time. For a segment starting at timeline 5,000,000
                // and covering the file from 3,000,000, a seekTarget of 6,500,000 gives 3,000,000
                // + 1,500,000 = 4,500,000. timeOffset is cleared so the next tick records it from
                // the first sample read.
                extractorOffset = currentEntry.segment.getStartTime() + seekTarget - timeline.getStartTime(currentEntry.index);
                timeOffset = 0;
                extractor.seekTo(extractorOffset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
        }
        Log.i(TAG, "prepareForPlay: success " + isPrepared);
        return isPrepared;
    }

    /**
     * Each call queues at most one sample and shows or drops at most one frame. time_ms is the
     * playback time elapsed since prepareForPlay and is compared in microseconds after multiplying
     * by 1000.
     */
    public synchronized void onTimeUpdate(long time_ms, long frameDuration_ms) {

        Log.i(TAG, "onTimeUpdate: " + time_ms);

        boolean isEos = false;
        // With no segment left, the only input work is retrying a pending end of stream. The tick
        // always counts as end of stream.
        if (currentEntry == null) {
            if (pendingEnd) {
                isEos = queueEndOfStream(getDuration() - 1);
                if (isEos) {
                    pendingEnd = false;
                }
            }
            isEos = true;
        } else {

            int sampleFlag = extractor.getSampleFlags();
            long sampleTime = extractor.getSampleTime();
            Log.i(TAG, "onTimeUpdate: sampleTime " + sampleTime);
            // Continuing the example above, a sync sample at file time 4,000,000 gives timeOffset
            // 5,000,000 + 4,000,000 - 3,000,000 = 6,000,000, the timeline time where playback
            // really starts. A first sample at time 0 leaves timeOffset at 0. Only prepareForPlay
            // resets it, so it stays fixed across segments.
            if (timeOffset == 0 && sampleTime != 0) {/* Record the offset of the first sample after prepareForPlay */
                timeOffset = timeline.getStartTime(currentEntry.index) + sampleTime - currentEntry.segment.getStartTime();
            }

            boolean sampleEos = (sampleFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            if (sampleTime <= currentEntry.segment.getEndTime() && !sampleEos) {
                // Samples are queued with timeline times, so the decoder outputs frames stamped in
                // timeline time rather than file time.
                long outTime = timeline.getStartTime(currentEntry.index) + sampleTime - currentEntry.segment.getStartTime();
                if (outTime <= rangeEnd) {
                    // The extractor advances only when the sample was queued. If no input buffer
                    // was free or the read returned no data, the same sample is retried on the
                    // next tick.
                    if (queueSample(outTime, sampleFlag)) {
                        extractor.advance();
                    }
                } else {
                    // Past the range end, currentEntry is cleared so later ticks only drain output
                    // and retry the pending end of stream.
                    isEos = true;
                    if (!queueEndOfStream(getDuration() - 1)) {
                        pendingEnd = true;
                    }
                    currentEntry = null;
                }
            } else {
                // Advance to next segment
                currentEntry = timeline.getSegmentInfo(currentEntry.index + 1);
                // Moving to another file reopens the extractor and recreates the playback decoder,
                // which discards output still held by the old one. Within the same file, only the
                // seek below is needed.
                if (currentEntry != null) {
                    VideoEntity entity = currentEntry.entity;
                    if (!entity.equals(currentEntity)) {
                        currentEntity = entity;
                        currentTrack = currentEntity.getEditParams();
                        openExtractor();
                        createSurfaceDecoder();
                        sourceChanged = true;
                        Log.i(TAG, "sourceChanged updateDecoder ");
                    }
                    extractorOffset = currentEntry.segment.getStartTime();
                    // The closest sync sample may lie before the segment's file start, in which
                    // case its displayTime falls below the segment's timeline start.
                    extractor.seekTo(extractorOffset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    sampleFlag = extractor.getSampleFlags();
                    sampleTime = extractor.getSampleTime();
                    sampleEos = (sampleFlag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    if (!sampleEos) {
                        long displayTime = timeline.getStartTime(currentEntry.index) + sampleTime - currentEntry.segment.getStartTime();
                        if (displayTime <= rangeEnd) {
                            if (queueSample(displayTime, sampleFlag)) {
                                extractor.advance();
                            }
                        } else {
                            isEos = true;
                            if (!queueEndOfStream(getDuration() - 1)) {
                                pendingEnd = true;
                            }
                        }
                    }
                } else {
                    isEos = true;
                    // No following segment exists, so the stream ends here.
                    if (!queueEndOfStream(getDuration() - 1)) {
                        pendingEnd = true;
                    }
                }
            }
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // A fresh BufferInfo has size 0, so when no output is pending this check sees size 0.
        peekOutputInfo(info);
        Log.i(TAG, "peekSample out_bufferInfo.presentTimeUs  " + info.presentationTimeUs);
        if (info.size <= 0 && isEos) {
            Log.i(TAG, "onTimeUpdate: isEos");
            if (listener != null) {
                listener.onEndOfStream();
            }
            updateSubtitles();
        } else {
            // A frame is due once its distance from timeOffset is no more than the elapsed time;
            // otherwise it stays queued. For example, with timeOffset 6,000,000, a frame at
            // 6,040,000 is shown when time_ms reaches 40.
            long presentationTime = info.presentationTimeUs - timeOffset;
            if (presentationTime <= time_ms * 1000) {
                if (presentationTime >= 0) {
                    lastPresentationTime = info.presentationTimeUs;
                    // Frames decoded from the sync frame up to the seek target are released
                    // without rendering.
                    if (lastPresentationTime >= this.seekTarget) {
                        // The deferred source-change notice fires just before the first frame of
                        // the new entity is released for display.
                        if (sourceChanged) {
                            Log.i(TAG, "sourceChanged first Frame " + lastPresentationTime);

                            if (listener != null) {
                                listener.onSourceChanged();
                            }
                            sourceChanged = false;
                        }
                        releaseOutput(true);
                        if (listener != null) {
                            listener.onFrameShown(lastPresentationTime);
                        }
                        updateSubtitles();
                    } else {
                        releaseOutput(false);
                    }
                } else {
                    releaseOutput(false);
                }
            }
        }
    }

    /**
     * Releases any previous extractor first. Exceptions from setDataSource are only printed. If
     * currentTrack.isEnabled(), the track at index getKeyFrameInterval() is unselected; the track
     * at index getHeight() is then selected, and both decoder creators read their format from that
     * same index.
     */
    private synchronized void openExtractor() {
        if (extractor != null) {
            extractor.release();
        }
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(currentEntity.path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (currentTrack.isEnabled()) {
            extractor.unselectTrack(currentTrack.getKeyFrameInterval());
        }
        extractor.selectTrack(currentTrack.getHeight());
    }

    /**
     * Initialize surface decoder
     *
     * @return is succeed
     */
    private synchronized boolean createSurfaceDecoder() {
        boolean isSelected = false;
        if (surface != null) {
            if (surfaceDecoder != null) {
                surfaceDecoder.stop();
                surfaceDecoder.release();
                surfaceDecoder = null;
                inputBuffers = null;
                outputBuffers = null;
                outputInfos = null;
            }

            if (availableInputs != null) {
                availableInputs.clear();
                availableInputs = null;
            }
            if (availableOutputs != null) {
                availableOutputs.clear();
                availableOutputs = null;
            }
            int track = currentTrack.getHeight();
            MediaFormat format = extractor.getTrackFormat(track);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.contains("video/")) {
                try {
                    surfaceDecoder = MediaCodec.createDecoderByType(mime);
                    // Without a surface, output stays in the codec's byte buffers so releaseOutput
                    // can copy it into the renderer.
                    if (renderToSurface) {
                        surfaceDecoder.configure(format, surface, null, 0);
                    } else {
                        surfaceDecoder.configure(format, null, null, 0);
                    }
                    surfaceDecoder.start();
                    inputBuffers = surfaceDecoder.getInputBuffers();
                    outputBuffers = surfaceDecoder.getOutputBuffers();
                    outputInfos = new MediaCodec.BufferInfo[outputBuffers.length];
                    availableInputs = new ArrayDeque<Integer>(inputBuffers.length);
                    availableOutputs = new ArrayDeque<Integer>(outputBuffers.length);
                    isSelected = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSelected;
    }

    /**
     * Initialize buffer decoder
     *
     * @return is succeed
     */
    private synchronized boolean createBufferDecoder() {
        boolean isSelected = false;
        if (surface != null) {
            if (currentTrack != null) {
                if (bufferDecoder != null) {
                    bufferDecoder.stop();
                    bufferDecoder.release();
                    bufferDecoder = null;
                }
                int track = currentTrack.getHeight();
                MediaFormat format = extractor.getTrackFormat(track);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.contains("video/")) {
                    try {
                        bufferDecoder = MediaCodec.createDecoderByType(mime);
                        if (renderToSurface) {
                            bufferDecoder.configure(format, surface, null, 0);
                        } else {
                            bufferDecoder.configure(format, null, null, 0);
                        }
                        bufferDecoder.start();
                        isSelected = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //初始化时当前轨道为null
                isSelected = updateEntityAt(0);
            }
        }

        return isSelected;
    }

    public long getSegmentStartTime(int index) {
        // Returns -1 before segments are set.
        return timeline != null ? timeline.getStartTime(index) : -1;
    }

    public EditParams getCurrentTrack() {
        return currentTrack;
    }

    public EditParams getTrackOfSegment(int index) {
        EditParams track = null;
        if (timeline != null) {
            SegmentManager.SegmentInfo entry = timeline.getSegmentInfo(index);
            if (entry != null) {
                // Reads the params through the segment's own entity, not through
                // SegmentInfo.entity.
                track = entry.segment.getEntity().getEditParams();
            }
        }
        return track;
    }

    /**
     * Follows lastPresentationTime, so it reports the segment of the last shown frame or
     * decodeFrame target, and -1 when none is found. timeline must already be set.
     */
    public int getCurrentSegmentIndex() {
        SegmentManager.SegmentInfo entry = timeline.findSegmentAt(lastPresentationTime);
        return entry == null ? -1 : entry.index;
    }

    /**
     * First collects every free input index without waiting, then fills one with the extractor's
     * current sample. The extractor's sample flags are passed to the codec unchanged as buffer
     * flags. It returns true only when data was queued, which is the caller's signal to advance.
     */
    private synchronized boolean queueSample(final long time_us, int flag) {

        while (availableInputs != null && surfaceDecoder != null) {
            int input = surfaceDecoder.dequeueInputBuffer(0);
            if (input != MediaCodec.INFO_TRY_AGAIN_LATER) {
                availableInputs.add(input);
            } else {
                break;
            }
        }
        if (availableInputs != null && !availableInputs.isEmpty() && surfaceDecoder != null) {
            final int input = availableInputs.remove();
            final ByteBuffer buffer = inputBuffers[input];
            int size = extractor.readSampleData(buffer, 0);

            if (size > 0) {
                surfaceDecoder.queueInputBuffer(input, 0, size, time_us, flag);
                return true;
            }
        }

        return false;
    }

    /**
     * Pumps the codec first so newly decoded output is visible. It then copies the head output's
     * info without removing it, returning false when nothing is decoded.
     */
    private synchronized boolean peekOutputInfo(final MediaCodec.BufferInfo bufferInfo) {
        if (segments != null && timeline != null) {

            pumpCodecs();
            if (availableInputs == null || availableOutputs.isEmpty()) {
                return false;
            }
            final int out = availableOutputs.peek();

            final MediaCodec.BufferInfo info = outputInfos[out];
            bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);

            return true;
        }
        return false;
    }

    /**
     * Removes the head output. In surface mode, render tells the codec whether to draw or drop the
     * frame. Otherwise the frame's YUV bytes are copied into the renderer with the geometry from
     * the last format change, and the buffer is released undrawn.
     */
    private synchronized void releaseOutput(boolean render) {
        if (segments != null && timeline != null) {

            pumpCodecs();
            if (availableInputs == null || availableOutputs.isEmpty()) {
                return;
            }
            final int out = availableOutputs.remove();
            if (renderToSurface) {
                surfaceDecoder.releaseOutputBuffer(out, render);
            } else {
                if (render) {
                    ByteBuffer buffer = outputBuffers[out];
                    renderer.updateYuvFrame(buffer, stride, sliceHeight, width, height, colorFormat);
                    renderer.chooseConfig();
                    surfaceDecoder.releaseOutputBuffer(out, false);
                } else {
                    surfaceDecoder.releaseOutputBuffer(out, false);
                }

            }

        }
    }

    /**
     * Both loops use a zero timeout, so this never blocks. It only moves indices the codec already
     * has ready into the two queues.
     */
    private synchronized void pumpCodecs() {
        // Fill input buffers
        while (availableInputs != null && surfaceDecoder != null) {
            int input = surfaceDecoder.dequeueInputBuffer(0);
            if (input != MediaCodec.INFO_TRY_AGAIN_LATER) {
                availableInputs.add(input);
            } else {
                break;
            }
        }
        if (availableInputs != null) {
            Log.i(TAG, "update: mAvailableInputBuffers size " + availableInputs.size());
        }
        // Drain output buffers
        while (availableInputs != null && surfaceDecoder != null) {
            // Each output buffer keeps its own info
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            final int out = surfaceDecoder.dequeueOutputBuffer(info, 0);
            boolean processed;
            if (out != MediaCodec.INFO_TRY_AGAIN_LATER) {
                switch (out) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        // Replacing the queue drops any output indices queued against the old
                        // buffer array.
                        outputBuffers = surfaceDecoder.getOutputBuffers();
                        outputInfos = new MediaCodec.BufferInfo[outputBuffers.length];
                        availableOutputs = new ArrayDeque<Integer>(outputBuffers.length);
                        processed = true;
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        readFrameGeometry(surfaceDecoder.getOutputFormat());
                        processed = true;
                        break;
                    default:
                        processed = false;
                }
                if (processed) {
                    continue;
                }

                // Any other negative status is unexpected, so it throws rather than being used as
                // an array index.
                if (out < 0) {
                    throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                }

                // Each output index keeps its own BufferInfo so peekOutputInfo can read it later.
                outputInfos[out] = info;
                availableOutputs.add(out);
            } else {
                break;
            }
        }
    }

    /**
     * Uses only an input index already collected and never dequeues one itself. A false return
     * makes callers set pendingEnd. The end marker is stamped with the last timeline position.
     */
    private synchronized boolean queueEndOfStream(long time_us) {
        boolean done = false;
        if (availableInputs != null && !availableInputs.isEmpty()) {
            final int input = availableInputs.remove();
            surfaceDecoder.queueInputBuffer(input, 0, 0, time_us, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            done = true;
        }
        return done;
    }

    /**
     * 保证主动调用seek方法sourceChange事件能正确调用，保证剪辑完成时返回的时间戳小于视频结尾[src.getDuration() - 1]
     *
     * @param time_ns 目标时间戳
     * @return 是否成功
     */
    public synchronized boolean decodeFrame(long time_ns) {
        Log.i(TAG, "decodeFrame: time_ns " + time_ns);
        boolean done = false;
        // Clamps to the last position so the end of the timeline can be shown; for example, a
        // duration of 10,000,000 with a request of 10,000,000 gives 9,999,999.
        if (time_ns >= timeline.getDuration()) {
            time_ns = timeline.getDuration() - 1;
        }
        if (updateEntityAt(time_ns) && bufferDecoder != null) {
            // Flushing discards samples and frames left over from a previous call.
            bufferDecoder.flush();
            Log.i(TAG, "decodeFrame: decoderName " + bufferDecoder.getCodecInfo().getName());
            // Set to the target before decoding, so the segment index and subtitles follow the
            // target even when no frame comes out.
            lastPresentationTime = time_ns;
            // The value from timeline.toLocalTime is the extractor seek position for this target.
            long seekTime = timeline.toLocalTime(time_ns);

            ByteBuffer[] inputBuffers = bufferDecoder.getInputBuffers();
            ByteBuffer[] outputBuffers = bufferDecoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // Seeking lands on the sync frame at or before the target. The loop below then decodes
            // forward until one displayable frame comes out or the decoder has output its end of
            // stream.
            extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            // render ends the loop once a frame is shown. isEOS records that the extractor has no
            // more samples. endQueued stops further input after the end marker. decoderEnded marks
            // the decoder's own end-of-stream output. hasGotSyncFrame forces a sync sample first
            // after each (re)start, and needUpdateDecoder requests a fresh decoder.
            boolean render = false;
            boolean isEOS = false;
            boolean endQueued = false;
            boolean decoderEnded = false;
            boolean hasGotSyncFrame = false;
            boolean needUpdateDecoder = false;
            while (!render && !decoderEnded) {
                // The extractor is not sought again here. Clearing hasGotSyncFrame makes the next
                // non-sync read reseek to the sync sample at seekTime.
                if (needUpdateDecoder) {
                    Log.i(TAG, "decodeFrame: needUpdateDecoder");
                    hasGotSyncFrame = false;
                    endQueued = false;
                    createBufferDecoder();
                    inputBuffers = bufferDecoder.getInputBuffers();
                    outputBuffers = bufferDecoder.getOutputBuffers();
                    needUpdateDecoder = false;
                }
                // -1 skips input once the end marker is queued. Both dequeues wait up to 10,000
                // microseconds per pass.
                int inIndex = endQueued ? -1 : bufferDecoder.dequeueInputBuffer(10000);
                if (inIndex >= 0 && isEOS) {
                    // Out of samples: the end of stream makes the decoder give up the frames it
                    // holds.
                    bufferDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    endQueued = true;
                } else if (inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    int sampleFlag = extractor.getSampleFlags();
                    long sampleTime = extractor.getSampleTime();
                    // This requires the flags to equal the sync flag exactly, while the retry loop
                    // below tests only the sync bit.
                    if (sampleFlag == MediaExtractor.SAMPLE_FLAG_SYNC)
                        hasGotSyncFrame = true;

                    Log.i(TAG, "decodeFrame: sampleTime " + sampleTime + " size " + sampleSize + " sampleFlag " + sampleFlag);
                    // Keeps reseeking and rereading until the sample read is a sync sample, since
                    // decoding must start from one.
                    while (!hasGotSyncFrame) {
                        Log.i(TAG, "decodeFrame: hasGotSyncFrame looping seek");
                        extractor.seekTo(seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        sampleSize = extractor.readSampleData(buffer, 0);
                        hasGotSyncFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                    }
                    if (sampleSize > 0) {
                        // Every sample is queued with timestamp 0 and no output is matched against
                        // seekTime. The first displayable frame out is the one shown.
                        bufferDecoder.queueInputBuffer(inIndex, 0, sampleSize, 0, 0);
                    } else {
                        isEOS = true;
                    }
                }
                int outIndex = bufferDecoder.dequeueOutputBuffer(info, 10000);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outputBuffers = bufferDecoder.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat format = bufferDecoder.getOutputFormat();
                        Log.i(TAG, "decodeFrame New format " + format);
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
                            int cropLeft = format.getInteger(MediaFormat.KEY_CROP_LEFT);
                            width = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - cropLeft;
                        }
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
                            int cropTop = format.getInteger(MediaFormat.KEY_CROP_TOP);
                            height = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - cropTop;
                        }

                        if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                            sliceHeight = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                        }
                        if (format.containsKey(MediaFormat.KEY_STRIDE)) {
                            stride = format.getInteger(MediaFormat.KEY_STRIDE);
                        }
                        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        }

                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        Log.i(TAG, "decodeFrame: info.flag " + info.flags);
                        // Only outputs whose flags are exactly 0 or the sync-frame flag count as a
                        // picture. The end of stream ends the loop, and any other flag combination
                        // leads to the decoder being recreated on the next pass.
                        render = isDisplayableFlag(info.flags);
                        if (renderToSurface && render) {

                            bufferDecoder.releaseOutputBuffer(outIndex, true);
                            updateSubtitles();
                        } else if (render) {
                            ByteBuffer buffer = outputBuffers[outIndex];
                            renderer.updateYuvFrame(buffer, stride, sliceHeight, width, height, colorFormat);
                            renderer.chooseConfig();
                            bufferDecoder.releaseOutputBuffer(outIndex, false);
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            decoderEnded = true;
                        } else if (!isDisplayableFlag(info.flags)) {
                            needUpdateDecoder = true;
                        }

                        break;
                }

                // The extractor is advanced only while no frame has been rendered. advance
                // returning false queues the end of stream above.
                if (!render && inIndex >= 0) {
                    isEOS = !extractor.advance();
                    Log.i(TAG, "decodeFrame: advance");
                }
            }
            // Done means a frame came out.
            done = render;
            Log.i(TAG, "decodeFrame: end");
        }
        return done;
    }

    /**
     * Flags 0 and BUFFER_FLAG_SYNC_FRAME (1) count. Codec-config (2), end of stream (4) or any
     * combination do not.
     */
    private boolean isDisplayableFlag(int flag) {
        return flag == MediaCodec.BUFFER_FLAG_SYNC_FRAME || flag == 0;
    }

    /**
     * Crop bounds are inclusive. For example, crop-left 0 and crop-right 1279 give width 1280, and
     * a KEY_HEIGHT of 1088 with crop-top 0 and crop-bottom 1079 gives height 1080. Keys the format
     * lacks leave earlier values in place.
     */
    private void readFrameGeometry(MediaFormat format) {
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
            width = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT);
        }
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            height = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
        }
        if (format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
            sliceHeight = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        }
        if (format.containsKey(MediaFormat.KEY_STRIDE)) {
            stride = format.getInteger(MediaFormat.KEY_STRIDE);
        }
        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        }
    }

    /**
     * Stops and releases both codecs and drops the buffer queues. The extractor, Surface and
     * renderer are left as they are.
     */
    public synchronized void release() {
        Log.i(TAG, "stopAndRelease: ");
        if (surfaceDecoder != null) {
            surfaceDecoder.stop();
            surfaceDecoder.release();
            surfaceDecoder = null;
        }
        if (bufferDecoder != null) {
            bufferDecoder.stop();
            bufferDecoder.release();
            bufferDecoder = null;
        }

        if (availableInputs != null) {
            availableInputs.clear();
            availableInputs = null;
        }
        if (availableOutputs != null) {
            availableOutputs.clear();
            availableOutputs = null;
        }
    }

    /**
     * The same list instance is cleared and refilled on every call, so a listener holding it sees
     * it change later. If no segment is found, an empty list is still delivered.
     */
    private void updateSubtitles() {

        if (subtitles == null) {
            subtitles = new ArrayList<SubtitleData>();
        }
        subtitles.clear();
        SegmentManager.SegmentInfo entry = timeline.findSegmentAt(lastPresentationTime);
        if (entry != null) {
            List<SubtitleData> list = entry.segment.getSubtitles();
            if (list != null) {
                // Subtitle times are in file time, so both are shifted by the clip start and
                // compared inclusively. For example, a timeline start of 5,000,000, a clip start
                // of 3,000,000 and lastPresentationTime 6,000,000 give time 1,000,000. A subtitle
                // from 3,500,000 to 4,200,000 becomes 500,000 to 1,200,000 and is selected.
                long time = lastPresentationTime - timeline.getStartTime(entry.index);
                long clipStartTime = entry.segment.getStartTime();
                for (int i = 0, n = list.size(); i < n; ++i) {
                    SubtitleData data = list.get(i);
                    if (data.getStartTime() - clipStartTime <= time && data.getEndTime() - clipStartTime >= time) {
                        subtitles.add(data);
                    }
                }
            }
            Log.i(TAG, "run: updateSubtitleData " + subtitles.size());
        }

        if (listener != null) {
            listener.onSubtitlesUpdated(subtitles);
        }
    }

    /**
     * onFrameShown gets the timeline time of each frame shown during playback. onSourceChanged
     * fires at once on seeks and prepares, but on playback segment transitions it waits for the
     * new entity's first frame. onSubtitlesUpdated follows each shown frame and the end of stream.
     */
    interface PlaybackListener {

        void onEndOfStream();

        void onFrameShown(long position);

        void onSourceChanged();

        void onSubtitlesUpdated(List<SubtitleData> subtitles);
    }

}
