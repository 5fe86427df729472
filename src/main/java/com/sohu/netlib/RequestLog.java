/*
 * Collects one request's timed events for debug logging. add records a named marker with its
 * thread id and elapsed-realtime clock until finish is called. finish locks the list and prints
 * the total time followed by each step's delta.
 */
package com.sohu.netlib;

import android.os.SystemClock;

import com.sohu.netlib.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Request timing log: a debug line for slow requests, and, when RequestLogMarker.ENABLED, a
 * per-request list of timed markers dumped when the request finishes.
 */
public class RequestLog {

    public static final String TAG = "RequestLog";

    public static void debug(String format, Object... args) {
        Logger.debug(TAG, String.format(Locale.US, format, args));
    }

    /**
     * Collects named, timed events of one request; finish writes them with the elapsed time of
     * each step and the total.
     */
    public static class RequestLogMarker {
        /**
         * Fixed when the class loads, from Logger.isDebuggable.
         */
        public static final boolean ENABLED = Logger.isDebuggable();

        private final List<Marker> markers = new ArrayList<Marker>();
        private boolean finished = false;

        public synchronized void add(String name, long threadId) {
            // Markers added after finish are dropped, so the dump stays complete and is not
            // changed later.
            if (finished) {
                return;
            }
            markers.add(new Marker(name, threadId, SystemClock.elapsedRealtime()));
        }

        /**
         * Synchronized with add because markers may come from different threads, as the thread ids
         * show.
         */
        public synchronized void finish(String header) {
            finished = true;
            if (markers.isEmpty()) {
                return;
            }
            long first = markers.get(0).time;
            long previous = first;
            // For markers at 100, 130 and 180 ms, this prints "(80 ms)", then +0, +30 and +50.
            debug("(%-4d ms) %s", markers.get(markers.size() - 1).time - first, header);
            for (Marker marker : markers) {
                debug("(+%-4d) [%2d] %s", marker.time - previous, marker.thread, marker.name);
                previous = marker.time;
            }
        }

        private static class Marker {
            final String name;
            final long thread;
            final long time;

            Marker(String name, long thread, long time) {
                this.name = name;
                this.thread = thread;
                this.time = time;
            }
        }
    }
}
