/*
 * Extends ThreadPoolExecutor with a count of submitted, unfinished tasks and an execute policy
 * built on it. execute raises activeCount once per call and afterExecute lowers it. isBusy
 * compares that count with the pool size to choose between putting the command straight into the
 * work queue via superOffer and calling ThreadPoolExecutor.execute. Each execute also resizes the
 * maximum pool: it shrinks to corePoolSize when load is low and the pool has grown, at most once
 * per idle interval, and is restored to the constructor's maximum otherwise.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.SystemClock;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可暴露工作状态的线程池
 */
public class StatableThreadPoolExecutor extends ThreadPoolExecutor{
    private final AtomicInteger activeCount = new AtomicInteger();
    private final long idleTimeoutMs;
    private final int maxPoolSize;
    private long lastAdjustTime;
    private final UnifyLinkedBlockingQueue overflowQueue;
    /**
     * Uses a 10-second interval between shrinks.
     */
    public StatableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                      TimeUnit unit, UnifyLinkedBlockingQueue workQueue,
                                      ThreadFactory threadFactory, RejectedExecutionHandler handler){
        this(corePoolSize, maximumPoolSize, keepAliveTime, unit, 10, TimeUnit.SECONDS, workQueue, threadFactory, handler);
    }

    public StatableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                      TimeUnit unit, long idleTimeout, TimeUnit idleUnit,
                                      UnifyLinkedBlockingQueue workQueue,
                                      ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        // The queue keeps its own type so that execute can call superOffer, which BlockingQueue
        // does not declare.
        overflowQueue = workQueue;
        maxPoolSize = maximumPoolSize;
        idleTimeoutMs = idleUnit.toMillis(idleTimeout);

    }

    public int getRunningTasks(){
        return activeCount.get();
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        activeCount.decrementAndGet();
    }

    public boolean isBusy(){
        int poolSize = getPoolSize();
        int activeCount = this.activeCount.get();
        int poolMaxSize = getMaximumPoolSize();
        // Busy when threads outnumber unfinished tasks, so an idle thread can take from the queue,
        // or when the pool is at its maximum. For example, pool 4 with active 3 is busy, while
        // pool 3, active 3, max 8 is not.
        return poolSize>activeCount || poolSize>=poolMaxSize ;
    }

    @Override
    public void execute(Runnable command) {
        if(isBusy()){
            overflowQueue.superOffer(command);
        }else{
            super.execute(command);
        }
        int corePoolSize = getCorePoolSize();
        int activeCount = this.activeCount.incrementAndGet();
        // Example: core 4, active 1 after the increment, pool 6 gives 1*2<4 and 6>4, so once more
        // than idleTimeoutMs has passed since the last adjustment the maximum drops to 4.
        if(activeCount*2<corePoolSize && getPoolSize()>corePoolSize){
            if((SystemClock.uptimeMillis()-lastAdjustTime)>idleTimeoutMs){
                lastAdjustTime = SystemClock.uptimeMillis();
                setMaximumPoolSize(corePoolSize);
            }
        }else{
            setMaximumPoolSize(maxPoolSize);
            // Load above core refreshes lastAdjustTime, so a shrink needs a full idle interval
            // after the last busy moment.
            if(activeCount>corePoolSize){
                lastAdjustTime = SystemClock.uptimeMillis();
            }
        }
    }
}
