/*
 * Declares the four checks ThreadMonitor runs against a pool: start delay, queue backlog,
 * long-running executing tasks and finished task duration. Implementations choose the thresholds
 * and the output.
 */
package com.yy.mobile.util.taskexecutor

import java.util.concurrent.ThreadPoolExecutor

interface IWarningStrategy {

    fun checkStartDelay(runnable: YYTaskExecutor.ExecutorRunnable)

    fun checkQueueSize(
        poolName: String,
        threadPoolExecutor: ThreadPoolExecutor,
        executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>
    )

    fun checkExecutingTasks(
        poolName: String,
        executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>
    )

    fun checkExecutedTime(runnable: YYTaskExecutor.ExecutorRunnable)
}
