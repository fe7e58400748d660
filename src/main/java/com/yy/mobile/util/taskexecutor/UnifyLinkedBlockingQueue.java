package com.yy.mobile.util.taskexecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Work queue and rejection handler in one: offer() refuses, so the pool starts threads up to its
 * maximum before anything waits; a task the pool then rejects, or that a busy
 * StatableThreadPoolExecutor hands over, is queued through superOffer().
 */
public class UnifyLinkedBlockingQueue extends LinkedBlockingQueue<Runnable> implements RejectedExecutionHandler {

    @Override
    public boolean offer(Runnable runnable) {
        return false;
    }

    public boolean superOffer(Runnable runnable) {
        return super.offer(runnable);
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        if (!executor.isShutdown()) {
            superOffer(runnable);
        }
    }
}
