/*
 * Holds one shared thread pool for the process and runs each task passed to execute on it.
 */
package com.belriria.keeperclient.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs blocking work off the main thread.
 */
public final class ThreadPoolManager {

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private final ExecutorService mExecutor;

    private ThreadPoolManager() {
        AtomicInteger count = new AtomicInteger();
        // There are always at least two threads: a phone reporting 8 processors gets 8, and one
        // reporting 1 gets 2.
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        // Core and maximum size are equal and the queue is unbounded, so tasks beyond the thread
        // count wait in the queue and are never rejected for lack of space.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
                    // Threads are numbered 1, 2 and so on in creation order, and threads made
                    // again after a timeout take the next numbers.
                    Thread thread = new Thread(runnable, "ThreadPoolManager-" + count.incrementAndGet());
                    // Pool threads never keep the process alive.
                    thread.setDaemon(true);
                    return thread;
                });
        // Idle threads end after 30 s.
        executor.allowCoreThreadTimeOut(true);
        mExecutor = executor;
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
