package com.yy.mobile.util.taskexecutor;

/**
 * Runs its tasks one after another, in order, on the task executor's pools.
 */
public interface IQueueTaskExecutor extends ITaskExecutor {
    void removeTask(Runnable task);

    void execute(Runnable runnable, long delay);

    void execute(Runnable runnable, long delay, int priority);

    void execute(Runnable runnable, Runnable callback, long delay);

    void execute(Runnable runnable, Runnable callback, long delay, int priority);
}
