/*
 * Sends Volley requests over HttpURLConnection, with a separate path for MultipartRequest. For a
 * multipart request, performRequest copies the timeouts, method and headers onto the connection.
 * It then chooses fixed-length or chunked streaming from the entity's length and writes the entity
 * straight to the socket. toHttpResponse then wraps the status, body stream and headers in an
 * Apache HttpResponse, which Volley reads as it reads HurlStack's own answers.
 */
package com.prirotor.app.engine.net.multipart;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection stack that streams a MultipartRequest's body part by part, so a large file is
 * never held in memory whole. Every other request goes through HurlStack unchanged.
 */
public class MultipartHttpStack extends HurlStack {

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Plain requests take HurlStack's path with no change, including for GET and DELETE.
        if (!(request instanceof MultipartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        // This is the same cached entity that getBodyContentType reads, so the boundary sent in
        // Content-Type matches the boundary written in the body.
        HttpEntity entity = ((MultipartRequest) request).getEntity();
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Every method other than PUT is sent as POST, because this path always writes a body.
        connection.setRequestMethod(request.getMethod() == Request.Method.PUT ? "PUT" : "POST");
        // The request's own headers first, then Volley's cache headers, as HurlStack does.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Where both maps have the same key, the value from additionalHeaders wins.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // Set after the copied headers, because setRequestProperty replaces any Content-Type that
        // getHeaders supplied.
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        long length = entity.getContentLength();
        // When the entity knows its size, the connection sends a Content-Length of that size. When
        // the size is -1 (unknown), the body goes chunked, and 0 asks for the connection's default
        // chunk length.
        if (length >= 0) {
            connection.setFixedLengthStreamingMode(length);
        } else {
            connection.setChunkedStreamingMode(0);
        }
        // The streaming mode must be chosen before getOutputStream opens the connection; choosing
        // it later throws.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        try {
            entity.writeTo(out);
        } finally {
            // Closing finishes the body. In fixed-length mode, the length written must equal the
            // declared length.
            out.close();
        }
        return toHttpResponse(connection);
    }

    private static HttpResponse toHttpResponse(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // HttpURLConnection gives -1 when the reply is not valid HTTP.
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        // The protocol is always reported as HTTP/1.1, whatever the server actually used.
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        // 1xx, 204 and 304 answers carry no body.
        if (!(code >= 100 && code < 200) && code != HttpURLConnection.HTTP_NO_CONTENT
                && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            InputStream in;
            // For statuses of 400 and above, getInputStream throws, and the error stream holds the
            // body instead.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            BasicHttpEntity body = new BasicHttpEntity();
            body.setContent(in);
            // Content length is -1 when the server sent no Content-Length.
            body.setContentLength(connection.getContentLength());
            body.setContentEncoding(connection.getContentEncoding());
            body.setContentType(connection.getContentType());
            response.setEntity(body);
        }
        // The null key is the status line and is skipped. A header that repeats keeps only its
        // first value.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
