/*
 * Lazy singleton around one Volley RequestQueue. init creates the queue once from a Context, using
 * a multipart HTTP stack if asked, add forwards requests to it, and cancelAll cancels everything
 * it holds.
 */
package com.prirotor.app.engine.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley request queue wrapper engine
 */
public class NetworkEngine {
    private static final String TAG = "NetworkEngine";

    private volatile static NetworkEngine instance = null;

    public static NetworkEngine getInstance() {
        if (instance == null) {
            synchronized (NetworkEngine.class) {
                if (instance == null) {
                    instance = new NetworkEngine();
                }
            }
        }
        return instance;
    }

    private RequestQueue requestQueue;

    public synchronized void init(Context context, boolean multipart) {
        if (context == null) {
            throw new IllegalArgumentException("Volley initialize failed. parameter is null");
        }
        // Only the first successful call builds the queue; later calls change nothing, even with a
        // different multipart flag. Volley.newRequestQueue also starts the queue.
        if (requestQueue == null) {
            if (multipart) {
                requestQueue = Volley.newRequestQueue(context, new com.prirotor.app.engine.net.multipart.
                        MultipartHttpStack());
            } else {
                requestQueue = Volley.newRequestQueue(context);
            }
        }
    }

    public boolean isInitialized() {
        return requestQueue != null;
    }

    public <T> void add(Request<T> request) {
        // Adding before init throws instead of dropping the request.
        if (requestQueue == null) {
            throw new IllegalArgumentException("Volley not initialized");
        }
        requestQueue.add(request);
    }

    public void cancelAll() {
        // Requires init first. The filter accepts every request, so all requests still in the
        // queue are canceled and Volley delivers no result for them.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
