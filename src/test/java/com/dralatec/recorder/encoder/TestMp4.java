/*
 * Writes small mp4 files with mp4parser. The write overloads fill in defaults (a key frame on
 * every sample, 64x48 frames) down to the stream version. That version creates a video entry and
 * an optional mono 16-bit 8000 Hz sound entry, wraps each in a Marked track and writes the
 * DefaultMp4Builder container. Marked generates 2-byte samples holding mark and index, gives every
 * sample the same duration, and builds the 1-based sync table from keyEvery.
 */
package com.dralatec.recorder.encoder;

import org.mp4parser.Container;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Writes tiny mp4 files for tests and the run's device (AppStart's camera folder, the MediaRecorder
 * stand-in): a video track and a sound track of marked samples.
 */
public final class TestMp4 {
    /**
     * Units per second in each track, so a sample duration of 100 lasts 100 ms.
     */
    public static final int TIMESCALE = 1000;

    private TestMp4() {
    }

    /**
     * Writes an mp4 with videoMs of video (one 100 ms sample each) and audioMs of sound; every
     * sample's first byte is mark, its second its index.
     */
    public static File write(File file, int mark, int videoMs, int audioMs) throws IOException {
        return write(file, mark, videoMs, audioMs, 1);
    }

    /** As above, with a key frame every keyEvery video samples (1: every sample is one). */
    public static File write(File file, int mark, int videoMs, int audioMs, int keyEvery) throws IOException {
        return write(file, mark, videoMs, audioMs, keyEvery, 64, 48);
    }

    /** As above, with frames of width x height (64 x 48 above). */
    public static File write(File file, int mark, int videoMs, int audioMs, int keyEvery, int width, int height)
            throws IOException {
        // The file stream is closed here after writing, while the stream overload itself leaves it
        // open.
        try (FileOutputStream out = new FileOutputStream(file)) {
            write(out, mark, videoMs, audioMs, keyEvery, width, height);
        }
        return file;
    }

    /** As above, written into out (which stays open). */
    public static void write(FileOutputStream out, int mark, int videoMs, int audioMs, int keyEvery,
            int width, int height) throws IOException {
        VisualSampleEntry video = new VisualSampleEntry("avc1");
        video.setWidth(width);
        video.setHeight(height);
        AudioSampleEntry audio = new AudioSampleEntry("mp4a");
        audio.setChannelCount(1);
        audio.setSampleSize(16);
        audio.setSampleRate(8000);
        Movie movie = new Movie();
        // videoMs / 100 rounds down, so 2050 ms gives 20 samples.
        movie.addTrack(new Marked("vide", video, mark, videoMs / 100, 100, keyEvery));
        // Without sound the movie has one track, so the video is track 0.
        if (audioMs > 0) {
            movie.addTrack(new Marked("soun", audio, mark, audioMs / 100, 100, 1));
        }
        Container container = new DefaultMp4Builder().build(movie);
        // The container is written through the stream's channel at its current position.
        container.writeContainer(out.getChannel());
    }

    private static final class Marked extends AbstractTrack {
        private final String handler;
        private final SampleEntry entry;
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;
        private final TrackMetaData meta = new TrackMetaData();
        private long[] sync; // 1-based key frame numbers; null: all

        Marked(String handler, SampleEntry entry, int mark, int count, long duration, int keyEvery) {
            // The track name is the handler followed by the mark, such as vide1.
            super(handler + mark);
            this.handler = handler;
            this.entry = entry;
            durations = new long[count];
            Arrays.fill(durations, duration);
            for (int i = 0; i < count; i++) {
                // The index is cast to a byte, so it tells samples apart only for the first 256.
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) mark, (byte) i}), entry));
            }
            // With keyEvery 1 the sync table stays null, and an mp4 with no sync table treats
            // every sample as a key frame.
            if (keyEvery > 1) {
                // There are ceil(count / keyEvery) key frames: 20 samples every 5 gives entries 1,
                // 6, 11 and 16, which are samples 0, 5, 10 and 15 counted from zero.
                sync = new long[(count + keyEvery - 1) / keyEvery];
                for (int i = 0; i < sync.length; i++) {
                    sync[i] = i * keyEvery + 1;
                }
            }
            meta.setTimescale(TIMESCALE);
            // Only video tracks carry a width and height in their metadata.
            if (entry instanceof VisualSampleEntry) {
                meta.setWidth(((VisualSampleEntry) entry).getWidth());
                meta.setHeight(((VisualSampleEntry) entry).getHeight());
            }
        }

        @Override
        public List<SampleEntry> getSampleEntries() {
            return Collections.singletonList(entry);
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            return sync;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        /**
         * The samples live in memory, so nothing needs releasing.
         */
        @Override
        public void close() {
        }
    }
}
