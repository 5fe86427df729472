package com.prirotor.app.engine.local;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 缓冲队列，支持优先级处理,线程数
 */
public class RequestQueue {

    /**
     * 默认的线程数
     */
    private static final int DEFAULT_THREAD_COUNT = 4;

    /**
     * 请求唯一序列生成器
     */
    private AtomicInteger sequenceGenerator = new AtomicInteger();

    /**
     * 正在进行的队列list
     * 添加到请求队列的请求都将缓存在其中
     */
    private final Set<Request> currentRequests = new HashSet<>();

    /**
     * 工作缓存队列. 正在进行的请求会被加入到这, 支持优先级
     */
    private final PriorityBlockingQueue<Request> queue = new PriorityBlockingQueue<>();

    /**
     * 线程数组
     */
    private Dispatcher[] dispatchers;


    /**
     * Allocates the slots only. No thread runs until start.
     */
    public RequestQueue() {
        dispatchers = new Dispatcher[DEFAULT_THREAD_COUNT];
    }

    /**
     * A negative count throws NegativeArraySizeException. LocalEngine passes only positive values.
     */
    public RequestQueue(int threadCount) {
        dispatchers = new Dispatcher[threadCount];
    }

    /**
     * 开启执行任务
     */
    public void start() {
        stop();  // Make sure any currently running dispatchers are stopped.
        // Create dispatchers (and corresponding threads) up to the pool size.
        for (int i = 0; i < dispatchers.length; i++) {
            // All dispatchers take from the same shared queue, so a request runs on whichever
            // thread is free.
            Dispatcher networkDispatcher = new Dispatcher(queue);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * 停止执行任务
     */
    public void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            if (dispatchers[i] != null) {
                // quit only signals the thread. It does not wait for a request in progress to
                // finish.
                dispatchers[i].quit();
            }
        }
    }

    public int getSequenceNumber() {
        // Starts at 1 and rises by one per added request.
        return sequenceGenerator.incrementAndGet();
    }


    /**
     * 根据Filter来取消Request或所有的Requests
     */
    public void cancelAll(Filter filter) {
        // Cancelling only flags the request. It stays queued, and its supplier still runs.
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                if (filter.matches(request)) {
                    request.cancel();
                }
            }
        }
    }

    public interface Filter {
        boolean matches(Request<?> request);
    }

    /**
     * 加入请求到请求队列中
     */
    public Request add(Request request) {
        // Add it to the set of current requests.
        synchronized (currentRequests) {
            // Registered first so cancelAll can reach it. The sequence must be set before the
            // queue insert, because ordering reads it.
            currentRequests.add(request);
        }

        // Process requests in the order they are added.
        request.setSequence(getSequenceNumber());
        //添加到队列中
        queue.add(request);

        return request;
    }

    /**
     * 从正在进行的请求集合中移除
     */
    void finish(Request request) {
        synchronized (currentRequests) {
            // Uses the same lock as add and cancelAll, because HashSet is not thread-safe.
            currentRequests.remove(request);
        }
    }

}
