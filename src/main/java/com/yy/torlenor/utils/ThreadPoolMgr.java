/*
 * Provides one process-wide ThreadPoolExecutor, created on the first getExecutor call with
 * double-checked locking on the volatile field. The pool keeps 2 core threads and an unbounded
 * queue, so tasks submitted while both threads are busy wait in the queue. isRunning and stop are
 * instance methods but act on that same static executor, so they rely on getExecutor having
 * created it.
 */
package com.yy.torlenor.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolMgr {
    private static volatile ThreadPoolExecutor executor;
    // 核心线程数
    private final static int CORE = 2;
    // 最大线程数
    private final static int SUM = 3;
    private static final int SECONDS = 30;

    public ThreadPoolMgr() {

    }

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ThreadPoolMgr.class) {
                if (executor == null) {
                    // The second null check inside the lock stops two racing threads from each
                    // building a pool. Threads above the core count end after 30 idle seconds.
                    executor = new ThreadPoolExecutor(CORE,
                            SUM,
                            SECONDS,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>()
                    );
                }
            }
        }
        return executor;
    }

    public boolean isRunning() {
        return !executor.isShutdown();
    }

    public void stop() {
        // shutdownNow interrupts running tasks and drops queued ones. Afterwards getExecutor keeps
        // returning this shut-down pool, because the field stays non-null.
        executor.shutdownNow();
    }
}
