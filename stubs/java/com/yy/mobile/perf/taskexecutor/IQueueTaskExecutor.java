// Stand-in for the maker's perf task-executor library (not served): an executor that runs its tasks one by one.
package com.yy.mobile.perf.taskexecutor;

public interface IQueueTaskExecutor extends ITaskExecutor {
}
