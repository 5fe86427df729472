package com.sohu.uploadsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sohu.uploadsdk.model.SUCreateInfoInput;
import com.sohu.uploadsdk.model.SUCreateInfoOutput;
import com.sohu.uploadsdk.model.SUUploadInfoInput;
import com.sohu.uploadsdk.util.UrlUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * createVideo, then startUpload's reupload query, part query, part uploads and completion against
 * a local upload server; the hosts are pointed at it through UrlUtil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SUUploadTest {

    private static final int PART = 102400;

    private HttpServer server;
    private String base;
    private byte[] video;
    private File videoFile;
    /** Parts the server holds, by 1-based part number. */
    private final Map<Integer, byte[]> parts = new TreeMap<Integer, byte[]>();
    private final List<Integer> partsSent = new ArrayList<Integer>();
    private final List<Map<String, String>> pingbacks = new ArrayList<Map<String, String>>();
    private volatile long completedSize = -1;
    private volatile int videoStatus = 9;

    @Before
    public void setUp() throws IOException {
        video = new byte[2 * PART + 45200];
        new Random(7).nextBytes(video);
        videoFile = File.createTempFile("suupload", ".mp4");
        videoFile.deleteOnExit();
        FileOutputStream out = new FileOutputStream(videoFile);
        out.write(video);
        out.close();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        UrlUtil.setIsNormalAddress(true);
        UrlUtil.UPLOAD_HOST = base;
        UrlUtil.PINGBACK_HOST = base;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String answer = "";
        if (path.equals(UrlUtil.CREATE_VIDEO)) {
            Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
            answer = f.get("videosize").equals(String.valueOf(video.length)) && "tok".equals(f.get("token"))
                    ? "{\"status\":1,\"md5status\":0,\"id\":777}" : "{\"status\":0}";
        } else if (path.equals(UrlUtil.REUPLOAD)) {
            Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
            answer = "777".equals(f.get("vid")) ? "{\"status\":1,\"data\":{\"isExist\":1,\"videoStatus\":"
                    + videoStatus + ",\"vto\":\"" + base + "/vto\"}}" : "{\"status\":0}";
        } else if (path.equals("/vto")) {
            if (q.isEmpty()) {
                q = form(new String(body, StandardCharsets.UTF_8));
            }
            if ("3".equals(q.get("type"))) {
                StringBuilder list = new StringBuilder();
                for (int n : parts.keySet()) {
                    list.append(n).append(',');
                }
                answer = "{\"code\":100,\"partNo\":\"" + (list.length() == 0 ? "0" : list) + "\"}";
            } else if ("6".equals(q.get("type"))) {
                int partNo = Integer.parseInt(q.get("partNo"));
                partsSent.add(partNo);
                parts.put(partNo, filePart(ex.getRequestHeaders().getFirst("Content-Type"), body));
                answer = "{\"code\":100}";
            } else if ("7".equals(q.get("type"))) {
                completedSize = Long.parseLong(q.get("size"));
                answer = "{\"code\":100}";
            }
        } else if (path.equals(UrlUtil.UPLOAD_PINGBACK)) {
            pingbacks.add(form(new String(body, StandardCharsets.UTF_8)));
            answer = "ok";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    @Test
    public void createsThenUploadsEveryPartAndCompletes() {
        SUCreateInfoInput in = new SUCreateInfoInput();
        in.setLocalPath(videoFile.getPath());
        in.setPassport("p@example");
        in.setToken("tok");
        in.setTitle("title");
        final SUCreateInfoOutput[] created = new SUCreateInfoOutput[1];
        new SUUpload().createVideo(in, (upload, out) -> created[0] = out);
        waitFor(() -> created[0] != null);
        assertEquals(1, created[0].getResultCode());
        assertEquals(777, created[0].getId());

        Listener listener = upload(created[0].getId());

        assertEquals(1, listener.result);
        assertEquals(Arrays.asList(1, 2, 3), partsSent);
        assertArrayEquals(video, assembled());
        assertEquals(video.length, completedSize);
        assertEquals(video.length, listener.lastUploaded);
        waitFor(() -> pingbackCount() == 1);
        assertEquals("success", pingbacks.get(0).get("step"));
    }

    @Test
    public void resumedUploadSkipsThePartsTheServerHolds() {
        parts.put(1, Arrays.copyOfRange(video, 0, PART));
        parts.put(2, Arrays.copyOfRange(video, PART, 2 * PART));

        Listener listener = upload(777);

        assertEquals(1, listener.result);
        assertEquals(Arrays.asList(3), partsSent);
        assertArrayEquals(video, assembled());
    }

    @Test
    public void serverSideVideoStateEndsTheUploadWithItsCode() {
        videoStatus = 12; // unfinished for over 72 hours

        Listener listener = upload(777);

        assertEquals(22, listener.result);
        assertTrue(partsSent.isEmpty());
        waitFor(() -> pingbackCount() == 1);
        assertEquals("error", pingbacks.get(0).get("step"));
    }

    private Listener upload(long vid) {
        SUUploadInfoInput in = new SUUploadInfoInput();
        in.setVid(vid);
        in.setLocalPath(videoFile.getPath());
        in.setPassport("p@example");
        in.setToken("tok");
        in.setUploadFrom(56);
        Listener listener = new Listener();
        new SUUpload().startUpload(in, listener, RuntimeEnvironment.getApplication());
        waitFor(() -> listener.result != 0);
        return listener;
    }

    private synchronized int pingbackCount() {
        return pingbacks.size();
    }

    private synchronized byte[] assembled() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] p : parts.values()) {
            all.write(p, 0, p.length);
        }
        return all.toByteArray();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static class Listener implements SUUpload.UploadListener {
        volatile int result;
        volatile long lastUploaded;

        @Override
        public void onCanceled(SUUpload upload) {
        }

        @Override
        public void onUploaded(SUUpload upload, int resultCode) {
            result = resultCode;
        }

        @Override
        public void onUpdateProgress(SUUpload upload, long uploadedSize, long fileSize) {
            lastUploaded = uploadedSize;
        }
    }

    /** The content of the multipart part named "file". */
    private static byte[] filePart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                return part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new byte[0];
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
