package com.sohu.netlib;

import android.content.Context;

import com.sohu.netlib.util.Logger;
import com.sohu.netlib.util.StringUtils2;

import java.util.HashSet;

public class RequestManager2 {
    private static final String TAG = RequestManager2.class.getSimpleName();
    /**
     * Only sendAsync passes this interceptor. send and sendSync pass null, so they dispatch with
     * no interceptor.
     */
    public static final RequestInterceptor DEFAULT_INTERCEPTOR = new FileDataCache();

    /**
     * Filled only when trackRequests is true. Entries leave through untrack when a callback fires
     * or a synchronous call returns. Lookups depend on how Request defines equality and hashing.
     */
    private HashSet<Request> pendingRequests = new HashSet<>();
    /**
     * Defaults to false. Then the set stays empty and cancelAllRequests does nothing, although
     * cancel(request) still cancels that one request.
     */
    private boolean trackRequests = false;

    public RequestManager2() {
    }

    public RequestManager2(boolean track) {
        this.trackRequests = track;
    }

    public static void init(Context context) {
        StorageConfig.init(context);
    }

    public SyncResult sendSync(Request request) {
        return sendSyncWith(request, null);
    }

    public void send(Request request, ResponseParser parser, ResponseListener listener) {
        dispatch(request, listener, parser, null);
    }

    private void sendAsync(Request request, ResponseListener listener, ResponseParser parser) {
        dispatch(request, listener, parser, DEFAULT_INTERCEPTOR);
    }

    private void dispatch(final Request request, final ResponseListener listener, final ResponseParser parser,
        final RequestInterceptor interceptor) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "request.getUrlWithQueryString()? " + request.getQueryUrl());
        }

        if (!isValidUrl(request.getOriginUrl())) {
            NetLog.logWithRequest(request, "request " + request + " failed");
            if (listener != null) {
                listener.onError(ErrorCode.ERROR_CLIENT_PARAM_INVALID, null);
            }
        } else {
            // The request is tracked before it is enqueued, so a cancelAllRequests issued while it
            // is in flight can reach it.
            if (trackRequests) {
                pendingRequests.add(request);
            }
            NetworkHolder.getInstance().enqueue(request, new ResponseListener() {

                @Override
                public void onCancel() {
                    // Untracking comes first, so the set drops the request even if the caller's
                    // listener throws.
                    untrack(request);
                    if (listener != null) {
                        listener.onCancel();
                    }
                }

                @Override
                public void onSuccess(Object data, boolean isFileCache, NetResponse response) {
                    untrack(request);
                    NetLog.logWithRequest(request, "request " + request + " completed");
                    if (listener != null) {
                        listener.onSuccess(data, isFileCache, response);
                    }
                }

                @Override
                public void onError(ErrorCode error, NetResponse response) {
                    untrack(request);
                    NetLog.logWithRequest(request, "request " + request + " failed");
                    if (listener != null) {
                        listener.onError(error, response);
                    }
                }

            }, parser, interceptor, false);
        }
    }

    private SyncResult sendSyncWith(Request request, RequestInterceptor interceptor) {
        SyncResult result = new SyncResult();
        // With an invalid URL, the returned result has success false and a null body, and no
        // dispatch happens.
        if (!isValidUrl(request.getOriginUrl())) {
            result.setSuccess(false);
        } else {
            if (trackRequests) {
                pendingRequests.add(request);
            }
            // Replaces the SyncResult created above with whatever the dispatcher returns, then
            // untracks the request.
            result = NetworkHolder.getInstance().executeSync(request, interceptor);

            untrack(request);
            NetLog.logWithRequest(request, "sync response is : " + result.getBody());
        }

        return result;
    }

    public void cancelAll() {
        cancelAllRequests();
    }

    public void cancelAllRequests() {
        // Each tracked request is canceled through its own cancel method, and the set is cleared
        // only after the loop, so it is not modified while being iterated. Callbacks that later
        // call untrack find nothing to remove.
        if (!pendingRequests.isEmpty()) {
            for (Request request : pendingRequests) {
                if (request != null) {
                    request.cancel();
                }
            }
        }
        pendingRequests.clear();
    }

    public void cancel(Request request) {
        // A null request is ignored. A canceled request is untracked at once, so the untrack in
        // its later callback does nothing.
        if (request != null) {
            request.cancel();
            untrack(request);
        }
    }

    private void untrack(Request request) {
        if (request != null && pendingRequests.contains(request)) {
            pendingRequests.remove(request);
        }
    }

    private boolean isValidUrl(String url) {
        return !StringUtils2.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
