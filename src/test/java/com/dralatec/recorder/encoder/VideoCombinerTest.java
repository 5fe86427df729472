package com.dralatec.recorder.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCombinerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits for the 2812 message that ends the combine (arg2 2212 or 2213). */
    private static Message awaitResult(List<Message> messages) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.arg2 == 2212 || m.arg2 == 2213) {
                    return m;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void recordedSegmentsAreJoinedInOrder() throws Exception {
        File a = TestMp4.write(tmp.newFile("a.mp4"), 1, 1000, 1000);
        File b = TestMp4.write(tmp.newFile("b.mp4"), 2, 500, 500);
        File out = new File(tmp.getRoot(), "qlyout.mp4");
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        List<VirtualVideoSegment> segments = Arrays.asList(
                new VirtualVideoSegment(0, 1000000, a.getAbsolutePath(), false, 1f),
                new VirtualVideoSegment(0, 500000, b.getAbsolutePath(), false, 1f));

        VideoCombiner combiner = new VideoCombiner(out.getAbsolutePath(), segments, handler);
        combiner.combine();
        Message result = awaitResult(messages);

        assertNotNull("no result message", result);
        assertEquals(2812, result.what);
        assertEquals(2212, result.arg2);
        assertEquals(out.getAbsolutePath(), result.obj);
        Movie movie = MovieCreator.build(out.getAbsolutePath());
        for (Track track : movie.getTracks()) {
            assertEquals(15, track.getSamples().size());
            assertEquals(1, track.getSamples().get(9).asByteBuffer().get(0));
            assertEquals(2, track.getSamples().get(10).asByteBuffer().get(0));
        }
        assertEquals(2, movie.getTracks().size());
        combiner.release();
    }
}
