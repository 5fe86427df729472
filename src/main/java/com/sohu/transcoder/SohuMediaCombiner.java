/*
 * Runs mp4 joins on one process-wide instance. start checks that no worker is alive, clears the
 * cancel flag and launches a thread that runs combine; release only raises the flag that combine
 * polls. combine reads every input with MovieCreator, groups the tracks by handler in order of
 * first appearance, wraps each group in an AppendTrack, builds one movie with DefaultMp4Builder
 * and writes it to the output path. Every listener call except the busy refusal comes from the
 * worker thread.
 */
package com.sohu.transcoder;

import android.util.Log;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins mp4 files end to end, in the order given, without re-encoding: the tracks of each kind
 * (video, sound) are appended one after another. The work runs on its own thread; the listener
 * hears progress from 0 to 1, then success, failure or cancel.
 */
public class SohuMediaCombiner {

    private static final String TAG = "SohuMediaCombiner";

    /**
     * ERROR_INPUT covers a busy combiner, a missing argument and a missing input file; ERROR_IO
     * covers any IOException or RuntimeException thrown while reading, building or writing.
     */
    public static final int ERROR_INPUT = 1;
    public static final int ERROR_IO = 2;

    public interface CombineListener {
        void onCombineProgress(double progress);

        void onCombineSuccess();

        void onCombineCanceled();

        void onCombineFailed(int code, String message);
    }

    private static SohuMediaCombiner instance;

    /**
     * Volatile because it is set on the caller's thread and read on the worker. Each callback
     * reads it once into a local, so a listener cleared between the null check and the call cannot
     * cause a NullPointerException.
     */
    private volatile CombineListener listener;
    /**
     * Volatile so that a release made on another thread is seen by the worker at its next check.
     */
    private volatile boolean canceled;
    /**
     * Read and written only inside the synchronized start, which keeps two concurrent starts from
     * both passing the alive check.
     */
    private Thread worker;

    public static synchronized SohuMediaCombiner getInstance() {
        if (instance == null) {
            instance = new SohuMediaCombiner();
        }
        return instance;
    }

    public void setCombineListener(CombineListener listener) {
        this.listener = listener;
    }

    /**
     * Starts joining inputs into out. Returns at once; a start while a join runs is refused with
     * onCombineFailed.
     */
    public synchronized void start(final String[] inputs, final String out) {
        if (worker != null && worker.isAlive()) {
            // The refusal is reported on the caller's thread, before start returns.
            fail(ERROR_INPUT, "busy");
            return;
        }
        // Cleared here, so a release made while idle does not cancel the next join.
        canceled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                combine(inputs, out);
            }
        }, TAG);
        worker.start();
    }

    /** Stops a running join, which then ends with onCombineCanceled. */
    public void release() {
        canceled = true;
    }

    private void combine(String[] inputs, String out) {
        if (inputs == null || inputs.length == 0 || out == null) {
            fail(ERROR_INPUT, "no input");
            return;
        }
        // Steps: one for each input read, one for the write.
        final double steps = inputs.length + 1;
        // A LinkedHashMap, so each kind keeps the position in which the inputs first show it, and
        // the output tracks follow that order.
        Map<String, List<Track>> tracksByKind = new LinkedHashMap<>();
        try {
            for (int i = 0; i < inputs.length; i++) {
                if (inputs[i] == null || !new File(inputs[i]).isFile()) {
                    fail(ERROR_INPUT, "missing input " + inputs[i]);
                    return;
                }
                Movie movie = MovieCreator.build(inputs[i]);
                for (Track track : movie.getTracks()) {
                    List<Track> kind = tracksByKind.get(track.getHandler());
                    if (kind == null) {
                        kind = new ArrayList<>();
                        tracksByKind.put(track.getHandler(), kind);
                    }
                    kind.add(track);
                }
                // Cancel is checked once per input, after its tracks are read, so a release made
                // during a read takes effect only when that read ends.
                if (canceled) {
                    cancel();
                    return;
                }
                // With 3 inputs, steps is 4, so the reads report 0.25, 0.5 and 0.75, and 1.0 comes
                // only after the write.
                progress((i + 1) / steps);
            }
            Movie result = new Movie();
            for (List<Track> kind : tracksByKind.values()) {
                // Each kind becomes one track that plays its parts in input order; a kind found in
                // only some inputs is built from those inputs alone.
                result.addTrack(new AppendTrack(kind.toArray(new Track[kind.size()])));
            }
            Container container = new DefaultMp4Builder().build(result);
            File outFile = new File(out);
            FileOutputStream fos = new FileOutputStream(outFile);
            // The stream is closed even when writing throws, before the catch below deletes the
            // partial file.
            try {
                container.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
            // A release made during the build or the write is seen only here, and the finished
            // file is then deleted.
            if (canceled) {
                outFile.delete();
                cancel();
                return;
            }
            progress(1.0);
            CombineListener l = listener;
            if (l != null) {
                l.onCombineSuccess();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "combine failed", e);
            // Removes whatever part of the output was written; the message passed on may be null.
            new File(out).delete();
            fail(ERROR_IO, e.getMessage());
        }
    }

    private void progress(double value) {
        CombineListener l = listener;
        if (l != null) {
            l.onCombineProgress(value);
        }
    }

    private void cancel() {
        CombineListener l = listener;
        if (l != null) {
            l.onCombineCanceled();
        }
    }

    private void fail(int code, String message) {
        CombineListener l = listener;
        if (l != null) {
            l.onCombineFailed(code, message);
        }
    }
}
