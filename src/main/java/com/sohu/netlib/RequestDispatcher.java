/*
 * Runs requests on a fixed number of worker slots that share one queue of tasks, and also offers a
 * synchronous path. enqueue queues a task and claims the first free slot, marked by its flag in
 * cancelFlags, to start a worker; when every slot is busy the task waits for a running worker.
 * Each worker takes tasks until the queue stays empty for 20 seconds. For each task it checks
 * cancellation, tries the interceptor's cache, fetches through httpEngine, parses, stores and
 * notifies the listener through post. When a worker ends, onWorkerFinished frees its slot and
 * starts a replacement if tasks remain.
 */
package com.sohu.netlib;

import com.sohu.netlib.util.LockedQueue;
import com.sohu.netlib.util.Logger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.protocol.HTTP;

public class RequestDispatcher extends BaseTask {
    /**
     * Number of slots when the no-argument constructor is used; at most this many workers run at
     * once.
     */
    private static final int DEFAULT_THREAD_COUNT = 4;
    private final int threadCount;
    /**
     * Indexed by worker slot, holding the task that worker is handling, so isRunning can look it
     * up.
     */
    private final RequestTask[] runningRequests;
    protected final RequestWorker[] workers;
    protected LockedQueue<RequestTask> requestQueue;
    protected Transport httpEngine;

    public RequestDispatcher() {
        this(DEFAULT_THREAD_COUNT);
    }

    /**
     * The slot count fixes every array size here: zero means enqueue never starts a worker, and a
     * negative count fails with NegativeArraySizeException.
     */
    public RequestDispatcher(final int thread_count) {
        this.threadCount = thread_count;

        // Create a default config
        HttpConfig config = new HttpConfig();

        // create a default http engine
        httpEngine = new HttpUrlEngine(config);
        runningRequests = new RequestTask[threadCount];
        workers = new RequestWorker[threadCount];
        // cancelFlags comes from the base class; here each entry marks whether its slot has a
        // worker, and it starts false.
        this.cancelFlags = new AtomicBoolean[threadCount];
        for (int i = 0; i < threadCount; i++)
            this.cancelFlags[i] = new AtomicBoolean(false);
        this.requestQueue = new LockedQueue<RequestTask>();
    }

    public void enqueue(Request request, ResponseListener listener, ResponseParser parser,
            RequestInterceptor interceptor, boolean isCacheable) {
        final RequestTask task = new RequestTask(request, listener, parser, interceptor, isCacheable);
        // A rejected task is dropped without any listener callback.
        if (requestQueue.offer(task) == false) {
            return;
        }
        // At most one worker starts per call; if every slot is taken, a running worker picks the
        // task up from the queue.
        for (int i = 0; i < threadCount; i++) {
            if (cancelFlags[i].compareAndSet(false, true)) {
                workers[i] = createWorker(i);

                prepareThread(workers[i]);
                workers[i].start();
                return;
            }
        }
    }

    protected void prepareThread(Thread thread) {
        // NORM_PRIORITY - 1 is 4, one step below normal priority.
        thread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * Subclasses can override this to supply a worker with different cache handling.
     */
    protected RequestWorker createWorker(int index) {
        return new CacheFirstWorker(index);
    }

    /**
     * Frees the slot of a worker that ended idle, so enqueue can start a thread there again. A
     * task queued while the last worker was exiting gets a worker here.
     */
    protected void onWorkerFinished(int index) {
        workers[index] = null;
        clearCancelFlag(index);
        // compareAndSet keeps this from racing an enqueue that claims the same slot at the same
        // moment.
        if (!requestQueue.isEmpty() && cancelFlags[index].compareAndSet(false, true)) {
            workers[index] = createWorker(index);
            prepareThread(workers[index]);
            workers[index].start();
        }
    }

    /**
     * Package-private shorthand with no interceptor and not cache-only, so unless canceled the
     * task goes to the network.
     */
    void enqueue(Request request, ResponseListener listener, ResponseParser parser) {
        enqueue(request, listener, parser, null, false);
    }

    /**
     * Runs on the calling thread and returns the body as an unparsed UTF-8 string; the request is
     * checked for cancellation before the cache step, and both before and after the network call.
     */
    public SyncResult executeSync(Request request, RequestInterceptor interceptor) {
        NetResponse response;
        SyncResult result = new SyncResult();
        String body;
        try {
            if (Logger.isDebuggable()) {
                Logger.info(TAG, "startSyncRequest " + request.getQueryUrl());
            }
            if (isCanceled(request)) {
                result.setSuccess(false);
                return result;
            }
            NetLog.logInfo("sync get from cache begin");
            if (interceptor != null) {
                InterceptResult intercept = interceptor.intercept(request);
                // Only a raw NetResponse that the interceptor marks as both intercepted and
                // proceed counts as a hit here; anything else falls through to the network.
                if (intercept != null && intercept.isIntercepted() && intercept.getResult() != null
                        && intercept.isProceed() && intercept.getResult() instanceof NetResponse) {
                    body = decodeBody((NetResponse) intercept.getResult());
                    NetLog.logInfo("sync get from cache success");
                    result.setSuccess(true);
                    result.setBody(body);
                    return result;
                }
            }
            NetLog.logInfo("sync get from cache fail");

            if (isCanceled(request)) {
                result.setSuccess(false);
                return result;
            }
            NetLog.logInfo("sync get from net");
            // Failures surface as NetworkException and end as an unsuccessful result below.
            response = httpEngine.perform(request);
            if (isCanceled(request)) {
                result.setSuccess(false);
                return result;
            }
            NetLog.logInfo("sync get from net success");

            // Decoding comes before store, so a body that cannot be decoded is never handed to the
            // interceptor to cache.
            body = decodeBody(response);
            if (interceptor != null) {
                interceptor.store(request, response);
            }
            result.setSuccess(true);
            result.setBody(body);

        } catch (NetworkException e) {
            // A canceled request fails quietly without logging the exception.
            if (isCanceled(request)) {
                result.setSuccess(false);
            } else {
                NetLog.logInfo("Request Failed!!!, could not open response entity!!!");
                NetLog.logException(e);
                result.setSuccess(false);
            }
        }
        return result;
    }

    /**
     * Worker whose cache step goes through the task's interceptor, calling intercept to read and
     * store to write.
     */
    public class CacheFirstWorker extends RequestWorker {

        public CacheFirstWorker(int index) {
            super(index);
        }

        @Override
        protected boolean tryCache(RequestTask task) {
            // get data from cache first
            Request request = task.getRequest();
            // run calls tryCache only when the interceptor is non-null, so no null check is needed
            // here.
            InterceptResult intercept = task.getInterceptor().intercept(request);
            ResponseParser mParser = task.getParser();
            if (intercept != null && intercept.isIntercepted() && intercept.getResult() != null) {
                // Without proceed, the intercepted result is taken as already parsed and delivered
                // as it is.
                if (!intercept.isProceed()) {
                    // intercepted and no proceed:intercept result
                    NetLog.logWithRequest(request, "parsed data, invoke onRecvSuccess");
                    notifySuccess(task, intercept.getResult(), true, null);
                    return true;
                } else {
                    NetLog.logWithRequest(request, "original data");
                    // must be the originResponse
                    if (intercept.getResult() instanceof NetResponse) {
                        final NetResponse originResponse = (NetResponse) intercept.getResult();
                        // parse data
                        Object o;
                        try {
                            // Cached raw data goes through the same parser as network data; a
                            // parse exception sends the task to the network.
                            o = parseResponse(request, mParser, originResponse);
                        } catch (ResponseException e) {
                            return false;
                        }

                        if (o != null) {
                            // parse success
                            notifySuccess(task, o, true, originResponse);
                            return true;
                        } else {
                            // A null parse result counts as a miss and falls through to the
                            // network fetch.
                            NetLog.logWithRequest(request, " data from cache parse error, getting from net");
                        }
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }

        @Override
        protected void saveToCache(RequestTask task, NetResponse response) {
            Request request = task.getRequest();
            task.getInterceptor().store(request, response);
        }
    }

    public abstract class RequestWorker extends Thread {

        /**
         * Slot index into workers, runningRequests and cancelFlags.
         */
        protected int workerIndex = 0;

        public RequestWorker(int index) {
            this.workerIndex = index;
        }

        @Override
        public void run() {
            RequestTask task = null;
            while (true) {
                try {
                    // take from Queue first
                    task = requestQueue.pollWithTimeout(20, TimeUnit.SECONDS);
                    // The task is recorded before the checks; the continue statements below skip
                    // the reset at the loop end, and the next poll overwrites the slot.
                    runningRequests[this.workerIndex] = task;
                    if (task == null) { // no request within the timeout, thread
                                        // can die
                        break;
                    }
                    final Request request = task.getRequest();
                    // Tasks missing a request, listener or parser are dropped with no callback.
                    if (request == null) {
                        continue;
                    }
                    if (Logger.isDebuggable())
                        Logger.debug(TAG, "async Request starts!!!--->" + request.getQueryUrl());
                    ResponseListener listener = task.getListener();
                    if (listener == null) {
                        continue;
                    }
                    ResponseParser mParser = task.getParser();
                    if (mParser == null) {
                        continue;
                    }
                    // First cancellation check, before any cache or network work; the listener
                    // gets onCancel.
                    if (cancelIfRequested(request, listener)) {
                        continue;
                    }

                    // 从本地缓存中获取数据
                    NetLog.logWithRequest(request, "get data from cache");
                    RequestInterceptor interceptor = task.getInterceptor();

                    if (interceptor != null) {
                        // On a hit, tryCache has already queued the listener callback.
                        boolean hit = tryCache(task);

                        if (hit) {
                            continue;
                        }
                    }

                    // if the request is cacheable, which means only
                    // retrieving from cache is allowed, return an error
                    // instead of retrieving from network.
                    if (task.isCacheable()) {
                        // Cache-only tasks also end here when there is no interceptor at all.
                        notifyError(task, ErrorCode.ERROR_CACHE_ONLY_NO_DATA, null);
                        continue;
                    }

                    // Checked again because the cache step may have taken time.
                    if (cancelIfRequested(request, listener)) {
                        continue;
                    }

                    // cached data did not hit, getting from net
                    NetLog.logWithRequest(request, "cache did not hit, get data from net");
                    // data from net was get firstly, and parsed by the parser
                    final NetResponse originResponse = httpEngine.perform(request);

                    // parse data
                    NetLog.logWithRequest(request, "get " + originResponse + "from net , begin to parse it");
                    final Object o = parseResponse(request, mParser, originResponse);
                    if (o != null) {
                        NetLog.logWithRequest(request, "get " + o + " after parse, save to cache");
                        // The parsed object is attached before saving; a store such as
                        // FileDataCache.store clears it again before writing.
                        originResponse.setPayload(o);
                        // save data got from net to cache
                        if (interceptor != null) {
                            saveToCache(task, originResponse);
                        }

                        NetLog.logWithRequest(request, "refresh ui success");
                        notifySuccess(task, o, false, originResponse);
                    } else {
                        NetLog.logInfo("parsed Data is null");
                        // A parser returning null is reported as a network failure, with the raw
                        // response passed to the listener.
                        notifyError(task, ErrorCode.ERROR_DEFAULT_NET_FAILED, originResponse);
                    }
                } catch (NetworkException e) {
                    NetLog.logException(e);
                    // NetworkException carries the failed response, which is passed on to the
                    // listener.
                    notifyError(task, ErrorCode.ERROR_DEFAULT_NET_FAILED, e.response);
                } catch (Exception e) {
                    // Any other exception is reported as the same error, but with no response.
                    NetLog.logException(e);
                    notifyError(task, ErrorCode.ERROR_DEFAULT_NET_FAILED, null);
                }
                // Clears the slot after a handled task so isRunning no longer reports it.
                runningRequests[this.workerIndex] = null;
                task = null;
            }// while (true)
            // Reached only after an idle timeout; this frees the slot for a new worker.
            onWorkerFinished(this.workerIndex);
        }// run()

        // try to retrieve the data from cache.
        // return true if cache hit, the listener has then been invoked.
        protected abstract boolean tryCache(RequestTask task);

        protected abstract void saveToCache(RequestTask task, NetResponse originResponse);
    }

    /**
     * Delivery is deferred through post, and cancellation is checked again when the callback runs,
     * so a request canceled in the meantime gets onCancel instead of onSuccess.
     */
    protected final void notifySuccess(final RequestTask task, final Object data, final boolean fromCache,
            final NetResponse response) {
        post(new Runnable() {
            @Override
            public void run() {
                Request request = task.getRequest();
                ResponseListener listener = task.getListener();
                if (listener != null) {
                    if (request != null && request.isCanceled()) {
                        listener.onCancel();
                    } else {
                        listener.onSuccess(data, fromCache, response);
                    }
                }
            }
        });
    }

    /**
     * Same deferred delivery and late cancel check as notifySuccess.
     */
    protected void notifyError(final RequestTask task, final ErrorCode error, final NetResponse response) {
        post(new Runnable() {
            @Override
            public void run() {
                Request request = task.getRequest();
                ResponseListener listener = task.getListener();
                if (listener != null) {
                    if (request != null && request.isCanceled()) {
                        listener.onCancel();
                    } else {
                        listener.onError(error, response);
                    }
                }
            }
        });
    }

    protected void notifyCancel(final ResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Any exception from reading or parsing becomes a ResponseException; a null from the parser is
     * returned as it is, and callers treat it as failure.
     */
    protected Object parseResponse(Request request, ResponseParser mParser, NetResponse originResponse)
            throws ResponseException {
        Object parsedData = null;
        try {
            String responseString = readResponseString(request, originResponse);
            parsedData = mParser.parse(originResponse, responseString);
            return parsedData;
        } catch (Exception e) {
            NetLog.logWithRequest(request, "exception occured when parsing data");
            NetLog.logException(e);
            throw new ResponseException();
        }
    }

    /**
     * Null data decodes to an empty string, so the parser always gets a non-null string.
     */
    protected String readResponseString(Request request, NetResponse originResponse) {
        String responseString = "";
        try {
            if (originResponse.data != null) {
                responseString = new String(originResponse.data, HTTP.UTF_8);
            } else {
                responseString = "";
            }
        } catch (Exception e) {
            NetLog.logException(e);
        }
        NetLog.logWithRequest(request, "net response string is : " + responseString);
        return responseString;
    }

    /**
     * Unlike readResponseString, null data fails here: new String throws, and that becomes a
     * ResponseException.
     */
    private String decodeBody(NetResponse response) throws ResponseException {
        String body = null;
        try {
            body = new String(response.data, HTTP.UTF_8);
        } catch (Exception e) {
            throw new ResponseException();
        }
        return body;
    }

    private static final String TAG = RequestDispatcher.class.getSimpleName();
    private static final String CACHE_NAME = "data_cache";
    private static final long QUEUE_POLL_TIMEOUT_SECONDS = 20;

    // check if canceled right now, invoke cancel callback
    private boolean cancelIfRequested(Request request, ResponseListener listener) {
        boolean hasCanceled = false;
        if (request.isCanceled()) {
            NetLog.logWithRequest(request, "request " + request + " canceled");
            // invoke the cancel callback
            notifyCancel(listener);
            hasCanceled = true;
        }
        return hasCanceled;
    }

    /**
     * Linear scan of the slots comparing with equals; a null task is never reported as running.
     */
    protected boolean isRunning(RequestTask task) {
        if (task != null) {
            for (int i = 0; i < this.runningRequests.length; i++) {
                RequestTask running = this.runningRequests[i];
                if (running != null) {
                    if (running.equals(task)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected String getTag() {
        return CACHE_NAME;
    }
}
