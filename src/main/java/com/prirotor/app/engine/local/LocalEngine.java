/*
 * Lazy singleton that owns one RequestQueue. init builds and starts the queue once, add hands
 * requests to it, and cancelAll marks every tracked request canceled.
 */
package com.prirotor.app.engine.local;

/**
 * 管理 {@link RequestQueue}
 */
public class LocalEngine {

    private volatile static LocalEngine instance = null;

    public static LocalEngine getInstance() {
        if (instance == null) {
            synchronized (LocalEngine.class) {
                if (instance == null) {
                    instance = new LocalEngine();
                }
            }
        }
        return instance;
    }

    private RequestQueue queue;


    /**
     * queueSize becomes the number of dispatcher threads that RequestQueue starts. A later call
     * with any positive value keeps the first queue.
     */
    public synchronized void init(int queueSize) {
        if(queueSize<=0){
            throw new IllegalArgumentException("LocalEngine inii failed.Queue size is zero");
        }
        if (queue == null) {
            queue=new RequestQueue(queueSize);
            queue.start();
        }
    }

    public boolean isInitialized(){
        return queue != null;
    }

    /**
     * 添加一个请求
     */
    public <T> void add(Request<T> request) {
        if (queue == null) {
            throw new IllegalArgumentException("LocalEngine not initialized");
        }
        queue.add(request);
    }

    /**
     * 取消所有
     */
    public void cancelAll() {
        // Requires init first. Every tracked request is marked canceled, so its consumer is
        // skipped when it is dispatched, though its supplier still runs.
        queue.cancelAll(new RequestQueue.Filter() {
            @Override
            public boolean matches(Request<?> request) {
                return true;
            }
        });
    }

}
