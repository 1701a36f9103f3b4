/*
 * Holds the main-thread Handler and four fixed thread pools that load tasks are submitted to: a
 * two-thread network pool, decode and transform pools of the given size, and a one-thread disk
 * pool.
 */
package com.talrato.moment.bitblast;

import android.os.Handler;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Manages thread-pool.
 */
public class ExecutorProvider {

    private final Handler mainHandler;

    private final ExecutorService networkExecutor;
    private final ExecutorService decodeExecutor;
    private final ExecutorService transformExecutor;
    private final ExecutorService diskExecutor;

    public ExecutorProvider(Handler mainHandler, int threads) {
        this.mainHandler = mainHandler;
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        
        // Uses the default thread factory, so its threads keep normal priority;
        // getNetworkExecutor() and getDownloadExecutor() both return this pool.
        networkExecutor = Executors.newFixedThreadPool(2);
        decodeExecutor = Executors.newFixedThreadPool(threads, threadFactory);
        transformExecutor = Executors.newFixedThreadPool(threads, threadFactory);
        // A single thread runs disk jobs one at a time in submission order.
        diskExecutor = Executors.newFixedThreadPool(1, threadFactory);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
    
    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }
    
    public ExecutorService getDownloadExecutor() {
        return networkExecutor;
    }

    public ExecutorService getDecodeExecutor() {
        return decodeExecutor;
    }

    public ExecutorService getTransformExecutor() {
        return transformExecutor;
    }

    public ExecutorService getDiskExecutor() {
        return diskExecutor;
    }

    private class PriorityThreadFactory implements ThreadFactory {
        private final int priority;

        public PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The priority is set inside the new thread because Process.setThreadPriority()
            // applies to the calling thread; a failure is ignored so the task still runs.
            Runnable wrapper = () -> {
                try {
                    Process.setThreadPriority(priority);
                } catch (Throwable t) {
                }
                r.run();
            };
            return new Thread(wrapper);
        }
    }
}
