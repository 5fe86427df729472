/*
 * Collects text parts and binary parts in a MultipartEntityBuilder and exposes the result as one
 * cached HttpEntity. MultipartHttpStack streams that entity to the socket. Any other stack calls
 * getBody, which copies the whole body into memory. Each add* method resets the cache, so the next
 * getEntity builds the entity again. The reply is decoded as text in the charset from its headers
 * and passed to the listener.
 */
package com.prirotor.app.engine.net.multipart;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends its parts as one multipart/form-data body and hands the answer's text
 * to the listener. MultipartHttpStack streams the body; any other stack sends getBody().
 */
public class MultipartRequest extends Request<String> {

    /**
     * Used to decode the response when its Content-Type names no charset.
     */
    private static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Text parts are sent as text/plain in UTF-8.
     */
    private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Charset.forName(PROTOCOL_CHARSET));

    private final Response.Listener<String> listener;

    /**
     * getHeaders returns this map itself, so later calls to addHeaders change what will be sent.
     */
    private final Map<String, String> headers = new HashMap<>();

    /**
     * Parts are written in the order they are added; a key may appear more than once.
     */
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

    /**
     * Built once from the parts, so the boundary in the content type matches the body. Adding a
     * part builds it anew.
     */
    private HttpEntity entity;

    /**
     * The method is one of Request.Method. MultipartHttpStack sends PUT for PUT and POST for
     * anything else.
     */
    public MultipartRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Merges into the headers sent; later keys overwrite earlier ones, null adds nothing.
     */
    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /**
     * The file goes as binary data under its own name.
     */
    public void addFilePart(String key, File file) {
        builder.addBinaryBody(key, file, ContentType.DEFAULT_BINARY, file.getName());
        // Clearing the cached entity makes the next getEntity include the new part under a fresh
        // build.
        entity = null;
    }

    /**
     * The bytes go as a binary file part named after the key.
     */
    public void addBytePart(String key, byte[] data) {
        // The part's file name is the key itself. For example, key "avatar" is sent with filename
        // "avatar".
        builder.addBinaryBody(key, data, ContentType.DEFAULT_BINARY, key);
        entity = null;
    }

    /**
     * Same as addBytePart.
     */
    public void addByteArrayPart(String key, byte[] data) {
        addBytePart(key, data);
    }

    public void addStringPart(String key, String value) {
        builder.addTextBody(key, value, TEXT_UTF8);
        entity = null;
    }

    /**
     * Package-private so MultipartHttpStack can stream the body. Repeated calls return one
     * instance until a part is added.
     */
    HttpEntity getEntity() {
        if (entity == null) {
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        // The value includes the boundary, for example "multipart/form-data; boundary=...", which
        // is why it must come from the same entity as the body.
        return getEntity().getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // Holds the whole body in memory, files included. Only stacks other than
        // MultipartHttpStack use it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            getEntity().writeTo(out);
        } catch (IOException e) {
            // A part file that can't be read leaves the request without a body.
            VolleyLog.e("Multipart body not written: %s", e.toString());
            return null;
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset parameter of Content-Type, or utf-8 when there is none. An unknown
            // charset name falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache headers of the reply decide the cache entry Volley may store.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
