// Stand-in for the maker's perf task-executor library (not served): the app-wide executor with main-thread posts.
package com.yy.mobile.perf.taskexecutor;

public interface IYYTaskExecutor extends ITaskExecutor {
    IQueueTaskExecutor createAQueueExcuter();

    boolean isMainThread();

    void postIdleRunnableToMainThread(Runnable runnable);

    void removeRunnableFromMainThread(Runnable runnable);

    void postToMainThread(Runnable runnable, long delay);
}
