/*
 * Base for load steps that run on an executor and can be cancelled; the Future from submitTo()
 * lets cancel() also stop the queued or running job.
 */
package com.talrato.moment.bitblast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class LoadTask implements Runnable {

    /**
     * Volatile so a worker thread sees a cancel made from another thread.
     */
    private volatile boolean cancelled;

    private volatile boolean delivered;
    private Future<?> future;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // future is null when the task was never submitted; onCancel() runs in both cases.
        if (future != null) future.cancel(mayInterruptIfRunning);
        onCancel();
    }
    
    public abstract void onCancel();

    protected void setDelivered(boolean value) {
        delivered = value;
    }
    
    public void submitTo(ExecutorService executor) {
        future = executor.submit(this);
    }
}
