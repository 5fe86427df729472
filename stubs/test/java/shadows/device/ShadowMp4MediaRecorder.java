// Robolectric shadow standing in for the device's MediaRecorder (camera and microphone encoding,
// which Robolectric's ShadowMediaRecorder only records the settings of). Plain: when a recording
// stops, it writes at the output it was given (setOutputFile path or FileDescriptor) an mp4 of the
// recorded time (start to stop on the run's clock, SystemClock, which a test moves with the main
// looper; in 100 ms samples, at least one) with a video of the size set (setVideoSize) and a sound
// track; the samples are marks, not pictures or sound.
package shadows.device;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.dralatec.recorder.encoder.TestMp4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

@Implements(MediaRecorder.class)
public class ShadowMp4MediaRecorder extends ShadowMediaRecorder {
    private long startMillis;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startMillis = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        boolean recording = getState() == STATE_RECORDING;
        super.stop();
        if (recording) {
            // Where a device's stop() throws RuntimeException if no valid data arrived, this
            // writes a file of placeholder samples, so 40 ms from start to stop still gives 100
            // ms.
            write((int) Math.max(100, SystemClock.uptimeMillis() - startMillis));
        }
    }

    private void write(int ms) {
        try {
            if (getOutputPath() != null) {
                try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                    TestMp4.write(out, 0, ms, ms, 1, getVideoWidth(), getVideoHeight());
                }
            } else if (getOutputFileDescriptor() != null) {
                // the descriptor is the caller's: it stays open
                TestMp4.write(new FileOutputStream(getOutputFileDescriptor()), 0, ms, ms, 1,
                        getVideoWidth(), getVideoHeight());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
