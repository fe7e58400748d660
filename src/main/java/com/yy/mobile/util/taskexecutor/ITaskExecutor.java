package com.yy.mobile.util.taskexecutor;

/**
 * Runs tasks after a delay, in the order the executor gives them.
 */
public interface ITaskExecutor {
    void execute(Runnable runnable, long delay);

    void removeTask(Runnable task);
}
