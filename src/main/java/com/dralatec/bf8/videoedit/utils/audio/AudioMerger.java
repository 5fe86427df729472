/*
 * Uses mp4parser to read whole files into Movie objects, cut tracks into ClippedTrack sample
 * ranges, join pieces with AppendTrack and write the result with DefaultMp4Builder. The segment
 * merge first moves each segment's start back to a key frame, then takes the same time range from
 * every track so the tracks stay aligned. The list merge groups the tracks of all inputs by
 * handler type and appends each group, optionally swapping in the sound tracks of another file.
 * Errors are logged and the output deleted, and the listener's end callback runs whether or not
 * the work succeeded.
 */
package com.dralatec.bf8.videoedit.utils.audio;

import android.util.Log;

import com.dralatec.bf8.videoedit.data.entities.VideoSegment;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.support.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cuts and joins mp4 files without encoding them again: samples are copied as they are, so a cut
 * starts on the key frame at or before the asked time. Every call runs on the caller's thread and
 * returns once the output file is written; on failure no output file is left.
 */
public class AudioMerger {

    private static final String TAG = "AudioMerger";

    public interface CropListener {
        void onCropStart();

        void onCropComplete();

        void onCropProgressUpdate(long progress, long duration);
    }

    public interface MergeListener {
        void onMergeStart();

        /** progress is the length in µs of the inputs joined so far. */
        void onMergeProgress(long progress);

        void onMergeEnd();
    }

    /**
     * Writes to out the parts of src that the segments keep (start and end times in µs), one after
     * the other in list order.
     */
    public static void merge(String src, String out, List<VideoSegment> segments, CropListener listener) {
        if (listener != null) {
            listener.onCropStart();
        }
        long total = 0;
        for (VideoSegment segment : segments) {
            // Progress counts segment durations, so done reaches total after the last segment even
            // though the cut pieces may run slightly longer.
            total += segment.getDuration();
        }
        try {
            Movie movie = MovieCreator.build(src);
            List<Track> tracks = movie.getTracks();
            // One list of clipped pieces per source track, in the same order as tracks, so the
            // pieces of track i are later joined into one output track.
            List<List<Track>> clips = new ArrayList<>();
            for (int i = 0; i < tracks.size(); i++) {
                clips.add(new ArrayList<Track>());
            }
            long done = 0;
            for (VideoSegment segment : segments) {
                // Start times are in µs and converted to seconds. Moving the start back to a key
                // frame means the cut may begin earlier than asked, never later: a start of 2.5 s
                // with key frames at 0, 2 and 4 s becomes 2.0 s.
                double start = keyFrameTime(tracks, segment.getStartTime() / 1e6);
                double end = (segment.getEndTime() + 1) / 1e6;
                for (int i = 0; i < tracks.size(); i++) {
                    Track track = tracks.get(i);
                    // from and to are sample indices; ClippedTrack keeps the samples from index
                    // from up to, but not including, to.
                    long from = sampleAt(track, start);
                    long to = sampleAt(track, end);
                    // A segment that covers no sample of a track, such as one past the end of a
                    // shorter sound track, adds nothing to that track.
                    if (to > from) {
                        clips.get(i).add(new ClippedTrack(track, from, to));
                    }
                }
                done += segment.getDuration();
                if (listener != null) {
                    listener.onCropProgressUpdate(done, total);
                }
            }
            Movie result = new Movie();
            // The source's matrix is copied so the output keeps its rotation.
            result.setMatrix(movie.getMatrix());
            for (List<Track> parts : clips) {
                // A track that got no samples from any segment is left out of the output.
                if (!parts.isEmpty()) {
                    result.addTrack(join(parts));
                }
            }
            write(result, out);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "merge: cannot cut " + src, e);
            new File(out).delete();
        }
        if (listener != null) {
            // Called after a failure too; only whether the output file exists tells the two cases
            // apart.
            listener.onCropComplete();
        }
    }

    /**
     * Joins the files in order into out. audioPath, when given, is a file whose sound tracks
     * replace those of the inputs; withAudio false drops the sound tracks.
     */
    public static void merge(List<String> inputs, String audioPath, String out, boolean withAudio, MergeListener listener) {
        if (listener != null) {
            listener.onMergeStart();
        }
        try {
            // A LinkedHashMap keeps the groups in the order their handler was first seen, so the
            // output's track order follows the first input.
            Map<String, List<Track>> byHandler = new LinkedHashMap<>();
            Matrix matrix = null;
            long done = 0;
            for (String input : inputs) {
                Movie movie = MovieCreator.build(input);
                // Only the first input's matrix is used for the whole output.
                if (matrix == null) {
                    matrix = movie.getMatrix();
                }
                long longest = 0;
                for (Track track : movie.getTracks()) {
                    // Track durations are in timescale units, so multiplying by 1,000,000 and
                    // dividing by the timescale gives µs; 441000 at timescale 44100 is 10,000,000
                    // µs. The longest track stands for the input's length.
                    longest = Math.max(longest, track.getDuration() * 1000000L / track.getTrackMetaData().getTimescale());
                    // Input sound is dropped both when sound is not wanted and when an outside
                    // audio file replaces it.
                    if (isSound(track) && (!withAudio || audioPath != null)) {
                        continue;
                    }
                    if (!byHandler.containsKey(track.getHandler())) {
                        byHandler.put(track.getHandler(), new ArrayList<Track>());
                    }
                    byHandler.get(track.getHandler()).add(track);
                }
                done += longest;
                if (listener != null) {
                    listener.onMergeProgress(done);
                }
            }
            if (audioPath != null && withAudio) {
                for (Track track : MovieCreator.build(audioPath).getTracks()) {
                    if (isSound(track)) {
                        // Each replacement sound track is keyed by its handler plus its track id,
                        // so it gets its own entry and is added alone rather than appended to
                        // another track.
                        byHandler.put(track.getHandler() + track.getTrackMetaData().getTrackId(), Arrays.asList(track));
                    }
                }
            }
            Movie result = new Movie();
            if (matrix != null) {
                result.setMatrix(matrix);
            }
            for (List<Track> parts : byHandler.values()) {
                // Each group of same-handler tracks becomes one output track, with its inputs
                // played back to back.
                result.addTrack(join(parts));
            }
            write(result, out);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "merge: cannot join " + inputs, e);
            new File(out).delete();
        }
        if (listener != null) {
            listener.onMergeEnd();
        }
    }

    /** The rotation in degrees the file asks players to apply, as text ("0" when not known). */
    public static String getRotation(String path) {
        try {
            Movie movie = MovieCreator.build(path);
            for (Track track : movie.getTracks()) {
                // Video is marked by the MP4 handler type "vide"; that track's own matrix takes
                // priority over the movie matrix.
                if ("vide".equals(track.getHandler())) {
                    return String.valueOf(degrees(track.getTrackMetaData().getMatrix()));
                }
            }
            // Without a video track, the movie-level matrix is used.
            return String.valueOf(degrees(movie.getMatrix()));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getRotation: " + path, e);
            return "0";
        }
    }

    /** The average bit rate of the file in bits per second, as text ("" when not known). */
    public static String getBitrate(String path) {
        try {
            long longestUs = 0;
            for (Track track : MovieCreator.build(path).getTracks()) {
                longestUs = Math.max(longestUs, track.getDuration() * 1000000L / track.getTrackMetaData().getTimescale());
            }
            if (longestUs == 0) {
                return "";
            }
            // File size in bytes times 8, divided by the length in seconds. For example, a
            // 10,000,000-byte file lasting 20,000,000 µs gives 80,000,000 * 1,000,000 / 20,000,000
            // = 4,000,000 bits per second, counting headers as well as samples.
            return String.valueOf(new File(path).length() * 8L * 1000000L / longestUs);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getBitrate: " + path, e);
            return "";
        }
    }

    private static boolean isSound(Track track) {
        return "soun".equals(track.getHandler());
    }

    private static Track join(List<Track> parts) throws IOException {
        // A single track is used as it is; several are wrapped so their samples follow one
        // another.
        return parts.size() == 1 ? parts.get(0) : new AppendTrack(parts.toArray(new Track[parts.size()]));
    }

    private static void write(Movie movie, String out) throws IOException {
        Container container = new DefaultMp4Builder().build(movie);
        // The stream is closed in finally even when writing fails, and the exception still reaches
        // the caller's catch.
        FileOutputStream fos = new FileOutputStream(out);
        try {
            container.writeContainer(fos.getChannel());
        } finally {
            fos.close();
        }
    }

    /** The time in seconds of the last key frame at or before seconds, over the tracks that have key frames. */
    private static double keyFrameTime(List<Track> tracks, double seconds) {
        // Each track can only lower the result, so it is the earliest of the tracks' last key
        // frames at or before seconds. No track's cut therefore begins after its own key frame.
        double result = seconds;
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            // No sync table means every sample is a key frame.
            boolean allSync = sync == null;
            if (!allSync && sync.length == 0) {
                continue;
            }
            long[] durations = track.getSampleDurations();
            double scale = track.getTrackMetaData().getTimescale();
            double time = 0;
            double best = 0;
            int next = 0;
            // The check runs before the sample's duration is added, so a sample starting exactly
            // at seconds still counts, and the scan stops once the running start time passes
            // seconds.
            for (int i = 0; i < durations.length && time <= seconds; i++) {
                // Sync entries are 1-based sample numbers in ascending order, hence i + 1 and a
                // single pointer, next, that only moves forward.
                if (allSync || (next < sync.length && sync[next] == i + 1)) {
                    best = time;
                    next++;
                }
                time += durations[i] / scale;
            }
            result = Math.min(result, best);
        }
        return result;
    }

    /** The index of the first sample starting at or after seconds. */
    private static long sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double scale = track.getTrackMetaData().getTimescale();
        double time = 0;
        for (int i = 0; i < durations.length; i++) {
            // A tolerance of one µs keeps a sample whose start differs from seconds only by
            // floating-point rounding from being skipped.
            if (time >= seconds - 1e-6) {
                return i;
            }
            time += durations[i] / scale;
        }
        // A time past the last sample gives the sample count, which as an exclusive end index
        // keeps everything through the last sample.
        return durations.length;
    }

    private static int degrees(Matrix matrix) {
        // Only the three exact rotation matrices are recognised; any other matrix, such as a
        // mirrored or scaled one, reads as 0.
        if (Matrix.ROTATE_90.equals(matrix)) {
            return 90;
        } else if (Matrix.ROTATE_180.equals(matrix)) {
            return 180;
        } else if (Matrix.ROTATE_270.equals(matrix)) {
            return 270;
        }
        return 0;
    }
}
