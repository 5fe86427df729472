/*
 * Checks RequestManager's failure paths and its sync call against a loopback server. /ok answers
 * 200 with a JSON body, /busy answers 503 with JSON, and /html answers 200 with a body that is not
 * JSON. Async calls report to a Result, which records the data or error type and the
 * NetworkResponse, then sets done. send() polls for done for up to 10 s, idling the main looper so
 * callbacks posted there run. The sync call returns a SyncRequestResult directly.
 */
package com.sohu.uploadsdk.netlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sohu.uploadsdk.model.UploadContentData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The upload SDK's request names, joined to com.sohu.netlib, on their failure paths and the sync
 * request; the async success path is SUUploadTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {

    private HttpServer server;
    private String base;
    private final RequestManager manager = new RequestManager();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/ok", ex -> answer(ex, 200, "{\"code\":100,\"partNo\":\"1,\"}"));
        // The body is valid JSON, so only the 503 status can make this a failure.
        server.createContext("/busy", ex -> answer(ex, 503, "{\"code\":100}"));
        // The status is 200, so only the body that is not JSON can make this a failure.
        server.createContext("/html", ex -> answer(ex, 200, "<html>"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void nonSuccessStatusIsAFailureCarryingTheStatus() {
        Result result = send(base + "/busy");
        assertEquals(ErrorType.ERROR_DEFAULT_NET_FAILED, result.error);
        // The failure still carries the response, so a caller can read the 503.
        assertEquals(503, result.response.statusCode);
    }

    @Test
    public void bodyThatIsNotJsonIsAFailure() {
        assertEquals(ErrorType.ERROR_DEFAULT_NET_FAILED, send(base + "/html").error);
    }

    @Test
    public void urlThatIsNotHttpFailsAtOnce() {
        Result result = new Result();
        // Result is checked right after the call with no waiting, so this failure has to be
        // delivered during the call itself, before any network use, and with no response.
        manager.startDataRequestAsyncNoCache(new DataRequest("ftp://x", 1), result,
                new CommonDataParser<UploadContentData>(UploadContentData.class));
        assertEquals(ErrorType.ERROR_CLIENT_PARAM_INVALID, result.error);
        assertNull(result.response);
    }

    @Test
    public void syncRequestGivesTheBodyOrNoSuccess() {
        SyncRequestResult ok = manager.startDataRequestSyncNoCahce(new DataRequest(base + "/ok", 1));
        assertTrue(ok.isSuccess());
        // On success the raw body comes back unchanged as a string.
        assertEquals("{\"code\":100,\"partNo\":\"1,\"}", ok.getResponse());

        // A 503 gives a result that is not a success.
        assertFalse(manager.startDataRequestSyncNoCahce(new DataRequest(base + "/busy", 1)).isSuccess());
    }

    private Result send(String url) {
        Result result = new Result();
        DataRequest request = new DataRequest(url, 1);
        request.addEntityStringParam("type", 3);
        manager.startDataRequestAsyncNoCache(request, result,
                new CommonDataParser<UploadContentData>(UploadContentData.class));
        // Waits for either callback for up to 10 s; an interrupt stops the wait, and the
        // assertTrue below then decides.
        long deadline = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("timed out", result.done);
        return result;
    }

    /**
     * Sends the exact byte length and closes the stream to end the exchange.
     */
    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static class Result extends DefaultDataResponse {
        /**
         * done is volatile and written after the other fields, so the polling thread that sees it
         * true also sees data, error and response.
         */
        volatile boolean done;
        Object data;
        ErrorType error;
        NetworkResponse response;

        @Override
        public void onSuccess(Object data, boolean isUseCache, NetworkResponse response) {
            this.data = data;
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(ErrorType errorType, NetworkResponse response) {
            this.error = errorType;
            this.response = response;
            done = true;
        }
    }
}
