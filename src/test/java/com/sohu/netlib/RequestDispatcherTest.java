/*
 * Tests RequestDispatcher with a single worker slot against a loopback server that answers "hello"
 * on every path. Each test marks slot 0 as taken through the package-visible cancelFlags, then
 * calls onWorkerFinished(0) as a worker that ended idle would. It then checks that a request
 * enqueued after the call, or one already waiting, still reaches its listener. While polling,
 * waitFor idles the Robolectric main looper, so callbacks posted there get run.
 */
package com.sohu.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Worker slots of the dispatcher: a worker that ended idle must not leave its slot taken, or no
 * request runs again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestDispatcherTest {

    private HttpServer server;
    private String url;
    /**
     * With one slot, a flag left set at index 0 blocks every later request, which is what these
     * tests would catch.
     */
    private final RequestDispatcher dispatcher = new RequestDispatcher(1);

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", ex -> {
            byte[] bytes = "hello".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aRequestAfterTheWorkerEndedIdleStartsANewWorker() {
        dispatcher.cancelFlags[0].set(true); // the only slot was taken by a worker ...
        dispatcher.onWorkerFinished(0);      // ... that has now ended idle
        // Finishing must clear the slot's flag; run() then shows that a new worker is started for
        // the next request.
        assertFalse(dispatcher.cancelFlags[0].get());

        assertEquals("hello", run());
    }

    @Test
    public void aRequestQueuedWhileTheLastWorkerExitsStillRuns() {
        dispatcher.cancelFlags[0].set(true); // worker still holds its slot, so enqueue starts none
        Listener listener = new Listener();
        // Because the slot is marked taken, this request has to wait in the queue.
        dispatcher.enqueue(new Request(url), listener, new StringResponseParser(), null, false);

        // Freeing the slot must also start work on the waiting request; otherwise listener.data
        // stays null and waitFor fails after 10 s.
        dispatcher.onWorkerFinished(0);

        waitFor(() -> listener.data != null);
        assertEquals("hello", listener.data);
    }

    /**
     * Enqueues one GET and waits up to 10 s for its result, which is either the body or an "error"
     * text.
     */
    private String run() {
        Listener listener = new Listener();
        dispatcher.enqueue(new Request(url), listener, new StringResponseParser(), null, false);
        waitFor(() -> listener.data != null);
        return listener.data;
    }

    /**
     * Polls every 10 ms for at most 10 s, idling the main looper each turn; an interrupt ends the
     * wait early and leaves the result to the final assertion.
     */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static class Listener extends AbstractResponseListener {
        /**
         * It is written on whichever thread delivers the callback and read by the polling test
         * thread, hence volatile.
         */
        volatile String data;

        @Override
        public void onSuccess(Object data, boolean formCached, NetResponse response) {
            this.data = (String) data;
        }

        @Override
        public void onError(ErrorCode code, NetResponse response) {
            // An error also sets data, so a failure ends the wait at once and shows its code in
            // the assertEquals message instead of a time-out.
            data = "error " + code;
        }
    }
}
