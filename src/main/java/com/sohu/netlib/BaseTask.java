/*
 * Base for task classes. Subclasses supply a tag, check a request's cancel state through
 * isCanceled (which logs when the request is canceled), and reset per-task flags in cancelFlags by
 * index. post hands work to one Handler on the main thread that all tasks share.
 */
package com.sohu.netlib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTask {

    protected AtomicBoolean[] cancelFlags;
    protected abstract String getTag();
    /**
     * Runs r on the main thread's Looper.
     */
    public final void post(Runnable r){
        mainHandler.post(r);
    }

    protected boolean isCanceled(Request request) {
        boolean isCanceled = false;
        if (request.isCanceled()) {
            NetLog.logWithRequest(request, "request " + request + " canceled");
            isCanceled = true;
        }
        return isCanceled;
    }

    protected void clearCancelFlag(int taskId) {
        // taskId indexes cancelFlags directly, so a subclass must allocate the array large enough
        // to cover the id, or this call throws.
        cancelFlags[taskId].set(false);
    }
    
    /** Used for posting runnables. */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
}
