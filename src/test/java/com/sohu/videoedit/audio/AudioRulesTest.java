/*
 * Tests the PCM helpers by comparing raw bytes: resampling through a full EncodeSession run into
 * memory, channel conversion, and duration-to-byte arithmetic. It also probes a generated MP4
 * under Robolectric. The le helper builds both inputs and expected buffers, so each assertion
 * checks exact sample bytes.
 */
package com.sohu.videoedit.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralatec.recorder.encoder.TestMp4;
import com.sohu.videoedit.data.entities.EditParams;
import com.sohu.videoedit.data.entities.VideoSegment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** PCM rules the recorder and the audio export rest on, and probing of recorded clips. */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    /**
     * Each test gets a fresh folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Packs each value as a 16-bit little-endian sample, low byte first; for example, -150 becomes
     * 0x6A, 0xFF.
     */
    private static byte[] le(int... samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    /**
     * The anonymous listener can only capture effectively final locals, so the latest progress
     * value goes into a one-element array; the run must report exactly 1 at its end.
     */
    private static byte[] resample(byte[] pcm, int src, int dst, int channels) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final float[] last = {0};
        new EncodeSession(new ByteArrayInputStream(pcm), out, src, dst, 2, 2, channels, pcm.length,
                0.0, 0, true, new EncodeSession.ProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        last[0] = progress;
                    }
                });
        assertEquals(1f, last[0], 0f);
        return out.toByteArray();
    }

    /** One loop for both directions: up, it interpolates; down, it keeps whole stereo frames. */
    @Test
    public void resamplingInterpolatesAndKeepsStereoFramesTogether() throws Exception {
        // Doubling the rate turns 0, 100, -400 into 0, 50, 100, -150, -400: midpoints are
        // inserted, and the last sample has no successor.
        assertArrayEquals(le(0, 50, 100, -150, -400), resample(le(0, 100, -400), 8000, 16000, 1));
        // Halving the rate keeps the frames (1,-1) and (3,-3) whole instead of mixing left and
        // right.
        assertArrayEquals(le(1, -1, 3, -3), resample(le(1, -1, 2, -2, 3, -3, 4, -4), 48000, 24000, 2));
    }

    @Test
    public void channelsConvertToMonoOrStereo() {
        byte[] mono = new byte[4];
        // The last argument matches the input's byte length in each call; (1000+3000)/2 gives
        // 2000, and two -32768 samples average without overflow.
        AudioEncoder.convertChannels(2, 1, le(1000, 3000, -32768, -32768), mono, 8);
        assertArrayEquals(le(2000, -32768), mono);
        byte[] stereo = new byte[8];
        AudioEncoder.convertChannels(1, 2, le(7, -9), stereo, 4);
        assertArrayEquals(le(7, 7, -9, -9), stereo);
        // six channels (front left and right first): the front pair, averaged or kept
        byte[] sixChannels = le(1000, 3000, 5, 6, 7, 8, -2000, -4000, 5, 6, 7, 8);
        AudioEncoder.convertChannels(6, 1, sixChannels, mono, 24);
        // Only the first two channels count: (1000+3000)/2=2000 and (-2000-4000)/2=-3000.
        assertArrayEquals(le(2000, -3000), mono);
        AudioEncoder.convertChannels(6, 2, sixChannels, stereo, 24);
        assertArrayEquals(le(1000, 3000, -2000, -4000), stereo);
    }

    @Test
    public void durationToBytesStaysOnWholeSamples() {
        // One second maps to 176400 = 44100 × 4 bytes; 100 µs gives 17.64, which lands on 18, a
        // whole 2-byte sample.
        assertEquals(18, AudioUtils.durationToBytes(100, 44100, 2));
        assertEquals(176400, AudioUtils.durationToBytes(1000000, 44100, 2));
        assertEquals(1000000, AudioUtils.bytesToDuration(176400, 44100, 2));
    }

    @Test
    public void loadSegmentReadsVideoAndAudioDurations() throws Exception {
        File clip = TestMp4.write(tmp.newFile("rec.mp4"), 1, 1500, 1200);
        // The numbers 1500 and 1200 given to the generated clip come back as 1500000 and 1200000
        // microseconds.
        VideoSegment segment = VideoMerger.loadSegment(clip.getAbsolutePath());
        EditParams params = segment.getEntity().getEditParams();
        assertEquals(1500000, params.getOffsetUs());
        assertEquals(1200000, params.getTimestampUs());
        assertEquals(1500000, segment.getDuration());
        assertEquals(64, params.getWidth());
        // A zero-length file yields null rather than an exception.
        assertNull(VideoMerger.loadSegment(tmp.newFile("empty.mp4").getAbsolutePath()));
    }
}
