package com.sohu.transcoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SohuMediaSoftTranscoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void compressGivesTheListenerTheOutputFile() throws Exception {
        File in = tmp.newFile("in.mp4");
        byte[] content = new byte[200 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(in.toPath(), content);
        final File out = new File(tmp.getRoot(), "qlycompress.mp4");
        final CountDownLatch done = new CountDownLatch(1);
        final double[] lastProgress = {0};
        final boolean[] existedAtCompletion = {false};

        SohuMediaSoftTranscoder transcoder = SohuMediaSoftTranscoder.getInstance();
        transcoder.setBitRate(2000);
        transcoder.setCrop(1280, 720);
        transcoder.transcodeVideo(in.getAbsolutePath(), out.getAbsolutePath(), new SohuMediaSoftTranscoder.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
                lastProgress[0] = progress;
            }

            @Override
            public void onTranscodeCompleted() {
                existedAtCompletion[0] = out.isFile();
                done.countDown();
            }

            @Override
            public void onTranscodeCanceled() {
            }

            @Override
            public void onTranscodeFailed() {
            }
        });

        assertTrue("no completion", done.await(10, TimeUnit.SECONDS));
        assertTrue(existedAtCompletion[0]);
        assertEquals(1.0, lastProgress[0], 1e-9);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
        assertFalse(new File(out.getAbsolutePath() + ".tmp").exists());
    }
}
