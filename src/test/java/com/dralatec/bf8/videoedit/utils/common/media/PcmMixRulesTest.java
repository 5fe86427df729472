/*
 * Checks AudioUtil's mix and its byte/time conversions, then SoundDataWrapper reading a recorded
 * PCM file into a chunk of the video's sound. pcm() builds 16-bit little-endian samples, the
 * layout every buffer here is compared in. The voice test also passes the voice through
 * VideoSegment trimming to show that the file position still follows play time.
 */
package com.dralatec.bf8.videoedit.utils.common.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dralatec.bf8.videoedit.data.entities.MediaFormatInfo;
import com.dralatec.bf8.videoedit.data.entities.SoundData;
import com.dralatec.bf8.videoedit.data.entities.VideoSegment;
import com.dralatec.bf8.videoedit.utils.audio.AudioUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;

/** Mixing recorded PCM into the video's sound, and the byte/time arithmetic it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PcmMixRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] pcm(int... samples) {
        // Each sample takes two bytes, low byte first.
        ByteBuffer buffer = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int sample : samples) {
            buffer.putShort((short) sample);
        }
        return buffer.array();
    }

    /** 8000 Hz mono: sample n holds 10 n, so 1 ms is 16 bytes and sample 8 sits at 1 ms. */
    private String countingPcm() throws Exception {
        int[] samples = new int[100];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = 10 * i;
        }
        File file = tmp.newFile("voice.pcm");
        FileOutputStream out = new FileOutputStream(file);
        out.write(pcm(samples));
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void mixWeighsBothSignalsOverTheShorterLengthAndKeepsTheRest() {
        byte[] video = pcm(1000, -2000, 300);
        // Over the 4 voice bytes, each video sample becomes 0.75 video + 0.25 voice: 750 - 50 =
        // 700 and -1500 + 100 = -1400. The third sample has no voice under it, so it keeps 300.
        AudioUtil.mix(video, video.length, pcm(-200, 400), 4, 0.75f);
        assertArrayEquals(pcm(700, -1400, 300), video);
    }

    @Test
    public void timeAndBytesConvertAtTwoBytesPerSampleOnWholeSamples() {
        // 3400 µs of mono audio at 44100 Hz is 299.88 bytes, and the expected 300 is a whole
        // number of 2-byte samples.
        assertEquals(300, AudioUtil.timeToBytes(3400, 44100, 1));
        // One second of stereo is 44100 samples × 2 channels × 2 bytes = 176400 bytes.
        assertEquals(176400, AudioUtil.timeToBytes(1000000, 44100, 2));
        assertEquals(1000000, AudioUtil.bytesToTime(176400, 44100, 2));
    }

    @Test
    public void voiceIsReadAtTheTimeSinceItStartsAndStillAfterItsSegmentIsTrimmed() throws Exception {
        String path = countingPcm();
        SoundData voice = new SoundData(1000, 9000, 0, 8000, 1, path);
        SoundDataWrapper mixer = new SoundDataWrapper();
        mixer.setVoiceSounds(Collections.singletonList(voice));
        byte[] chunk = pcm(100, 100);
        // Play time 3000 is 2000 µs after the voice starts at 1000. At 16 bytes per ms that reads
        // voice values 160 and 170.
        mixer.fillSamples(3000, 1, chunk, chunk.length); // 2 ms in: samples 16, 17
        // 130 and 135 are the averages of the chunk's 100 with 160 and 170.
        assertArrayEquals(pcm(130, 135), chunk);

        // Trimming the segment to start at 2 ms moves the voice's start; its file offset follows.
        VideoSegment segment = new VideoSegment(new VideoEntity("/v.mp4", new MediaFormatInfo()), 0, 9999, false);
        segment.addSounds(Arrays.asList(voice));
        // 0.2 of the 10000-long segment moves the voice's start forward by 2000.
        SoundData trimmed = segment.getSoundsInRange(0.2, 1).get(0);
        mixer.setVoiceSounds(Collections.singletonList(trimmed));
        byte[] again = pcm(100, 100);
        mixer.fillSamples(3000, 1, again, again.length);
        // The trimmed copy reads the same file samples at the same play time, so the result
        // matches the untrimmed voice.
        assertArrayEquals(pcm(130, 135), again);
        mixer.release();
    }
}
