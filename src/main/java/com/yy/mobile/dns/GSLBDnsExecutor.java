/*
 * Adapts one StatableThreadPoolExecutor to ThreadPoolMgr.ITaskExecutor. Each interface method
 * forwards to that executor's counts, state, execution or shutdown.
 */
package com.yy.mobile.dns;

import com.yy.gslbsdk.thread.ThreadPoolMgr;
import com.yy.mobile.util.taskexecutor.FifoPriorityThreadPoolExecutor;
import com.yy.mobile.util.taskexecutor.RuntimeCompat;
import com.yy.mobile.util.taskexecutor.StatableThreadPoolExecutor;
import com.yy.mobile.util.taskexecutor.UnifyLinkedBlockingQueue;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool starts with 2 core threads and allows at least 3, or the processor count if higher.
 * Thread names start with "YYGslbTask-" and uncaught throwables are logged.
 */
public class GSLBDnsExecutor implements ThreadPoolMgr.ITaskExecutor {

    private final ThreadPoolExecutor executor;

    public GSLBDnsExecutor() {
        final UnifyLinkedBlockingQueue blockingQueue = new UnifyLinkedBlockingQueue();
        // The same queue object is passed both as the work queue and again as the last argument.
        executor = new StatableThreadPoolExecutor(2, Math.max(3, RuntimeCompat.availableProcessors()),
                30L, TimeUnit.SECONDS, 20L, TimeUnit.SECONDS,
                blockingQueue, new FifoPriorityThreadPoolExecutor.DefaultThreadFactory("YYGslbTask-",
                FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG), blockingQueue);
    }

    @Override
    public int d() {
        // Counts the threads running tasks right now, not the size of the pool.
        return executor.getActiveCount();
    }

    @Override
    public int a() {
        // Counts the threads currently in the pool, whether busy or idle.
        return executor.getPoolSize();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean c(Runnable command) {
        // Returns true whenever execute returns without throwing.
        executor.execute(command);
        return true;
    }

    @Override
    public void b(long timeout) {
        // shutdownNow interrupts running tasks and discards queued ones without waiting for
        // anything to finish.
        executor.shutdownNow();
    }
}
