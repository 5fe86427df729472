package com.dralatec.bf8.videoedit.utils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Export of segments cut from one file, without re-encoding: the kept ranges end up in a real mp4. */
@RunWith(RobolectricTestRunner.class)
public class AudioMergerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 50 frames at 25 fps (2 s), a key frame every 5 frames; each frame's bytes hold its index. */
    private static class FrameTrack extends AbstractTrack {
        private final TrackMetaData meta = new TrackMetaData();
        private final List<Sample> samples = new ArrayList<>();
        private final SampleEntry entry = new VisualSampleEntry("avc1");

        FrameTrack() {
            super("frames");
            meta.setTimescale(25);
            meta.setWidth(16);
            meta.setHeight(16);
            for (int i = 0; i < 50; i++) {
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, 1, 2, 3}), entry));
            }
        }

        public List<SampleEntry> getSampleEntries() {
            return Collections.singletonList(entry);
        }

        public long[] getSampleDurations() {
            long[] d = new long[50];
            Arrays.fill(d, 1);
            return d;
        }

        public long[] getSyncSamples() {
            long[] sync = new long[10];
            for (int i = 0; i < 10; i++) {
                sync[i] = i * 5 + 1;
            }
            return sync;
        }

        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        public String getHandler() {
            return "vide";
        }

        public List<Sample> getSamples() {
            return samples;
        }

        public void close() {
        }
    }

    private String makeSource() throws Exception {
        File src = tmp.newFile("src.mp4");
        Movie movie = new Movie();
        movie.addTrack(new FrameTrack());
        FileOutputStream fos = new FileOutputStream(src);
        new DefaultMp4Builder().build(movie).writeContainer(fos.getChannel());
        fos.close();
        return src.getAbsolutePath();
    }

    private static int firstByte(Sample sample) {
        return sample.asByteBuffer().get(0);
    }

    @Test
    public void keepsTheRangesOfEachSegmentInOrderFromTheirKeyFrames() throws Exception {
        String src = makeSource();
        VideoEntity video = new VideoEntity(src, new MediaFormatInfo());
        // 0.2-0.6 s starts on key frame 5; 1.3-1.6 s snaps back to key frame 30 (1.2 s).
        List<VideoSegment> segments = Arrays.asList(
                new VideoSegment(video, 200000, 599999, false),
                new VideoSegment(video, 1300000, 1599999, false));
        String out = new File(tmp.getRoot(), "out.mp4").getAbsolutePath();
        final List<Long> progress = new ArrayList<>();

        AudioMerger.merge(src, out, segments, new AudioMerger.CropListener() {
            public void onCropStart() {
            }

            public void onCropComplete() {
            }

            public void onCropProgressUpdate(long done, long total) {
                progress.add(done * 100 / total);
            }
        });

        Track track = MovieCreator.build(out).getTracks().get(0);
        List<Sample> samples = track.getSamples();
        assertEquals(10 + 10, samples.size());
        assertEquals(5, firstByte(samples.get(0)));
        assertEquals(14, firstByte(samples.get(9)));
        assertEquals(30, firstByte(samples.get(10)));
        assertEquals(39, firstByte(samples.get(19)));
        assertEquals(Arrays.asList(57L, 100L), progress);
    }

    @Test
    public void joinsFilesAndLeavesNoOutputWhenAnInputIsNotAnMp4() throws Exception {
        String src = makeSource();
        String out = new File(tmp.getRoot(), "joined.mp4").getAbsolutePath();
        AudioMerger.merge(Arrays.asList(src, src), null, out, true, null);
        assertEquals(100, MovieCreator.build(out).getTracks().get(0).getSamples().size());

        File bad = tmp.newFile("bad.mp4");
        String out2 = new File(tmp.getRoot(), "bad-out.mp4").getAbsolutePath();
        AudioMerger.merge(Arrays.asList(src, bad.getAbsolutePath()), null, out2, true, null);
        assertFalse(new File(out2).exists());
    }
}
