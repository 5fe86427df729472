/*
 * perform runs performOnce in a loop. Each pass opens a new connection, writes the POST body if
 * any, reads the status, and copies the body into pooled buffers. Every pass disconnects in a
 * finally block, whatever the outcome. A SocketTimeoutException goes to the request's retry policy
 * and the loop runs again. Any other failure leaves the loop as an exception. The
 * "network-complete" marker is written once, after the last attempt.
 */
package com.sohu.netlib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * The HttpURLConnection transport. Method 1 is a POST carrying the request's body entity (form
 * parameters unless an entity was set); any other method is a GET of the query URL. A 2xx answer
 * is returned; any other status throws HttpException holding the response. A timeout is retried
 * while the request's retry policy allows; other I/O failures throw HttpException with the cause.
 */
public class HttpUrlEngine implements Transport {

    /**
     * Compared with request.getMethod(); only this value sends a body.
     */
    public static final int METHOD_POST = 1;

    private final HttpConfig config;
    /**
     * One pool for this engine, shared by every response body it reads.
     */
    private final ByteArrayPool pool;

    public HttpUrlEngine(HttpConfig config) {
        this.config = config;
        this.pool = new ByteArrayPool(config.getPoolSize());
    }

    @Override
    public NetResponse perform(Request request) throws NetworkException {
        request.addMarker("network-start");
        try {
            // The loop ends only by returning or by throwing. After a timeout it starts over
            // unless retry throws.
            while (true) {
                try {
                    return performOnce(request);
                } catch (SocketTimeoutException e) {
                    NetLog.logWithRequest(request, "timeout, retry " + request.getRetryPolicy().getCurrentRetryCount());
                    request.getRetryPolicy().retry(new HttpException(e));
                } catch (MalformedURLException e) {
                    throw new NetworkException("Bad URL " + request.getQueryUrl(), e);
                } catch (IOException e) {
                    throw new HttpException(e);
                }
            }
        } finally {
            // Runs once whether the request succeeded, failed, or used up its retries.
            request.finish("network-complete");
        }
    }

    private NetResponse performOnce(Request request) throws IOException, NetworkException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getQueryUrl()).openConnection();
        try {
            // For example, a config value of 10000 and a request timeout of 2500 give 2500.
            conn.setConnectTimeout(Math.min(config.getConnectTimeoutMs(), request.getTimeoutMs()));
            conn.setReadTimeout(request.getTimeoutMs());
            conn.setInstanceFollowRedirects(config.isFollowRedirects());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // setRequestProperty replaces any earlier value for the same key.
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getMethod() == METHOD_POST) {
                conn.setRequestMethod("POST");
                writeBody(conn, request);
            } else {
                conn.setRequestMethod("GET");
            }

            // For a GET, the request is sent here. The value is -1 when the reply is not valid
            // HTTP.
            int status = conn.getResponseCode();
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // The body is read before the status check, so an HttpException for a 4xx or 5xx
            // answer still carries the server's body.
            NetResponse response = new NetResponse(status, readBody(conn, status), readHeaders(conn), false);
            if (status < 200 || status > 299) {
                NetLog.logWithRequest(request, "http status " + status);
                throw new HttpException(response);
            }
            return response;
        } finally {
            // Safe only because the body has already been fully copied into a byte array.
            conn.disconnect();
        }
    }

    private void writeBody(HttpURLConnection conn, Request request) throws IOException {
        HttpEntity entity = request.createBodyEntity();
        conn.setDoOutput(true);
        if (entity == null) {
            // A POST with no entity is sent with Content-Length: 0.
            conn.setFixedLengthStreamingMode(0);
            return;
        }
        // The entity's own content type wins; the request's type is used only when the entity has
        // none.
        conn.setRequestProperty("Content-Type", entity.getContentType() != null
                ? entity.getContentType().getValue() : request.getBodyContentType());
        OutputStream out = conn.getOutputStream();
        try {
            entity.writeTo(out);
        } finally {
            out.close();
        }
    }

    private byte[] readBody(HttpURLConnection conn, int status) throws IOException {
        // For 400 and above, getInputStream throws, so the error stream is read. It may be null,
        // which gives an empty body.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return new byte[0];
        }
        // The initial capacity is the declared length, or 0 when it is -1 (unknown).
        PooledByteArrayStream bytes = new PooledByteArrayStream(pool, Math.max(conn.getContentLength(), 0));
        byte[] buffer = pool.getBuffer(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
            // The buffer goes back to the pool even when a read throws.
            pool.returnBuffer(buffer);
            bytes.close();
        }
    }

    private static Map<String, String> readHeaders(HttpURLConnection conn) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            // The null key is the status line. Only the first value of a repeated header is kept.
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        return headers;
    }
}
