package com.prirotor.app.engine.net;

import static com.dralatec.bf8.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.prirotor.app.engine.net.multipart.MultipartRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Requests of the engine, started in multipart mode as BF8Application starts it, against a local
 * HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEngineTest {

    private static final String OK = "{\"status\":200,\"statusText\":\"ok\",\"data\":{\"name\":\"clip\",\"count\":3}}";

    private HttpServer server;
    private String base;
    private volatile String seenMethod, seenQuery, seenHeader, seenType, seenBody;

    public static class Item {
        String name;
        int count;
    }

    /** A task as the model/net classes write them, with the builder forms they call. */
    static class ItemTask extends BaseNetworkTask<Item> {
        final String url;
        String body;

        ItemTask(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        public Class<Item> getType() {
            return Item.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            Map<String, String> headers = new HashMap<>();
            headers.put("X-Token", "t1");
            Map<String, String> params = new HashMap<>();
            params.put("title", "a b");
            NetworkTask.Builder builder = getRequestBuilder().url(url).method(Request.Method.POST).headers(headers).params(params);
            return body == null ? builder.build() : builder.body(body).build();
        }
    }

    static class Result implements Callback<Item> {
        volatile boolean done;
        volatile Item item;
        volatile Exception error;

        public void onSuccess(Item result) {
            item = result;
            done = true;
        }

        public void onError(Exception e) {
            error = e;
            done = true;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkEngine.getInstance().init(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        seenMethod = exchange.getRequestMethod();
        seenQuery = exchange.getRequestURI().getQuery();
        seenHeader = exchange.getRequestHeaders().getFirst("X-Token");
        seenType = exchange.getRequestHeaders().getFirst("Content-Type");
        seenBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] out;
        if (path.equals("/fail")) {
            out = "{\"status\":403,\"statusText\":\"denied\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/junk")) {
            out = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/down")) {
            code = 500;
            out = OK.getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(OK.getBytes(StandardCharsets.UTF_8));
            }
            out = zipped.toByteArray();
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        } else {
            out = (path.equals("/upload") ? "stored" : OK).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Result run(ItemTask task) throws InterruptedException {
        Result result = new Result();
        task.setCallback(result);
        task.execute();
        await(() -> result.done);
        return result;
    }

    @Test
    public void requestReachesServerAndAnswerIsParsed() throws Exception {
        Result result = run(new ItemTask(RuntimeEnvironment.getApplication(), base + "/item?page=2"));

        assertEquals("POST", seenMethod);
        assertEquals("page=2", seenQuery);
        assertEquals("t1", seenHeader);
        assertEquals("title=a+b&", seenBody);
        assertNull(result.error);
        assertEquals("clip", result.item.name);
        assertEquals(3, result.item.count);
    }

    @Test
    public void bodyWinsOverParamsAndGzipIsUnpacked() throws Exception {
        ItemTask task = new ItemTask(RuntimeEnvironment.getApplication(), base + "/gzip");
        task.body = "id=7&cateCode=1";
        Result result = run(task);

        assertEquals("id=7&cateCode=1", seenBody);
        assertEquals(3, result.item.count);
    }

    @Test
    public void errorsReachOnError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Exception status = run(new ItemTask(context, base + "/fail")).error;
        assertTrue(status instanceof ParseError);
        assertEquals("denied", status.getMessage());

        assertTrue(run(new ItemTask(context, base + "/junk")).error instanceof VolleyError);
        assertTrue(run(new ItemTask(context, base + "/down")).error instanceof VolleyError);
    }

    @Test
    public void multipartPartsAndHeadersReachServer() throws Exception {
        final String[] answer = new String[1];
        MultipartRequest request = new MultipartRequest(Request.Method.POST, base + "/upload",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        answer[0] = response;
                    }
                }, null);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t2");
        request.addHeaders(headers);
        request.addStringPart("title", "标题");
        request.addBytePart("file", new byte[]{1, 2, 3});
        NetworkEngine.getInstance().add(request);
        await(() -> answer[0] != null);

        assertEquals("stored", answer[0]);
        assertEquals("POST", seenMethod);
        assertEquals("t2", seenHeader);
        String boundary = seenType.substring(seenType.indexOf("boundary=") + 9);
        assertTrue(seenType.startsWith("multipart/form-data"));
        assertTrue(seenBody.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\""));
        assertTrue(seenBody.contains(new String("\r\n\r\n标题\r\n".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)));
        assertTrue(seenBody.contains("name=\"file\"; filename=\"file\""));
        assertTrue(seenBody.contains("\r\n\r\n\u0001\u0002\u0003\r\n--" + boundary + "--"));
    }
}
