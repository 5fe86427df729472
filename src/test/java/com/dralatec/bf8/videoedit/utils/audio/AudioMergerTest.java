/*
 * Writes a 2 s marked mp4 with TestMp4 and cuts it through AudioMerger.merge using two
 * VideoSegments timed in microseconds. It then reads the output back with mp4parser's MovieCreator
 * and identifies each surviving sample by the index byte TestMp4 puts in it. A second test joins
 * whole files and expects a non-mp4 input to leave no output file.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.common.media.VideoEntity;
import com.dralatec.recorder.encoder.TestMp4;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Export of segments cut from one file, without re-encoding: the kept ranges end up in a real mp4. */
@RunWith(RobolectricTestRunner.class)
public class AudioMergerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 20 video samples of 100 ms (2 s), a key frame every 5 (0, 0.5, 1, 1.5 s). */
    private String makeSource() throws Exception {
        // The arguments are mark 1, 2000 ms of video, no sound track and a key frame every 5
        // samples, so track 0 of the file is the video.
        return TestMp4.write(tmp.newFile("src.mp4"), 1, 2000, 0, 5).getAbsolutePath();
    }

    private static int index(Sample sample) {
        // TestMp4 writes the mark in byte 0 and the sample's index in byte 1.
        return sample.asByteBuffer().get(1);
    }

    @Test
    public void keepsTheRangesOfEachSegmentInOrderFromTheirKeyFrames() throws Exception {
        String src = makeSource();
        VideoEntity video = new VideoEntity(src, new MediaFormatInfo());
        // 0.5-0.9 s starts on key frame 5; 1.3-1.6 s snaps back to key frame 10 (1 s).
        List<VideoSegment> segments = Arrays.asList(
                new VideoSegment(video, 500000, 899999, false),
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

        List<Sample> samples = MovieCreator.build(out).getTracks().get(0).getSamples();
        // The first range keeps samples 5..8, four samples. The second snaps back to key frame 10
        // and runs to 1.5999 s, keeping samples 10..15, six samples.
        assertEquals(4 + 6, samples.size());
        assertEquals(5, index(samples.get(0)));
        assertEquals(8, index(samples.get(3)));
        assertEquals(10, index(samples.get(4)));
        assertEquals(15, index(samples.get(9)));
        // There is one update per segment, and the listener truncates done * 100 / total to whole
        // percent, ending at 100.
        assertEquals(Arrays.asList(57L, 100L), progress);
    }

    @Test
    public void joinsFilesAndLeavesNoOutputWhenAnInputIsNotAnMp4() throws Exception {
        String src = makeSource();
        String out = new File(tmp.getRoot(), "joined.mp4").getAbsolutePath();
        // Two copies of the 20-sample source give 40 samples.
        AudioMerger.merge(Arrays.asList(src, src), null, out, true, null);
        assertEquals(40, MovieCreator.build(out).getTracks().get(0).getSamples().size());

        File bad = tmp.newFile("bad.mp4");
        String out2 = new File(tmp.getRoot(), "bad-out.mp4").getAbsolutePath();
        // tmp.newFile creates an empty file, which cannot be parsed as an mp4.
        AudioMerger.merge(Arrays.asList(src, bad.getAbsolutePath()), null, out2, true, null);
        assertFalse(new File(out2).exists());
    }
}
