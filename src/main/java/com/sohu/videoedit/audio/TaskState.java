/*
 * Keeps three flags for an asynchronous task: cancelled, finished and failed. Each starts false
 * and can only be set to true; all accessors are synchronized on the instance, so a flag set on
 * one thread is visible to others.
 */
package com.sohu.videoedit.audio;

/**
 * 用于保存异步任务的状态
 *
 */
public class TaskState {

    private boolean cancelled = false;
    private boolean finished = false;
    private boolean failed = false;

    public synchronized void cancel() {
        cancelled = true;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }


    public synchronized void finish() {
        finished = true;
    }

    public synchronized boolean isFinished() {
        return finished;
    }


    public synchronized void fail() {
        failed = true;
    }

    public synchronized boolean isFailed() {
        return failed;
    }
}
