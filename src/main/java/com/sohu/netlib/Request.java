/*
 * Collects everything needed to send one HTTP call: a trimmed base URL, query parameters, body
 * parameters or a ready-made body entity, headers, a parser, a retry policy and a tag. The
 * parameter and header maps are created on first add, and empty or null values are stored as "".
 * getQueryUrl and getFullUrl build URLs from these maps, while createBodyEntity and getBody turn
 * body parameters into a form-encoded body. addMarker and finish bracket the request for timing
 * and event logging, and finish also notifies the finished listener.
 */
package com.sohu.netlib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class Request {

    /**
     * Default encoding for POST or PUT parameters. See
     * {@link #getParamsEncoding()}.
     */
    public static final String ENCODING = "UTF-8";
    /**
     * Used by finish only when the event log is disabled; requests lasting at least this long are
     * logged.
     */
    private static final long SLOW_REQUEST_THRESHOLD_MS = 3000;
    /**
     * Protected, so subclasses can fill it directly; read by getPostParams, createBodyEntity and
     * getFullUrl.
     */
    protected Map<String, String> bodyParams;
    private String url;
    private Map<String, String> queryParams;
    private Map<String, String> headers;
    /**
     * When set, createBodyEntity sends this entity and ignores bodyParams; transient keeps it out
     * of Java serialization.
     */
    private transient HttpEntity body;
    private boolean canceled = false;
    /**
     * Request finish listener to notify
     */
    private RequestListener finishedListener;
    /**
     * Retry policy for the request
     */
    private RetryPolicy retryPolicy;
    /**
     * Whether or not responses to this request should be cached
     */
    private boolean shouldCache = true;
    private ResponseParser responseParser;
    /**
     * Request tag
     */
    private Object tag;

    /**
     * A cheap variant of request tracing used to dump slow requests.
     */
    private long startTime = 0L;

    /**
     * HTTP method
     */
    private final int method;

    /**
     * Event log tracking for this request context.
     */
    private final RequestLog.RequestLogMarker eventLog = RequestLog.RequestLogMarker
            .ENABLED ? new RequestLog.RequestLogMarker()
            : null;

    public Request(String url) {
        // Delegates with method 0.
        this(url, 0);
    }

    public Request(String url, int method) {

        // A null URL becomes "" so the string operations in getQueryUrl and getFullUrl do not
        // throw; surrounding whitespace is trimmed.
        if (url != null) {
            this.url = url.trim();
        } else {
            this.url = "";
        }
        this.method = method;
    }

    /**
     * Return the parser used to parse raw responses for this request.
     */
    public ResponseParser getResponseParser() {
        return responseParser;
    }

    public void setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean mShouldCache) {
        this.shouldCache = mShouldCache;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public int getMethod() {
        return method;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setBody(HttpEntity entity) {
        body = entity;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addQueryParam(String key, long value) {
        addQueryParam(key, String.valueOf(value));
    }

    public void addQueryParam(String key, float value) {
        addQueryParam(key, String.valueOf(value));
    }

    public void addQueryParam(String key, double value) {
        addQueryParam(key, String.valueOf(value));
    }

    public void addQueryParam(String key, int value) {
        addQueryParam(key, String.valueOf(value));
    }

    public void addQueryParam(String key, boolean value) {
        addQueryParam(key, String.valueOf(value));
    }

    /**
     * A repeated key replaces its earlier value, and a null or empty value is stored as "". The
     * map is a HashMap, so parameter order in the built URL is not the insertion order.
     */
    public void addQueryParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new HashMap<String, String>();
        }
        queryParams.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void clearQueryParams() {
        if (queryParams != null) {
            queryParams.clear();
            // Setting the field to null, not only emptying it, makes getQueryUrl add nothing; an
            // empty non-null map would still append a bare "?" or "&".
            queryParams = null;
        }
    }

    public void addHeader(String key, long value) {
        addHeader(key, String.valueOf(value));
    }

    public void addHeader(String key, float value) {
        addHeader(key, String.valueOf(value));
    }

    public void addHeader(String key, double value) {
        addHeader(key, String.valueOf(value));
    }

    public void addHeader(String key, int value) {
        addHeader(key, String.valueOf(value));
    }

    public void addHeader(String key, boolean value) {
        addHeader(key, String.valueOf(value));
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void clearHeaders() {
        if (headers != null) {
            headers.clear();
            // With headers null, getHeadersArray returns null.
            headers = null;
        }
    }

    /**
     * Sets the finish listener for this request.
     */
    public Request setFinishedListener(RequestListener listener) {
        this.finishedListener = listener;
        // Returns this so calls can be chained.
        return this;
    }

    public void addBodyParam(String key, String value) {
        if (bodyParams == null) {
            bodyParams = new HashMap<String, String>();
        }
        bodyParams.put(key, TextUtils.isEmpty(value) ? "" : value);
    }

    public void addBodyParam(String key, long value) {
        addBodyParam(key, String.valueOf(value));
    }

    public void addBodyParam(String key, float value) {
        addBodyParam(key, String.valueOf(value));
    }

    public void addBodyParam(String key, double value) {
        addBodyParam(key, String.valueOf(value));
    }

    public void addBodyParam(String key, int value) {
        addBodyParam(key, String.valueOf(value));
    }

    public void addBodyParam(String key, boolean value) {
        addBodyParam(key, String.valueOf(value));
    }

    /**
     * Requires queryParams to be non-null; both callers check this first.
     */
    private List<BasicNameValuePair> buildQueryPairs() {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return params;
    }

    private List<BasicNameValuePair> buildBodyPairs() {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return params;
    }

    public String getQueryUrl() {
        String fullUrl = url;
        if (queryParams != null) {
            String query = URLEncodedUtils.format(buildQueryPairs(),
                    ENCODING);
            if (fullUrl.indexOf("?") == -1) {
                fullUrl += "?" + query;
            } else if (fullUrl.endsWith("&")) {
                fullUrl += query;
            } else {
                fullUrl += "&" + query;
            }
        }
        return fullUrl;
    }

    public String getUrl() {
        return getQueryUrl();
    }

    public String getOriginUrl() {
        return url;
    }

    public String getFullUrl() {
        String fullUrl = url;
        if (queryParams != null) {
            String query = URLEncodedUtils.format(buildQueryPairs(),
                    ENCODING);
            if (!fullUrl.contains("?")) {
                fullUrl += "?" + query;
            } else if (fullUrl.endsWith("&")) {
                fullUrl += query;
            } else {
                fullUrl += "&" + query;
            }
        }

        // Runs after the query step, so "?" is usually present by now and the body parameters join
        // with "&".
        if (bodyParams != null) {
            String query = URLEncodedUtils.format(buildBodyPairs(),
                    ENCODING);
            if (!fullUrl.contains("?")) {
                fullUrl += "?" + query;
            } else if (fullUrl.endsWith("&")) {
                fullUrl += query;
            } else {
                fullUrl += "&" + query;
            }
        }
        return fullUrl;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        // Keeps the caller's map itself, so later addQueryParam calls change that map; passing
        // null drops all query parameters.
        this.queryParams = queryParams;
    }

    public void setPostParams(Map<String, String> postParams) {
        this.bodyParams = postParams;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Returns null, not an empty array, when there are no headers; entry order follows the
     * HashMap.
     */
    protected BasicHeader[] getHeadersArray() {
        BasicHeader[] basicheader = null;
        if (headers != null && !headers.isEmpty()) {
            basicheader = new BasicHeader[headers.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                basicheader[i] = new BasicHeader(entry.getKey(), entry.getValue());
                i++;
            }
        }
        return basicheader;
    }

    /**
     * create post body
     */
    protected HttpEntity createBodyEntity() {
        HttpEntity httpEntity = null;
        // An explicit body takes precedence over bodyParams; the method returns null only when
        // neither is present or when encoding fails.
        if ((bodyParams != null && !bodyParams.isEmpty())
                || body != null) {
            if (body == null) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                for (Map.Entry<String, String> entry : bodyParams
                        .entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(),
                            entry.getValue()));
                }
                try {
                    httpEntity = new UrlEncodedFormEntity(params,
                            ENCODING);
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure is logged and yields a null entity instead of throwing.
                    NetLog.logException(e);
                    httpEntity = null;
                }

            } else {
                httpEntity = body;
            }
        }
        return httpEntity;
    }

    protected String describeUrl() {
        return "<url>:" + url;
    }

    /**
     * Returns the encoding of the POST or PUT body.
     */
    public String getParamsEncoding() {
        return ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset="
                + getParamsEncoding();
    }

    /**
     * Returns the raw POST or PUT body to be sent.
     *
     * @throws AuthRequiredException if authentication is required
     */
    public byte[] getBody() throws AuthRequiredException {
        // Goes through getPostParams, so a subclass that overrides it changes the body; returns
        // null when there are no parameters.
        Map<String, String> params = getPostParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getParamsEncoding());
        }
        return null;
    }

    /**
     * Returns a Map of parameters to be used for a POST or PUT request. Can
     * throw {@link AuthRequiredException} as authentication may be required to
     * provide these values.
     *
     * <p/>
     * Note that you can directly override {@link #getBody()} for custom data.
     *
     * @throws AuthRequiredException if authentication is required
     */
    protected Map<String, String> getPostParams()
            throws AuthRequiredException {
        return bodyParams;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded
     * encoded string.
     */
    private byte[] encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(),
                        paramsEncoding));
                // Every pair gets a trailing '&', so {a: "1 2"} encodes as "a=1+2&", because
                // URLEncoder turns a space into '+'.
                encodedParams.append('&');
            }
            return encodedParams.toString()
                    .getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Rethrows the checked encoding error as an unchecked exception, so callers of getBody
            // need not handle it.
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }
    }

    public final int getTimeoutMs() {
        // The first call creates the default policy through getRetryPolicy.
        return getRetryPolicy().getCurrentTimeout();
    }

    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            // Created lazily when no policy is set; after setRetryPolicy(null) the next call
            // creates a new default.
            retryPolicy = new RetryPolicy2();

        }
        return retryPolicy;
    }

    public Request setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /**
     * Add a marker for this request's event log.
     *
     * @param name A short name for the event.
     */
    public void addMarker(String name) {
        // With logging on, each marker records its name and the calling thread; otherwise only the
        // first call records a start time for the slow-request check in finish.
        if (RequestLog.RequestLogMarker.ENABLED) {
            eventLog.add(name, Thread.currentThread().getId());
        } else if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Notify that this request has finished (successfully or
     * with error).
     *
     * @param tag Name of the final event.
     */
    void finish(final String tag) {
        // The listener is called first, on the calling thread, before any logging.
        RequestListener listener = finishedListener;
        if (listener != null) {
            listener.onRequest(this);
        }
        if (RequestLog.RequestLogMarker.ENABLED) {

            final long threadId = Thread.currentThread().getId();
            // Off the main thread, the final marker and finish are posted to the main looper. The
            // return stops the log from being finished a second time below. threadId still records
            // the calling thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        eventLog.add(tag, threadId);
                        eventLog.finish(Request.this.toString());
                    }
                });
                return;
            }

            eventLog.add(tag, threadId);
            eventLog.finish(this.toString());
        } else {
            long requestTime = SystemClock.elapsedRealtime() - startTime;
            // Example: a start at 10000 ms and a finish at 13500 ms give 3500 ms, which is at
            // least 3000, so the request is logged.
            if (requestTime >= SLOW_REQUEST_THRESHOLD_MS) {
                RequestLog.debug("%d ms: %s", requestTime, this.toString());
            }
        }
    }

    /**
     * Plain int constants ordered from 0 to 3.
     */
    public interface Priority {
        int LOW = 0;

        int NORMAL = 1;

        int HIGH = 2;

        int IMMEDIATE = 3;
    }
}
