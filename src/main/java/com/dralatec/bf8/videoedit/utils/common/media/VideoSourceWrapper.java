/*
 * Plays and samples a timeline of video segments cut from one or more source files, using Android
 * MediaCodec. setVideoSource builds a SegmentManager timeline. seekToPosition opens a
 * MediaExtractor on the segment's source and builds a playback decoder. Each onTimeUpdate call
 * then feeds at most one sample, mapped from source time to timeline time, and renders, holds or
 * drops the decoder's oldest output against the caller's clock. decodeFrame uses a second decoder
 * to show one frame near a requested timeline time; seekToPosition releases that frame decoder and
 * reset releases the playback decoder. Frames go either straight to a Surface on the shared
 * SurfaceTexture or, after setSurfaceOutput(false), as raw bytes to a GL renderer, and listener
 * callbacks report frames, source switches, active subtitles and end of stream.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SubtitleData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.audio.MediaCodecUtil;
import com.sohu.videoedit.gpuimage.filter.GpuFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * 视频片段封装
 */

@TargetApi(18)
public class VideoSourceWrapper {
    private static final String LOG_TAG = "VideoSourceWrapper";

    /*外部设置图像目标*/
    private Surface surface;
    /**
     * Shared target: the Surface wraps it for surface mode, and frameRenderer draws into it for GL
     * mode.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Null until setSurfaceOutput(false); read only in the paths taken when renderToSurface is
     * false.
     */
    private GLVideoRender frameRenderer;

    /**
     * Read when a decoder is configured and when output is released; changing it does not
     * reconfigure a decoder that already exists.
     */
    private boolean renderToSurface = true;

    private List<SubtitleData> subtitles;

    /**
     * Used here only to build timeline and as a non-null gate in peekSample and releaseOutput; all
     * timing goes through timeline.
     */
    private List<VideoSegment> segments;

    /*实际渲染器*/
    private MediaCodec playbackDecoder;
    /*用于抽帧*/
    private MediaCodec frameDecoder;

    /**
     * One extractor serves both playback and decodeFrame; it is replaced whenever the source file
     * changes.
     */
    private MediaExtractor extractor;

    /**
     * Buffer arrays of playbackDecoder only; decodeFrame keeps its own local arrays for the frame
     * decoder.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Per output buffer index, the BufferInfo that drainDecoders recorded for it.
     */
    private MediaCodec.BufferInfo[] outputInfos;

    /**
     * Maps timeline time to segments, segment start offsets and source-file time.
     */
    private SegmentManager timeline;

    /**
     * Timeline bounds: playback starts no earlier than rangeStart and queues no sample whose
     * timeline time is above rangeEnd.
     */
    private long rangeStart = 0;
    private long rangeEnd = 0;

    /*最后一帧视频时间*/
    private long lastFrameTime = 0;
    /*seek目标时间 seek完成调整使用*/
    private long seekTarget = 0;

    /*调解器使用*/
    private Queue<Integer> availableInputIndices;

    /*调解器使用*/
    private Queue<Integer> pendingOutputIndices;

    /*视频的每个片段的偏移量*/
    private long ptsOffset = 0;

    /*seek的偏移 边界偏移*/
    private long seekOffset = 0;

    /*当前片段*/
    private SegmentManager.Segment currentSegment = null;

    /*end 标记*/
    private boolean endPending = false;

    /**
     * Decoded picture layout, set only by decodeFrame's format-change case and used when raw
     * buffers are uploaded in GL mode.
     */
    private int width;
    private int height;
    private int stride;
    private int sliceHeight;
    private int colorFormat;

    /**
     * Set when playback crosses into another source file; cleared, with onSourceChanged fired,
     * when the first frame after the switch is shown.
     */
    private boolean sourceChanged = false;

    /*片段切换*/
    private VideoSourceListener listener;

    /**
     * Source of the open extractor; compared with equals to decide whether a segment needs a new
     * extractor.
     */
    private VideoEntity currentEntity;

    /**
     * Track info of currentEntity, giving the video and audio track indices used on the extractor.
     */
    private MediaFormatInfo currentTrack;

    /**
     * In surface mode both decoders are configured with this Surface, and updateDecoder and
     * configureFrameDecoder do nothing unless it is non-null.
     */
    public VideoSourceWrapper(SurfaceTexture surfaceTexture) {
        Log.i(LOG_TAG, "VideoSourceWrapper: surfaceTexture " + surfaceTexture);

        this.surfaceTexture = surfaceTexture;
        surface = new Surface(surfaceTexture);
    }

    /*设置视频源*/
    public void setVideoSource(List<VideoSegment> entities) {
        // Must run before setRange, seekToPosition, onTimeUpdate, decodeFrame and getCurrentIndex,
        // which use timeline without a null check. The range resets to the whole timeline, ending
        // one unit before the total duration. The open extractor and decoders are kept.
        Log.i(LOG_TAG, "setVideoSource: entities " + entities.size());

        this.segments = entities;
        timeline = new SegmentManager(this.segments);

        rangeStart = 0;
        rangeEnd = timeline.getTotalDuration() - 1;

        sourceChanged = false;
    }

    /*位置范围*/
    public void setRange(double rangeStart, double rangeEnd) {
        // Arguments are fractions of the total duration: with a total of 10,000,000,
        // setRange(0.25, 0.8) gives 2,500,000 to 8,000,000.
        this.rangeStart = (long) (timeline.getTotalDuration() * rangeStart);
        this.rangeEnd = (long) (timeline.getTotalDuration() * rangeEnd);
    }

    /*外部设置输出到屏幕还是Texture*/
    public void setSurfaceOutput(boolean flag) {
        this.renderToSurface = flag;

        // The GL renderer and its EGL context are created once and kept even if surface output is
        // switched back on.
        if (!renderToSurface && frameRenderer == null) {
            GpuFilter filter = new GpuFilter();
            frameRenderer = new GLVideoRender(surfaceTexture, filter);
            frameRenderer.initEgl();
        }
    }

    /*mTextureview尺寸发生变化*/
    public void setViewSize(int width, int height) {
        if (frameRenderer != null)
            frameRenderer.onSurfaceChanged(width, height);
    }

    public long getDuration() {
        return timeline != null ? timeline.getTotalDuration() : 0;
    }

    public void setListener(VideoSourceListener listener) {
        this.listener = listener;
    }

    /*准备片段*/
    private synchronized boolean prepareEntity(long mediaTime) {
        // Makes the extractor and frame decoder serve the source of the segment holding mediaTime.
        // An unchanged source rebuilds nothing and returns true. It returns false when no segment
        // holds mediaTime, frame decoder setup fails or an exception is thrown.
        boolean success = false;
        SegmentManager.Segment getNextSegment = timeline.findSegmentAt(mediaTime);

        if (getNextSegment != null) {
            try {
                VideoEntity orginEntity = getNextSegment.entity;

                if (!orginEntity.equals(currentEntity)) {
                    currentEntity = orginEntity;
                    currentTrack = currentEntity.getInfo();

                    openExtractor();

                    if (!configureFrameDecoder())
                        return success;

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

    /*reset 播放拆解器需要配置*/
    public synchronized boolean reset() {
        // Leaves playback mode: tears down the playback decoder and its index queues, then
        // rebuilds the frame decoder for decodeFrame and returns that setup's result.
        if (this.playbackDecoder != null) {
            this.playbackDecoder.stop();
            this.playbackDecoder.release();
            this.playbackDecoder = null;

            /*拆解器都不用*/
            this.inputBuffers = null;
            this.outputBuffers = null;
            this.outputInfos = null;
        }

        if (this.availableInputIndices != null) {
            this.availableInputIndices.clear();
            this.availableInputIndices = null;
        }

        if (this.pendingOutputIndices != null) {
            this.pendingOutputIndices.clear();
            this.pendingOutputIndices = null;
        }

        return configureFrameDecoder();
    }

    /*设置播放视频位置，方便播放时等待*/
    public synchronized boolean seekToPosition(long position) {
        boolean success = false;

        Log.i(LOG_TAG, "prepareForPlay: pos " + position);
        /*重置解码器*/
        if (frameDecoder != null) {
            // Playback and frame extraction share the extractor, so the frame decoder is released
            // here; reset builds it again.
            frameDecoder.stop();
            frameDecoder.release();
            frameDecoder = null;
        }

        seekTarget = position;

        // A target at or past the last timeline instant restarts from 0, and anything before
        // rangeStart is raised to it. With duration 10,000,000 and rangeStart 2,500,000, asking
        // for 9,999,999 gives seekTarget 2,500,000.
        if (seekTarget >= getDuration() - 1) {
            seekTarget = 0;
        }

        if (seekTarget < rangeStart) {
            seekTarget = rangeStart;
        }

        currentSegment = timeline.findSegmentAt(seekTarget);

        if (currentSegment != null && seekTarget < timeline.getTotalDuration() - 1) {
            VideoEntity orginEntity = currentSegment.entity;

            if (!orginEntity.equals(currentEntity)) {
                currentEntity = orginEntity;
                currentTrack = currentEntity.getInfo();

                // With the same source the current extractor is reused; updateDecoder below reads
                // its track format, so it must already be open.
                openExtractor();

                if (listener != null) {
                    listener.onSourceChanged();
                }
            }


            if (updateDecoder()) {
                // Converts seekTarget to a time in the segment's source file. A segment at
                // timeline 4,000,000 cut from source 1,000,000, with target 5,000,000, gives
                // seekOffset 2,000,000.
                seekOffset = currentSegment.segment.getStartTime() + seekTarget - timeline.getSegmentStart(currentSegment.index);

                /*重新标记边界位置*/
                ptsOffset = 0;

                // ptsOffset 0 tells onTimeUpdate to take the timeline time of the first sample it
                // reads as the clock origin. The closest sync sample may lie before the target;
                // frames decoded before seekTarget are later dropped by onTimeUpdate.
                extractor.seekTo(seekOffset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                success = true;
            }
        }

        Log.i(LOG_TAG, "prepareForPlay: success " + success);

        return success;
    }

    /**
     * Drives one playback step: queue at most one sample into the playback decoder, then act on
     * the oldest decoded frame. millTime is multiplied by 1000 to compare with microsecond offsets
     * from the first queued sample. seekToPosition must run first so the extractor, decoder and
     * currentSegment are ready. extractorState becomes 1 once this call queues no more samples.
     */
    public synchronized void onTimeUpdate(long millTime, long waitTime) {
        Log.i(LOG_TAG, "onTimeUpdate: " + millTime);
        int extractorState = 0;

        // A null currentSegment means sample input is over; the only input work left is retrying
        // an end-of-stream marker that earlier found no free input buffer.
        if (currentSegment == null) {
            extractorState = 1;

            if (endPending) {
                if (queueEndOfStream(getDuration() - 1)) {
                    endPending = false;
                }
            }
        } else {
            int segIndex = currentSegment.index;

            int sampleFlags = extractor.getSampleFlags();
            long sampleTime = extractor.getSampleTime();

            Log.i(LOG_TAG, "onTimeUpdate: sampleTime " + sampleTime);

            /*当前seek时候边界没有确定下来*/
            if (ptsOffset == 0 && sampleTime != 0) {
                // Timeline time of the first sample read after a seek. A segment at timeline
                // 4,000,000 with source start 1,000,000 and first sample 1,960,000 gives
                // 4,960,000. Only seekToPosition resets it, so the clock keeps counting across
                // segment switches.
                ptsOffset = timeline.getSegmentStart(segIndex) + sampleTime - currentSegment.segment.getStartTime();
            }

            boolean isEoSample = (sampleFlags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;

            // A sample past the segment's source end time, or flagged end of stream, moves
            // playback to the next timeline segment.
            if ((sampleTime > currentSegment.segment.getEndTime()) || isEoSample) { //片段切换
                int nextSegPos = currentSegment.index + 1;

                currentSegment = timeline.getSegmentAt(nextSegPos);

                if (currentSegment != null) {
                    VideoEntity orginEntity = currentSegment.entity;

                    if (!orginEntity.equals(currentEntity)) {
                        currentEntity = orginEntity;
                        currentTrack = currentEntity.getInfo();

                        // A different source file gets a new extractor and playback decoder;
                        // updateDecoder discards frames still pending in the old one, and
                        // onSourceChanged waits for the first frame shown from the new one.
                        openExtractor();

                        updateDecoder();

                        sourceChanged = true;

                        Log.i(LOG_TAG, "sourceChanged updateDecoder ");
                    }

                    /*这个onTimeUpdate seek */
                    long seekPos = currentSegment.segment.getStartTime();
                    // In both cases the extractor jumps to the sync sample closest to the
                    // segment's source start, and the first sample there is queued right away.
                    extractor.seekTo(seekPos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    int sampleFlags2 = extractor.getSampleFlags();
                    long sampleTime2 = extractor.getSampleTime();

                    boolean isEoSample2 = (sampleFlags2 & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;

                    if (!isEoSample2) {
                        // A segment at timeline 6,000,000 with source start 3,000,000 and a sync
                        // sample at 2,980,000 gives theoryTime 5,980,000.
                        long theoryTime = timeline.getSegmentStart(currentSegment.index) + sampleTime2 - currentSegment.segment.getStartTime();
                        if (theoryTime <= rangeEnd) {
                            if (queueSample(theoryTime, sampleFlags2)) {
                                extractor.advance();
                            }
                        } else {
                            // Past rangeEnd: input stops, an end-of-stream marker is sent (or
                            // retried later through endPending), and currentSegment is cleared so
                            // later calls skip input.
                            extractorState = 1;

                            if (!queueEndOfStream(getDuration() - 1)) {
                                endPending = true;
                            }
                            currentSegment = null;
                        }
                    }

                } else {
                    // No segment follows, so input ends here with the same end-of-stream handling.
                    extractorState = 1;

                    if (!queueEndOfStream(getDuration() - 1)) {
                        endPending = true;
                    }
                }
            } else {
                // Maps source time to timeline time: a sample at 1,500,000 in a segment with
                // source start 1,000,000 placed at timeline 4,000,000 becomes 4,500,000.
                sampleTime += timeline.getSegmentStart(currentSegment.index) - currentSegment.segment.getStartTime();

                if (sampleTime <= rangeEnd) {
                    if (queueSample(sampleTime, sampleFlags)) {
                        extractor.advance();
                    }
                } else {
                    extractorState = 1;

                    if (!queueEndOfStream(getDuration() - 1)) {
                        endPending = true;
                    }
                    currentSegment = null;
                }
            }
        }

        // peekSample only copies the head of pendingOutputIndices into mBufferInfo; with nothing
        // pending its size stays 0.
        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

        peekSample(mBufferInfo);

        Log.i(LOG_TAG, "peekSample out_bufferInfo.presentTimeUs  " + mBufferInfo.presentationTimeUs);

        // End is reported only when input is over and no decoded output is waiting, and on each
        // such call. Otherwise the head frame is tested against the clock, and a frame later than
        // the clock stays queued for a later call.
        if (mBufferInfo.size <= 0 && extractorState == 1) {
            Log.i(LOG_TAG, "onTimeUpdate: isEos");

            if (listener != null) {
                listener.onEndOfStream();
            }

            updateSubtitles();

        } else {
            /*当前视频帧 - 视频轨的边界位置 相对时间*/
            long localTime = mBufferInfo.presentationTimeUs - ptsOffset;

            /*当前帧时间在视频播放时间内*/
            if (localTime <= millTime * 1000) {
                // localTime counts from ptsOffset: with ptsOffset 4,960,000 a frame at 5,460,000
                // is due once millTime reaches 500. A negative localTime is a frame before the
                // first queued sample, released unrendered.
                if (localTime >= 0) {
                    // lastFrameTime holds timeline time; getCurrentIndex and updateSubtitles read
                    // it.
                    lastFrameTime = mBufferInfo.presentationTimeUs;

                    /*跳帧逻辑*/
                    if (lastFrameTime >= seekTarget) {
                        /*第一帧回调*/
                        if (sourceChanged) {
                            Log.i(LOG_TAG, "sourceChanged first Frame " + lastFrameTime);
                            if (listener != null) {
                                listener.onSourceChanged();
                            }

                            sourceChanged = false;
                        }

                        // releaseOutput(true) shows the frame on the Surface or uploads it to the
                        // GL renderer, then onFrame gets its timeline time and subtitles are
                        // refreshed.
                        releaseOutput(true);

                        if (listener != null) {
                            listener.onFrame(lastFrameTime);
                        }

                        /*在这里更新回调 字幕*/
                        updateSubtitles();
                    } else {
                        // Frames decoded between the sync sample and seekTarget are dropped, so
                        // playback starts at the requested time rather than at the earlier key
                        // frame.
                        releaseOutput(false);
                    }
                } else {
                    /*往前面倒退了跳跃时间*/
                    releaseOutput(false);
                }
            }
        }
    }

    /*MediaExtractor 打开的视频选择*/
    private synchronized void openExtractor() {
        // Replaces the extractor for currentEntity.path. Callers set currentEntity and
        // currentTrack first, since the track indices come from currentTrack. An IOException is
        // printed and the method goes on.
        if (extractor != null) {
            extractor.release();
        }

        extractor = new MediaExtractor();

        try {
            extractor.setDataSource(currentEntity.path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (currentTrack.hasAudio()) {
            // Only the video track ends up selected, so readSampleData and getSampleTime see video
            // samples alone.
            extractor.unselectTrack(currentTrack.getAudioTrackIndex());
        }

        /*(currentTrack视频轨道) 选择轨道 从MediaExtractor获取data中选中的轨道*/
        //选择轨道
        extractor.selectTrack(currentTrack.getVideoTrackIndex());
    }

    /*切换片段，decoder需要切换*/
    private synchronized boolean updateDecoder() {
        // Rebuilds the playback decoder from the open extractor's video track format, discarding
        // any pending frames and index queues. Returns false when the MIME is not video or
        // MediaCodecUtil.createDecoder returns null.
        boolean success = false;

        Log.i(LOG_TAG, "updateDecoder: ");
        if (this.surface != null) {
            if (this.playbackDecoder != null) {
                this.playbackDecoder.stop();
                this.playbackDecoder.release();
                this.playbackDecoder = null;

                /*拆解器都不用*/
                this.inputBuffers = null;
                this.outputBuffers = null;
                this.outputInfos = null;
            }

            if (this.availableInputIndices != null) {
                this.availableInputIndices.clear();
                this.availableInputIndices = null;
            }

            if (this.pendingOutputIndices != null) {
                this.pendingOutputIndices.clear();
                this.pendingOutputIndices = null;
            }

            //获取对应轨道的format
            MediaFormat format = extractor.getTrackFormat(currentTrack.getVideoTrackIndex());

            //得到format的mime类型
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime.contains("video/")) {
                this.playbackDecoder = MediaCodecUtil.createDecoder(mime, true);

                if (playbackDecoder != null) {
                    /*配置*/
                    if (renderToSurface) {
                        // Surface mode renders straight to the Surface on release; without a
                        // surface the decoder hands out byte buffers that releaseOutput passes to
                        // frameRenderer.
                        this.playbackDecoder.configure(format, this.surface, null, 0);
                    } else {
                        this.playbackDecoder.configure(format, null, null, 0);
                    }

                    this.playbackDecoder.start();
                    this.inputBuffers = this.playbackDecoder.getInputBuffers();
                    this.outputBuffers = this.playbackDecoder.getOutputBuffers();
                    // outputInfos and both queues are indexed by buffer index and sized from the
                    // decoder's arrays; drainDecoders recreates the output side when the buffers
                    // change.
                    this.outputInfos = new MediaCodec.BufferInfo[this.outputBuffers.length];
                    this.availableInputIndices = new ArrayDeque<>(this.inputBuffers.length);
                    this.pendingOutputIndices = new ArrayDeque<>(this.outputBuffers.length);

                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Builds the decoder used by decodeFrame from the shared extractor's format, replacing any
     * earlier one. With no entity chosen yet it goes through prepareEntity(0), which opens the
     * first segment's source and calls back here with currentTrack set.
     */
    private synchronized boolean configureFrameDecoder() {
        boolean success = false;

        if (this.surface != null) {

            if (currentTrack != null) {
                if (frameDecoder != null) {
                    frameDecoder.stop();
                    frameDecoder.release();
                    frameDecoder = null;
                }

                //获取对应轨道的format
                MediaFormat format = extractor.getTrackFormat(currentTrack.getVideoTrackIndex());

                //format的mime类型
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.contains("video/")) {
                    try {
                        frameDecoder = MediaCodecUtil.createDecoder(mime, true);
                        if (frameDecoder != null) {
                            /*配置*/
                            if (renderToSurface) {
                                this.frameDecoder.configure(format, this.surface, null, 0);
                            } else {
                                this.frameDecoder.configure(format, null, null, 0);
                            }

                            this.frameDecoder.start();

                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                success = prepareEntity(0);
            }
        }

        return success;
    }

    /**
     * -1 when no source has been set.
     */
    public long getStartTime(int segIndex) {
        return timeline != null ? timeline.getSegmentStart(segIndex) : -1;
    }

    public MediaFormatInfo getCurrentTrack() {
        return currentTrack;
    }

    public MediaFormatInfo getTrackAt(int segIndex) {
        MediaFormatInfo formatInfo = null;

        if (timeline != null) {
            SegmentManager.Segment segAt = timeline.getSegmentAt(segIndex);

            if (segAt != null) {
                // Reads the info of that segment's video, which may be a different source from the
                // one currently open.
                formatInfo = segAt.segment.getVideo().getInfo();
            }
        }

        return formatInfo;
    }

    public int getCurrentIndex() {
        // Needs setVideoSource first; -1 when lastFrameTime lies in no segment.
        SegmentManager.Segment segAt = timeline.findSegmentAt(lastFrameTime);

        return segAt == null ? -1 : segAt.index;
    }

    /**
     * First collects every input index the playback decoder has free right now, with timeout 0. It
     * then fills one with the extractor's current sample, stamped with the timeline time delta and
     * the extractor's flags. Returns true only when a sample was queued; callers advance the
     * extractor only then, so an unqueued sample is read again on the next call.
     */
    private synchronized boolean queueSample(long delta, int flags) {
        while (true) {
            if (this.availableInputIndices == null || this.playbackDecoder == null) {
                break;
            }

            int index = this.playbackDecoder.dequeueInputBuffer(0L);
            if (index == -1) {
                break;
            }

            this.availableInputIndices.add(index);
        }

        boolean queued = false;
        if (this.availableInputIndices != null && !this.availableInputIndices.isEmpty() && playbackDecoder != null) {
            int index = this.availableInputIndices.remove();
            ByteBuffer buffer = this.inputBuffers[index];
            int sampleSize = extractor.readSampleData(buffer, 0 /*offset*/);
            // A non-positive size means no sample data was read and nothing is queued.
            if (sampleSize > 0) {
                this.playbackDecoder.queueInputBuffer(index, 0 /*offset*/, sampleSize,
                        delta, flags);

                queued = true;
            }
        }

        return queued;
    }

    /**
     * Drains first so newly finished frames are visible, then copies the oldest pending output's
     * info without releasing its buffer. Returns false and leaves out_bufferInfo untouched when
     * nothing is pending.
     */
    private synchronized boolean peekSample(MediaCodec.BufferInfo out_bufferInfo) {
        boolean result = false;

        if (segments != null && timeline != null) {
            drainDecoders();

            if (this.availableInputIndices != null && !pendingOutputIndices.isEmpty()) {
                int bufferIndex = this.pendingOutputIndices.peek();
                MediaCodec.BufferInfo bufferInfo = this.outputInfos[bufferIndex];

                out_bufferInfo.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);

                result = true;
            }
        }

        return result;
    }

    /**
     * Drains again, then removes the oldest pending output. New outputs join the tail, so unless
     * the output buffers changed in between, it is the one peekSample reported.
     */
    private synchronized void releaseOutput(boolean render) {
        if (segments != null && timeline != null) {
            drainDecoders();

            if (this.availableInputIndices != null && !pendingOutputIndices.isEmpty()) {
                int outputIndex = this.pendingOutputIndices.remove();

                if (renderToSurface) {
                    this.playbackDecoder.releaseOutputBuffer(outputIndex, render);
                } else { /*gpu 自定义渲染*/
                    if (render) {
                        ByteBuffer buffer = this.outputBuffers[outputIndex];

                        // GL mode: the bytes go to frameRenderer with the layout recorded by
                        // decodeFrame's format-change case, and the buffer is then released
                        // unrendered.
                        frameRenderer.updateFrame(buffer, stride, sliceHeight, width, height, colorFormat);
                        frameRenderer.chooseConfig();

                        this.playbackDecoder.releaseOutputBuffer(outputIndex, false);
                    } else {
                        this.playbackDecoder.releaseOutputBuffer(outputIndex, false);
                    }
                }
            }
        }
    }

    /**
     * Collects free input indices, then every finished output until the decoder returns
     * INFO_TRY_AGAIN_LATER (-1). Each output's BufferInfo is recorded under its index, in FIFO
     * order. All timeouts are 0, so it never waits.
     */
    private synchronized void drainDecoders() {
        while (true) {
            if (this.availableInputIndices == null || this.playbackDecoder == null) {
                break;
            }
            int index = this.playbackDecoder.dequeueInputBuffer(0L);
            if (index == -1) {
                break;
            }

            this.availableInputIndices.add(index);
        }

        if (this.availableInputIndices != null)
            Log.i(LOG_TAG, "update: mAvailableInputBuffers size " + this.availableInputIndices.size());

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            if (this.availableInputIndices == null || this.playbackDecoder == null) {
                break;
            }

            int outputIndex = this.playbackDecoder.dequeueOutputBuffer(bufferInfo, 0L);

            if (outputIndex == -1) {
                break;
            }

            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    // With a new output buffer array the info array and pending queue are
                    // recreated, so indices pending before the change are no longer tracked.
                    this.outputBuffers = this.playbackDecoder.getOutputBuffers();
                    this.outputInfos = new MediaCodec.BufferInfo[this.outputBuffers.length];
                    this.pendingOutputIndices = new ArrayDeque<>(this.outputBuffers.length);
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    break;
                default:
                    if (outputIndex < 0) {
                        throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                    }

                    // A fresh BufferInfo for each output keeps the stored one from being
                    // overwritten by the next dequeue.
                    this.outputInfos[outputIndex] = bufferInfo;
                    this.pendingOutputIndices.add(outputIndex);
                    bufferInfo = new MediaCodec.BufferInfo();
                    break;
            }
        }
    }

    /**
     * Uses an input index already collected by queueSample or drainDecoders, without dequeuing
     * one. Returns false when none is free; callers then set endPending and retry on the next
     * onTimeUpdate.
     */
    private synchronized boolean queueEndOfStream(long delta) {
        boolean queued = false;
        if (this.availableInputIndices != null && !this.availableInputIndices.isEmpty()) {
            int index = this.availableInputIndices.remove();
            this.playbackDecoder.queueInputBuffer(index, 0 /*offset*/, 0 /*sampleSize*/,
                    delta, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            queued = true;
        }
        return queued;
    }

    /*图片裁剪 解码*/
    public synchronized boolean decodeFrame(long time2QueryNs) {
        // Shows one frame for a timeline time through the frame decoder, outside playback. It
        // switches source if needed and seeks the extractor to the sync sample closest to the
        // matching source time. It then feeds samples until the decoder outputs a frame whose
        // flags pass isFrameFlag or signals end of stream. No timestamp is compared, so the frame
        // shown is the first one output after the seek.
        Log.i(LOG_TAG, "decodeFrame: time_ns " + time2QueryNs);

        boolean success = false;

        // Times at or past the end become the last instant: 12,000,000 with duration 10,000,000
        // becomes 9,999,999.
        if (time2QueryNs >= timeline.getTotalDuration()) {
            time2QueryNs = timeline.getTotalDuration() - 1;
        }

        if (prepareEntity(time2QueryNs) && frameDecoder != null) {

            // flush drops whatever an earlier call left in the decoder, so the first output
            // belongs to this seek.
            frameDecoder.flush();

            /*获取解码器名字*/
            Log.i(LOG_TAG, "decodeFrame: decoderName " + frameDecoder.getCodecInfo().getName());

            // Lets getCurrentIndex and the subtitle refresh in surface mode reflect the requested
            // time.
            lastFrameTime = time2QueryNs;

            // Maps the timeline time to a time in the segment's source file, which is what the
            // extractor seeks by.
            long seek_source = timeline.getSourceTime(time2QueryNs);
            ByteBuffer[] inputBuffers = frameDecoder.getInputBuffers();
            ByteBuffer[] outputBuffers = frameDecoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            extractor.seekTo(seek_source, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            boolean isEncoded = false;
            boolean isExtracted = false;
            boolean isEndQueued = false;
            boolean isDecodeEnd = false;
            boolean hasGotSyncFrame = false;
            boolean needUpdateDecoder = false;

            // Ends when a frame has been output or the decoder has output its end of stream.
            while (!isEncoded && !isDecodeEnd) {

                // Rebuilds the frame decoder from the extractor's format and refetches its arrays;
                // the extractor position is kept, and the sync check starts over.
                if (needUpdateDecoder) {
                    Log.i(LOG_TAG, "decodeFrame: needUpdateDecoder");
                    needUpdateDecoder = false;
                    hasGotSyncFrame = false;
                    isEndQueued = false;

                    configureFrameDecoder();
                    inputBuffers = frameDecoder.getInputBuffers();
                    outputBuffers = frameDecoder.getOutputBuffers();
                }

                // Once end of stream is queued no more input is requested; otherwise it waits up
                // to 10,000 µs for an input buffer.
                int inIndex = isEndQueued ? -1 : frameDecoder.dequeueInputBuffer(10000);

                int chunkSize;
                if (inIndex >= 0 && isExtracted) {
                    // Out of samples: the end of stream makes the decoder give up the frames it
                    // holds.
                    frameDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    isEndQueued = true;
                } else if (inIndex >= 0) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    chunkSize = extractor.readSampleData(buffer, 0);

                    int sampleFlags = extractor.getSampleFlags();
                    long sampleTime = extractor.getSampleTime();

                    /*起始帧和起始kay帧 决定seek的位置*/
                    if (!hasGotSyncFrame && sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                        hasGotSyncFrame = true;
                    }

                    // Until a sync sample is seen, a first sample whose flags are not exactly
                    // SAMPLE_FLAG_SYNC starts the loop below, which re-seeks to seek_source and
                    // rereads until the flags include the sync bit.
                    Log.i(LOG_TAG, "decodeFrame: sampleTime " + sampleTime + " size " + chunkSize + " sampleFlag " + sampleFlags);

                    while (!hasGotSyncFrame) {
                        Log.i(LOG_TAG, "decodeFrame: hasGotSyncFrame looping seek");
                        extractor.seekTo(seek_source, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                        chunkSize = extractor.readSampleData(buffer, 0);

                        sampleFlags = extractor.getSampleFlags();

                        if ((sampleFlags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                            hasGotSyncFrame = true;
                        }
                    }

                    if (chunkSize > 0) {
                        // Samples are stamped 0 with no flags; this loop never reads output
                        // timestamps.
                        frameDecoder.queueInputBuffer(inIndex, 0, chunkSize, 0, 0);
                    } else {
                        isExtracted = true;
                    }
                }

                int outIndex = frameDecoder.dequeueOutputBuffer(info, 10000);

                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outputBuffers = frameDecoder.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat newFormat = frameDecoder.getOutputFormat();

                        Log.i(LOG_TAG, "decodeFrame New format " + newFormat);

                        // Crop bounds are inclusive: crop-left 0 and crop-right 1919 give a width
                        // of 1920.
                        width = newFormat.getInteger(MediaFormat.KEY_WIDTH);

                        if (newFormat.containsKey("crop-left") && newFormat.containsKey("crop-right")) {
                            int left = newFormat.getInteger("crop-left");
                            width = newFormat.getInteger("crop-right") + 1 - left;
                        }

                        // Same rule for height: crop-top 0 and crop-bottom 1079 give 1080.
                        height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);

                        if (newFormat.containsKey("crop-top") && newFormat.containsKey("crop-bottom")) {
                            int top = newFormat.getInteger("crop-top");
                            height = newFormat.getInteger("crop-bottom") + 1 - top;
                        }

                        // Slice height, stride and colour format describe the raw buffer layout
                        // frameRenderer needs; each keeps its previous value when its key is
                        // absent.
                        if (newFormat.containsKey("slice-height")) {
                            sliceHeight = newFormat.getInteger("slice-height");
                        }

                        if (newFormat.containsKey(MediaFormat.KEY_STRIDE)) {
                            stride = newFormat.getInteger(MediaFormat.KEY_STRIDE);
                        }

                        if (newFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                            colorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        }

                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        /*检查类型*/
                        Log.i(LOG_TAG, "decodeFrame: info.flag " + info.flags);

                        boolean isFrameReady = isFrameFlag(info.flags);

                        if (renderToSurface && isFrameReady) {
                            // Surface mode: releasing with render true puts the frame on the
                            // Surface, then subtitles for lastFrameTime are pushed.
                            frameDecoder.releaseOutputBuffer(outIndex, true);

                            /*update Subtitles*/
                            updateSubtitles();
                        } else {
                            if (isFrameReady) {
                                //解码输出数据
                                ByteBuffer buffer = outputBuffers[outIndex];

                                // GL mode: the raw bytes are uploaded with the layout recorded
                                // above, then the buffer goes back unrendered.
                                frameRenderer.updateFrame(buffer, stride, sliceHeight, width, height, colorFormat);
                                frameRenderer.chooseConfig();

                                frameDecoder.releaseOutputBuffer(outIndex, false);
                            }
                        }

                        if (isFrameReady) {
                            isEncoded = true;
                        } else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            isDecodeEnd = true;
                        } else {
                            // Any other output whose flags fail isFrameFlag makes the next pass
                            // rebuild the frame decoder and wait for a new sync sample.
                            needUpdateDecoder = true;
                        }
                        break;
                }

                if (!isEncoded && inIndex >= 0) {
                    // The extractor advances only while no frame is out yet. Running out of
                    // samples queues the end of stream above.
                    isExtracted = !extractor.advance();

                    Log.i(LOG_TAG, "decodeFrame: advance");
                }
            }

            Log.i(LOG_TAG, "decodeFrame: end");

            // Success means a frame came out.
            success = isEncoded;
        }

        return success;
    }

    /*是否编码渲染*/
    private boolean isFrameFlag(int flag) {
        // Exact match only: a buffer with a combined flag set, such as a key frame together with
        // end of stream, is not treated as a frame.
        return (flag == MediaCodec.BUFFER_FLAG_KEY_FRAME) || flag == 0 || flag == MediaCodec.BUFFER_FLAG_PARTIAL_FRAME;
    }

    /*销毁*/
    public synchronized void stopAndRelease() {
        // Releases both decoders and the index queues. The extractor, Surface and GL renderer stay
        // as they are, so a following seekToPosition on the same source reuses the extractor.
        Log.i(LOG_TAG, "stopAndRelease: ");
        if (this.playbackDecoder != null) {
            this.playbackDecoder.stop();
            this.playbackDecoder.release();
            this.playbackDecoder = null;
        }

        if (this.frameDecoder != null) {
            this.frameDecoder.stop();
            this.frameDecoder.release();
            this.frameDecoder = null;
        }

        if (this.availableInputIndices != null) {
            this.availableInputIndices.clear();
            this.availableInputIndices = null;
        }

        if (this.pendingOutputIndices != null) {
            this.pendingOutputIndices.clear();
            this.pendingOutputIndices = null;
        }
    }

    /**
     * Collects those subtitles of the segment holding lastFrameTime whose interval contains that
     * time. onSubtitles is called every time, with an empty list when nothing matches. The same
     * list object is cleared and refilled on each call, so a listener keeping it sees its contents
     * change.
     */
    private void updateSubtitles() {
        if (subtitles == null) {
            subtitles = new ArrayList<>();
        }

        subtitles.clear();

        SegmentManager.Segment subSeg = timeline.findSegmentAt(lastFrameTime);

        if (subSeg != null) {
            List<SubtitleData> segmentSubtitles = subSeg.segment.getSubtitles();

            if (segmentSubtitles != null) {
                // Both sides become offsets inside the segment. With source start 1,000,000,
                // timeline start 4,000,000 and lastFrameTime 4,500,000, localTime is 500,000, and
                // a subtitle from 1,200,000 to 2,000,000 maps to 200,000–1,000,000 and matches.
                long localTime = lastFrameTime - timeline.getSegmentStart(subSeg.index);

                long offsetTime = subSeg.segment.getStartTime();

                int size = segmentSubtitles.size();

                for (int i = 0; i < size; i++) {
                    SubtitleData data = segmentSubtitles.get(i);

                    // Both bounds are inclusive.
                    if ((data.getStartTime() - offsetTime <= localTime) && (data.getEndTime() - offsetTime >= localTime)) {
                        subtitles.add(data);
                    }
                }
            }

            Log.i(LOG_TAG, "run: updateSubtitleData " + subtitles.size());
        }

        if (listener != null)
            listener.onSubtitles(subtitles);
    }

    /**
     * onFrame gets the timeline time of the frame shown. onSourceChanged fires when prepareEntity
     * or seekToPosition opens another source file, or on the first frame shown after playback
     * crossed into one. onEndOfStream can fire on every onTimeUpdate call once input is over and
     * no output remains.
     */
    interface VideoSourceListener {
        /*最后一帧*/
        void onEndOfStream();

        /*补帧*/
        void onFrame(long surfaceTime);

        /*切换片段*/
        void onSourceChanged();

        /*字幕变化*/
        void onSubtitles(List<SubtitleData> subtitleData);
    }
}
