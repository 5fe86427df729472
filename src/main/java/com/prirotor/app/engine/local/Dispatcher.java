/*
 * Worker thread that blocks on a shared request queue and runs each request's deliver in turn. It
 * keeps going after any exception until quit stops it.
 */
package com.prirotor.app.engine.local;

import android.os.Process;

import com.prirotor.app.engine.log.BfLog;

import java.util.concurrent.BlockingQueue;

/**
 * 分发器
 */
public class Dispatcher extends Thread {

    private static final String TAG = "Dispatcher";

    /**
     * 线程退出标记
     */
    private volatile boolean quitting = false;

    /**
     * The queue of requests to service.
     */
    private final BlockingQueue<Request> queue;

    public Dispatcher(BlockingQueue<Request> queue) {
        this.queue = queue;
    }

    public void quit() {
        // The flag is set before the interrupt so that an interrupted take already sees quitting
        // and the loop returns. If the interrupt lands during deliver instead, the next take
        // throws at once.
        quitting = true;
        interrupt();
    }


    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                Request request= queue.take();
                request.deliver();
            } catch (InterruptedException e) {
                if (quitting) {
                    return;
                }
            }catch (Exception e){
                // Any other failure is only logged, and the thread goes on serving the queue.
                BfLog.error(TAG,"Unhandled exception :"+e.toString());
            }
        }
    }


}
