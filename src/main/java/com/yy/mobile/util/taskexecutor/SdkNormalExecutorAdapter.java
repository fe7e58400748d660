/*
 * Throttles the Runnables handed to execute. Each one is wrapped in a ProtoRunnable and appended
 * to a FIFO list. runNextTask hands the head of that list to YYTaskExecutor.post, but only while
 * runningCount is below maxConcurrent. When a wrapped task ends, finishTask frees its slot and
 * dispatches at most one queued task. runningCount and pendingTasks are shared state guarded by
 * the adapter's own lock.
 */
package com.yy.mobile.util.taskexecutor;

import com.yy.mobile.config.ConfigManager;
import com.yy.mobile.util.utils.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Runs at most maxConcurrent tasks at a time, queuing the rest.
 */
public class SdkNormalExecutorAdapter implements Executor {
    private static final int DEFAULT_MAX_CONCURRENT = 5;
    private volatile int runningCount = 0;
    private ArrayList<ProtoRunnable> pendingTasks = new ArrayList<>();
    private int maxConcurrent;
    private String tag;

    /**
     * A non-positive maxConcurrent falls back to 5 and an empty tag to the class name, so (0, "")
     * gives 5 slots logged under "SdkNormalExecutorAdapter".
     */
    public SdkNormalExecutorAdapter(int maxConcurrent, String tag) {
        this.maxConcurrent = maxConcurrent;
        this.tag = tag;
        if(maxConcurrent<=0){
            this.maxConcurrent = DEFAULT_MAX_CONCURRENT;
        }
        if(StringUtils.isEmpty(tag)){
            this.tag = "SdkNormalExecutorAdapter";
        }
    }

    private void runNextTask(){
        ProtoRunnable r = null;
        synchronized (this){
            if(runningCount<maxConcurrent && pendingTasks.size()>0){
                r = pendingTasks.get(0);
                pendingTasks.remove(0);
                if(r!=null) {
                    ++runningCount;
                }
            }
        }
        // Posting happens after the lock is released, so the lock is not held while the task is
        // handed to YYTaskExecutor.
        if(r!=null){
            YYTaskExecutor.post(r);
        }
    }

    /**
     * The slot is freed before the dispatch attempt; otherwise runNextTask would still see every
     * slot taken and the queue would stall.
     */
    private void finishTask(ProtoRunnable protoRunnable){
        synchronized (this){
            --runningCount;
        }
        runNextTask();
    }

    public class ProtoRunnable implements Runnable{
        public final Runnable task;
        public ProtoRunnable(Runnable task){
            this.task = task;
        }
        public final void run(){
            try{
                if(task!=null)task.run();
                finishTask(this);
                if(ConfigManager.INSTANCE.getDebug() && this.task != null) {
                    // pendingTasks is read under the same lock that execute and runNextTask use to
                    // modify it.
                    synchronized (SdkNormalExecutorAdapter.this) {
                        Logger.info2(tag, "onTaskFinished:" + this.task + "  RunnablesToPost:" + pendingTasks.size());
                    }
                }
            }catch (Throwable e){
                // A throwing task still releases its slot and triggers the next dispatch before
                // the error is logged and rethrown.
                finishTask(this);
                Logger.info2(tag,"onTaskFinished:" + this.task + " error:" + e);
                throw e;
            }
        }
    }

    @Override
    public void execute(Runnable runnable) {
        synchronized (this){
            pendingTasks.add(new ProtoRunnable(runnable));
        }
        // Dispatches at once if a slot is free; otherwise the task waits until a finishing task's
        // finishTask pulls it.
        runNextTask();
    }
}
