/*
 * Runs HttpUrlEngine against a JDK HttpServer on a free loopback port, created fresh before each
 * test and stopped after it. /echo sends back the method, the X-Token header, the raw query, the
 * Content-Type and the body, joined by "|", so one string shows everything the engine sent.
 * /missing answers 404, and /slow-once sleeps 2.5 s on its first hit only. The tests cover POST
 * form encoding, a GET without a body, an HttpException holding the 404 response, and retrying a
 * timed-out request as RetryPolicy2 allows.
 */
package com.sohu.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The HttpURLConnection transport against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUrlEngineTest {

    private HttpServer server;
    private String base;
    /**
     * Counts requests to /slow-once; JUnit 4 makes a new test object for each test, so every test
     * starts at 0.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final HttpUrlEngine engine = new HttpUrlEngine(new HttpConfig());

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is then read back to build base; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A missing header or query gives null from getFirst and getRawQuery, which prints as
        // "null"; the GET test expects exactly that.
        server.createContext("/echo", ex -> answer(ex, 200, ex.getRequestMethod() + "|"
                + ex.getRequestHeaders().getFirst("X-Token") + "|" + ex.getRequestURI().getRawQuery() + "|"
                + ex.getRequestHeaders().getFirst("Content-Type") + "|" + read(ex.getRequestBody())));
        server.createContext("/missing", ex -> answer(ex, 404, "no such thing"));
        server.createContext("/slow-once", ex -> {
            // Only the first hit sleeps 2500 ms, longer than the 1000 ms and 500 ms the retry
            // tests pass to RetryPolicy2, so every later hit answers "late" at once.
            if (hits.incrementAndGet() == 1) {
                sleep(2500);
            }
            answer(ex, 200, "late");
        });
        // The server must be started before any test uses base.
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress,
        // such as a sleeping /slow-once handler.
        server.stop(0);
    }

    @Test
    public void postSendsQueryHeadersAndFormBody() throws Exception {
        // With the second argument 1 the request goes out as POST, as the echoed method shows; the
        // one-argument constructor gives GET.
        Request request = new Request(base + "/echo", 1);
        request.addQueryParam("q", 5);
        request.addHeader("X-Token", "abc");
        // Query params go into the URL and body params into the form body, where "a b" is encoded
        // as "a+b".
        request.addBodyParam("title", "a b");

        NetResponse response = engine.perform(request);

        assertEquals(200, response.statusCode);
        assertEquals("POST|abc|q=5|application/x-www-form-urlencoded; charset=UTF-8|title=a+b",
                new String(response.data, StandardCharsets.UTF_8));
    }

    @Test
    public void getSendsNoBody() throws Exception {
        Request request = new Request(base + "/echo");
        // On a GET the body param is dropped: the server sees no body and no Content-Type.
        request.addBodyParam("ignored", "1");

        NetResponse response = engine.perform(request);

        assertEquals("GET|null|null|null|", new String(response.data, StandardCharsets.UTF_8));
    }

    @Test
    public void nonSuccessStatusThrowsHttpExceptionHoldingTheResponse() {
        try {
            // Any NetworkException other than HttpException fails the test and shows its text.
            engine.perform(new Request(base + "/missing"));
            fail("404 must throw");
        } catch (HttpException e) {
            // The exception carries the error response, with the status and the server's body, not
            // just a message.
            assertNotNull(e.response);
            assertEquals(404, e.response.statusCode);
            assertEquals("no such thing", new String(e.response.data, StandardCharsets.UTF_8));
        } catch (NetworkException e) {
            fail("expected HttpException, got " + e);
        }
    }

    @Test
    public void timeoutIsRetriedWhileTheRetryPolicyAllows() throws Exception {
        Request request = new Request(base + "/slow-once");
        // With (1000, 1, 1f) the first attempt, which the server holds for 2500 ms, is expected to
        // time out and one retry to succeed; a hit count of 2 shows exactly one retry was made.
        request.setRetryPolicy(new RetryPolicy2(1000, 1, 1f));

        NetResponse response = engine.perform(request);

        assertEquals("late", new String(response.data, StandardCharsets.UTF_8));
        assertEquals(2, hits.get());
    }

    @Test
    public void timeoutWithNoRetryLeftFails() {
        Request request = new Request(base + "/slow-once");
        // With (500, 0, 1f) no retry is left, so the single attempt's timeout must make perform
        // throw; the hit count of 1 shows no second request went out.
        request.setRetryPolicy(new RetryPolicy2(500, 0, 1f));
        try {
            engine.perform(request);
            fail("timeout must throw");
        } catch (NetworkException e) {
            assertEquals(1, hits.get());
        }
    }

    /**
     * Sends the exact byte length so the client gets a fixed-length body; closing the stream ends
     * the exchange.
     */
    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * Drains the whole request body into a UTF-8 string; an empty body gives "".
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching InterruptedException clears, so the
            // interrupt is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
