// Stand-in for the maker's perf task-executor library (not served): the executor contract that the
// statistics and push SDKs accept from the app.
package com.yy.mobile.perf.taskexecutor;

public interface ITaskExecutor {
    void execute(Runnable runnable, long delay);

    void execute(Runnable runnable, long delay, int priority);

    void execute(Runnable runnable, Runnable callback, long delay);

    void execute(Runnable runnable, Runnable callback, long delay, int priority);

    void removeTask(Runnable runnable);
}
