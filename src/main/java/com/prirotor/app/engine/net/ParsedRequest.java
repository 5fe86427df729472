/*
 * Volley request whose response is decoded as text and turned into a result by a pluggable Parser.
 * parseNetworkResponse unzips gzip bodies of 200 responses, decodes the bytes with the charset
 * from the headers and hands the text to the parser. Decode and parse failures become error
 * responses. The body sent is either an explicit string or Volley's form encoding of the params
 * map, and headers accumulate across addHeaders calls.
 */
package com.prirotor.app.engine.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.prirotor.app.engine.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ParsedRequest<T> extends Request<T> {
    private static final String TAG = ParsedRequest.class.getSimpleName();

    /**
     * Charset for request.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    private Response.Listener<T> listener;

    private String body;

    private Parser<T> parser;

    private Map<String, String> headers;

    private Map<String, String> params;

    public ParsedRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    /**
     * Package-private; stores the success listener that deliverResponse calls.
     */
    ParsedRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener listener1) {
        super(method, url, listener1);
        this.listener = listener;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's base getBody form-encodes this map when it is non-null and non-empty; null
        // means no form body.
        return params;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The base implementation hands the error to the error listener given at construction.
        super.deliverError(error);
    }

    private static final String GZIP_ENCODING = "gzip";

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Logger.infoTagged(TAG, "parseNetworkResponse response: " + response);
        byte[] unzip = null;
        // Decompression is tried only for status 200 with a Content-Encoding of gzip, compared
        // ignoring case; any other response keeps its raw bytes.
        if (response.statusCode == 200) {
            try {
                if (GZIP_ENCODING.equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
                    int sourceSize = 0;
                    if (response.data != null) {
                        sourceSize = response.data.length;
                    }
                    Logger.infoTagged(TAG, "Response data size : " + sourceSize);
                    unzip = gunzip(response.data);
                    int unzipSize = 0;
                    if (unzip != null) {
                        unzipSize = unzip.length;
                    }
                    Logger.infoTagged(TAG, "Uncompress data size : " + unzipSize);
                }
            } catch (IOException e) {
                // A failed unzip is only logged; unzip stays null and the raw bytes are decoded
                // below.
                Logger.infoTaggedWithThrowable(TAG, "", e);
            }
        }
        try {
            if (unzip == null) {
                unzip = response.data;
            }
            // The charset comes from the Content-Type header, falling back to utf-8 when the
            // header names none.
            String jsonString = new String(unzip, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            Logger.infoTagged(TAG, "parseNetworkResponse ok");
            Logger.infoTagged(TAG, "jsonString ? " + jsonString);
            // Cache headers are parsed from the same response so that Volley can cache the result.
            return Response.success(parser.parse(response, jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.infoTagged(TAG, "parseNetworkResponse UnsupportedEncodingException:" + e
                    .getMessage());
            // The qualified name is this package's ParseError, the same type caught next, not
            // Volley's class with the same simple name.
            return Response.error(new com.prirotor.app.engine.net.ParseError(e.getMessage()));
        } catch (ParseError e) {
            e.printStackTrace();
            Logger.infoTagged(TAG, "parseNetworkResponse ParseException:" + e.getMessage());
            return Response.error(e);
        }
    }

    /**
     * Returns explicit postBody content.
     */
    @Override
    public byte[] getBody() {
        byte[] content = null;
        // A set body wins and is sent as UTF-8 bytes. Without one, the superclass getBody() result is
        // used. A failure on either path returns null.
        if (body != null) {
            try {
                if (body != null) content = body.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException uee) {
                VolleyLog.d(
                        "Unsupported Encoding while trying to get the bytes of %s using %s"
                        , body, PROTOCOL_CHARSET);
            }
        } else {
            try {
                // With no explicit body, the params map from getParams is used.
                content = super.getBody();
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Stays null until addHeaders is first called.
        return headers;
    }

    public void addHeaders(Map<String, String> headers) {
        // The map is created on the first call even when headers is null. Later maps are merged
        // in, so a repeated key keeps the newest value; for example, Accept set twice keeps the
        // second value.
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        if (headers != null)
            this.headers.putAll(headers);
    }

    // set parser
    void setParser(Parser<T> parser) {
        this.parser = parser;
    }

    void setBody(String body) {
        this.body = body;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        byte[] uncompressed = data;
        // Null or empty input comes back unchanged without touching GZIPInputStream.
        if (data != null && data.length > 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(uncompressed);
            // Constructing the stream reads the gzip header, so data that is not gzip throws
            // IOException here, which the caller catches.
            GZIPInputStream gzipIn = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // Reads 256 bytes at a time until read returns -1 at the end of the compressed stream.
            while ((n = gzipIn.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            uncompressed = out.toByteArray();
        }
        return uncompressed;
    }

}
