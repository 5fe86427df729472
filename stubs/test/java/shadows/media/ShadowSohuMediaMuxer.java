// Robolectric shadow standing in for the native methods of SohuMediaMuxer (the player SDK's native
// library, which can't be had here). Plain: it keeps the YUV frames and PCM chunks it is given as
// raw samples and, on stop, writes them into an mp4 at the save path with mp4parser, then reports
// through SohuMediaMuxer.OnMuxCallBack with the video duration in ms.
package shadows.media;

import com.sohu.transcoder.SohuMediaMuxer;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(SohuMediaMuxer.class)
public class ShadowSohuMediaMuxer {
    /** What AudioCapture records: 48 kHz, stereo, 16 bit. */
    private static final int PCM_RATE = 48000;
    private static final int PCM_FRAME_BYTES = 4;
    private static final int DEFAULT_FRAME_MS = 33;

    private static String savePath;
    private static int width;
    private static int height;
    private static final List<byte[]> frames = new ArrayList<>();
    private static final List<Integer> frameTimes = new ArrayList<>();
    private static final List<byte[]> pcm = new ArrayList<>();

    @Implementation
    protected static synchronized void native_startMux(String inPath, int w, int h, String outPath,
            int deliverid, float startTime, float duration, float speed) {
        // This stub writes the mp4 to inPath; outPath, deliverid, startTime, duration and speed
        // are ignored.
        savePath = inPath;
        width = w;
        height = h;
        frames.clear();
        frameTimes.clear();
        pcm.clear();
    }

    /**
     * The frame rate, bit rate and mirror settings are ignored in this stub; track timing comes
     * only from the timestamps given to native_onYUVFrame.
     */
    @Implementation
    protected static void native_setMuxFR(int rate) {
    }

    @Implementation
    protected static void native_setMuxBR(int rate) {
    }

    @Implementation
    protected static void native_setMuxMirror(int mirror) {
    }

    /**
     * Rotation is ignored in this stub, and each frame is stored unencoded as a sample.
     */
    @Implementation
    protected static synchronized void native_onYUVFrame(ByteBuffer data, int length, int timestamp, int rotation) {
        frames.add(copy(data, length));
        frameTimes.add(timestamp);
    }

    @Implementation
    protected static synchronized void native_onPCMFrame(ByteBuffer data, int length) {
        pcm.add(copy(data, length));
    }

    @Implementation
    protected static void native_stopMux() {
        int durationMs;
        boolean ok;
        synchronized (ShadowSohuMediaMuxer.class) {
            long[] durations = new long[frames.size()];
            durationMs = 0;
            for (int i = 0; i < durations.length; i++) {
                durations[i] = i + 1 < durations.length
                        ? Math.max(1, frameTimes.get(i + 1) - frameTimes.get(i))
                        : (i > 0 ? durations[i - 1] : DEFAULT_FRAME_MS);
                durationMs += durations[i];
            }
            ok = savePath != null && !frames.isEmpty() && write(durations);
            savePath = null;
        }
        ReflectionHelpers.callStaticMethod(SohuMediaMuxer.class, "OnMuxCallBack",
                ClassParameter.from(boolean.class, ok), ClassParameter.from(int.class, ok ? durationMs : 0));
    }

    /**
     * Cutting always reports failure in this stub, and no file is written.
     */
    @Implementation
    protected static void native_cutVideo(String inPath, String outPath, int startS, int endS) {
        ReflectionHelpers.callStaticMethod(SohuMediaMuxer.class, "OnCutCallBack",
                ClassParameter.from(boolean.class, false));
    }

    private static boolean write(long[] frameDurations) {
        VisualSampleEntry video = new VisualSampleEntry("avc1");
        video.setWidth(width);
        video.setHeight(height);
        Movie movie = new Movie();
        movie.addTrack(new RawTrack("vide", video, frames, frameDurations, 1000, width, height));
        if (!pcm.isEmpty()) {
            AudioSampleEntry audio = new AudioSampleEntry("sowt");
            audio.setChannelCount(2);
            audio.setSampleSize(16);
            audio.setSampleRate(PCM_RATE);
            long[] pcmDurations = new long[pcm.size()];
            for (int i = 0; i < pcmDurations.length; i++) {
                pcmDurations[i] = pcm.get(i).length / PCM_FRAME_BYTES;
            }
            movie.addTrack(new RawTrack("soun", audio, pcm, pcmDurations, PCM_RATE, 0, 0));
        }
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            Container container = new DefaultMp4Builder().build(movie);
            container.writeContainer(out.getChannel());
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static byte[] copy(ByteBuffer data, int length) {
        byte[] bytes = new byte[length];
        ByteBuffer view = data.duplicate();
        view.rewind();
        view.get(bytes, 0, Math.min(length, view.remaining()));
        return bytes;
    }

    private static final class RawTrack extends AbstractTrack {
        private final String handler;
        private final SampleEntry entry;
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;
        private final TrackMetaData meta = new TrackMetaData();

        RawTrack(String handler, SampleEntry entry, List<byte[]> data, long[] durations, long timescale,
                int w, int h) {
            super(handler);
            this.handler = handler;
            this.entry = entry;
            this.durations = durations;
            for (byte[] d : data) {
                samples.add(new SampleImpl(ByteBuffer.wrap(d), entry));
            }
            meta.setTimescale(timescale);
            meta.setWidth(w);
            meta.setHeight(h);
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

        @Override
        public void close() {
        }
    }
}
