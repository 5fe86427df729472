// Robolectric shadow standing in for android.media.MediaExtractor (the platform's native extractor,
// which Robolectric doesn't have: its own shadow knows only tracks registered by hand). Plain: it
// reads the real mp4 at the path or descriptor with mp4parser (the movie box; samples are read as
// they are asked for) and hands out its tracks' formats and samples, in time order across the
// selected tracks. A file that is missing or not an mp4 fails to open with an IOException, as on a
// device. The metadata retriever stand-in reads files through tracks() and format() here.
package shadows.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.IBinder;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.InMemRandomAccessSourceImpl;
import org.mp4parser.muxer.Mp4TrackImpl;
import org.mp4parser.muxer.RandomAccessSource;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.support.Matrix;
import org.mp4parser.tools.ByteBufferByteChannel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(MediaExtractor.class)
public class ShadowMp4MediaExtractor {
    private RandomAccessSource file;
    private List<Track> tracks = Collections.emptyList();
    private long[][] times;   // per track: its samples' presentation times in µs
    private int[] next;       // per track: the index of its current sample
    private boolean[] selected;

    /** Reached by setDataSource(String), (String, Map) and (Context, Uri, Map) for a file Uri. */
    @Implementation
    protected void nativeSetDataSource(IBinder httpServiceBinder, String path, String[] keys, String[] values)
            throws IOException {
        // Only a local file path opens here, and the http binder, keys and values go unused: a
        // device's extractor also reads http and https sources, which RandomAccessFile rejects
        // with FileNotFoundException, an IOException to the caller.
        RandomAccessFile raf = new RandomAccessFile(path, "r");
        RandomAccessSource source = new FileRandomAccessSourceImpl(raf);
        try {
            open(tracks(source, raf.length()), source);
        } catch (IOException e) {
            raf.close();
            throw e;
        }
    }

    /** Reached by setDataSource(FileDescriptor) and (AssetFileDescriptor) too. */
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        // The descriptor stays its owner's, who may close it as soon as this returns: the range is copied.
        Range range = new Range(fd, offset, length);
        RandomAccessSource copy = new InMemRandomAccessSourceImpl(range.get(0, range.size));
        open(tracks(copy, range.size), copy);
    }

    private void open(List<Track> found, RandomAccessSource source) {
        release();
        file = source;
        tracks = found;
        times = new long[found.size()][];
        for (int i = 0; i < times.length; i++) {
            times[i] = timesUs(found.get(i));
        }
        next = new int[found.size()];
        selected = new boolean[found.size()];
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return format(track(index));
    }

    @Implementation
    protected void selectTrack(int index) {
        track(index);
        if (!selected[index]) {
            selected[index] = true;
            next[index] = 0;
        }
    }

    @Implementation
    protected void unselectTrack(int index) {
        track(index);
        selected[index] = false;
    }

    /** Moves every selected track to the key frame before, after or nearest timeUs (ties: before). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int t = 0; t < tracks.size(); t++) {
            if (!selected[t]) {
                continue;
            }
            int before = -1; // the last key frame at or before timeUs
            int after = -1;  // the first at or after it
            for (int i = 0; i < times[t].length; i++) {
                if (isSync(t, i)) {
                    if (times[t][i] <= timeUs) {
                        before = i;
                    }
                    if (times[t][i] >= timeUs && after < 0) {
                        after = i;
                    }
                }
            }
            int end = times[t].length;
            if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
                next[t] = after >= 0 ? after : end;
            } else if (before < 0 || after < 0) {
                next[t] = before >= 0 ? before : after >= 0 ? after : end;
            } else if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC) {
                next[t] = before;
            } else {
                next[t] = timeUs - times[t][before] <= times[t][after] - timeUs ? before : after;
            }
        }
    }

    @Implementation
    protected boolean advance() {
        int t = current();
        if (t < 0) {
            return false;
        }
        next[t]++;
        return true;
    }

    /** Writes the current sample at offset; the buffer's position is offset and its limit its end. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int t = current();
        if (t < 0) {
            return -1;
        }
        ByteBuffer sample = tracks.get(t).getSamples().get(next[t]).asByteBuffer().duplicate();
        int size = sample.remaining();
        if (offset < 0 || offset + size > buffer.capacity()) {
            throw new IllegalArgumentException("buffer too small for a sample of " + size + " bytes");
        }
        buffer.clear();
        buffer.position(offset);
        buffer.put(sample);
        buffer.limit(offset + size);
        buffer.position(offset);
        return size;
    }

    @Implementation
    protected long getSampleTime() {
        int t = current();
        return t < 0 ? -1 : times[t][next[t]];
    }

    @Implementation
    protected int getSampleFlags() {
        int t = current();
        return t < 0 ? -1 : isSync(t, next[t]) ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return current();
    }

    @Implementation
    protected void release() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
                // nothing more to free
            }
            file = null;
        }
        tracks = Collections.emptyList();
    }

    private Track track(int index) {
        if (index < 0 || index >= tracks.size()) {
            throw new IllegalArgumentException("no track " + index);
        }
        return tracks.get(index);
    }

    /** The selected track whose current sample comes first in time; -1 when all are at their end. */
    private int current() {
        int best = -1;
        for (int t = 0; t < tracks.size(); t++) {
            if (selected[t] && next[t] < times[t].length
                    && (best < 0 || times[t][next[t]] < times[best][next[best]])) {
                best = t;
            }
        }
        return best;
    }

    private boolean isSync(int t, int sample) {
        long[] sync = tracks.get(t).getSyncSamples(); // 1-based; null: every sample
        return sync == null || Arrays.binarySearch(sync, sample + 1) >= 0;
    }

    /** The tracks of the mp4 read through source, size bytes long. */
    static List<Track> tracks(RandomAccessSource source, long size) throws IOException {
        // Only the top-level moov box is parsed, so a track holds just the samples its tables
        // list; a device's extractor also reads the samples of movie fragments (moof), which this
        // skips.
        ByteBuffer moov = null;
        long position = 0;
        while (moov == null && position + 8 <= size) {
            ByteBuffer header = source.get(position, Math.min(16, size - position));
            long boxSize = header.getInt() & 0xffffffffL;
            byte[] type = new byte[4];
            header.get(type);
            int headerSize = 8;
            if (boxSize == 1 && header.remaining() >= 8) {
                boxSize = header.getLong();
                headerSize = 16;
            } else if (boxSize == 0) {
                boxSize = size - position;
            }
            if (boxSize < headerSize || boxSize > size - position) {
                break;
            }
            if ("moov".equals(IsoFile.bytesToFourCC(type))) {
                moov = source.get(position, boxSize);
            }
            position += boxSize;
        }
        if (moov == null) {
            throw new IOException("Failed to instantiate extractor.");
        }
        try {
            IsoFile iso = new IsoFile(new ByteBufferByteChannel(moov));
            List<Track> found = new ArrayList<>();
            for (TrackBox box : iso.getMovieBox().getBoxes(TrackBox.class)) {
                long id = box.getTrackHeaderBox().getTrackId();
                found.add(new Mp4TrackImpl(id, iso, source, "track" + id));
            }
            return found;
        } catch (RuntimeException e) {
            throw new IOException("Failed to instantiate extractor.", e);
        }
    }

    /** The track's format as the platform's mp4 extractor gives it (the keys the app reads). */
    static MediaFormat format(Track track) {
        SampleEntry entry = track.getSampleEntries().get(0);
        String type = entry.getType();
        String handler = track.getHandler();
        String mime;
        if ("avc1".equals(type) || "avc3".equals(type)) {
            mime = "video/avc";
        } else if ("hvc1".equals(type) || "hev1".equals(type)) {
            mime = "video/hevc";
        } else if ("mp4a".equals(type)) {
            mime = "audio/mp4a-latm";
        } else {
            mime = ("soun".equals(handler) ? "audio/" : "vide".equals(handler) ? "video/" : "application/") + type;
        }
        // The format carries no codec-specific data (csd-0, csd-1), which a device's extractor
        // adds for avc, hevc and aac tracks, so a MediaCodec configured from it gets no codec
        // setup from these keys.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        long durationUs = track.getDuration() * 1000000L / track.getTrackMetaData().getTimescale();
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        long largest = 0;
        for (Sample sample : track.getSamples()) {
            largest = Math.max(largest, sample.getSize());
        }
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (int) largest);
        if (entry instanceof VisualSampleEntry) {
            format.setInteger(MediaFormat.KEY_WIDTH, ((VisualSampleEntry) entry).getWidth());
            format.setInteger(MediaFormat.KEY_HEIGHT, ((VisualSampleEntry) entry).getHeight());
            if (durationUs > 0) {
                format.setInteger(MediaFormat.KEY_FRAME_RATE,
                        (int) Math.round(track.getSamples().size() * 1000000.0 / durationUs));
            }
            int rotation = rotation(track.getTrackMetaData().getMatrix());
            if (rotation != 0) {
                format.setInteger(MediaFormat.KEY_ROTATION, rotation);
            }
        } else if (entry instanceof AudioSampleEntry) {
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, (int) ((AudioSampleEntry) entry).getSampleRate());
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, ((AudioSampleEntry) entry).getChannelCount());
        }
        return format;
    }

    /** 0, 90, 180 or 270 from the track header's matrix (a and b, in 16.16 fixed point). */
    private static int rotation(Matrix matrix) {
        if (matrix == null) {
            return 0;
        }
        ByteBuffer content = ByteBuffer.allocate(36);
        matrix.getContent(content);
        long degrees = Math.round(Math.toDegrees(Math.atan2(content.getInt(4), content.getInt(0))));
        return (int) (degrees + 360) % 360;
    }

    /** Presentation times: decoding times plus the composition offsets (ctts), in µs. */
    private static long[] timesUs(Track track) {
        long[] durations = track.getSampleDurations();
        long[] offsets = new long[durations.length];
        int n = 0;
        if (track.getCompositionTimeEntries() != null) {
            for (CompositionTimeToSample.Entry entry : track.getCompositionTimeEntries()) {
                for (int k = 0; k < entry.getCount() && n < offsets.length; k++) {
                    offsets[n++] = entry.getOffset();
                }
            }
        }
        long[] times = new long[durations.length];
        long decode = 0;
        for (int i = 0; i < times.length; i++) {
            times[i] = (decode + offsets[i]) * 1000000L / track.getTrackMetaData().getTimescale();
            decode += durations[i];
        }
        return times;
    }

    /** [offset, offset + length) of a descriptor, read in place (never closed here: it is its owner's). */
    static final class Range implements RandomAccessSource {
        private final FileChannel channel;
        private final long offset;
        final long size;

        Range(FileDescriptor fd, long offset, long length) throws IOException {
            channel = new FileInputStream(fd).getChannel();
            this.offset = offset;
            size = Math.max(0, Math.min(length, channel.size() - offset));
        }

        @Override
        public ByteBuffer get(long position, long count) throws IOException {
            ByteBuffer bytes = ByteBuffer.allocate((int) count);
            while (bytes.hasRemaining() && channel.read(bytes, offset + position + bytes.position()) > 0) {
                // reads until count bytes or the end of the file
            }
            bytes.flip();
            return bytes;
        }

        @Override
        public void close() {
        }
    }
}
