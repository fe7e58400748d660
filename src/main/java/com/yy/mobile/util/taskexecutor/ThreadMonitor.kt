/*
 * Routes monitoring checks from the task executor to one of two warning strategies, one for the IO
 * pool and one for the normal pool. Queue checks and executing checks are tagged with the pool
 * name "IO" or "Normal". By default each strategy is a separate DefaultWarningStrategy, so a
 * threshold raised by one pool's queue check never affects the other pool.
 */
package com.yy.mobile.util.taskexecutor

import java.util.concurrent.ThreadPoolExecutor

object ThreadMonitor {
    const val TAG = "ThreadMonitor"

    /**
     * Both fields can be reassigned to swap in different thresholds or reporting, and later calls
     * use the new instance.
     */
    var normalStrategy: IWarningStrategy = DefaultWarningStrategy()
    var ioStrategy: IWarningStrategy = DefaultWarningStrategy()

    fun checkIoStartDelay(runnable: YYTaskExecutor.ExecutorRunnable) {
        ioStrategy.checkStartDelay(runnable)
    }

    fun checkNormalStartDelay(runnable: YYTaskExecutor.ExecutorRunnable) {
        normalStrategy.checkStartDelay(runnable)
    }

    fun checkIoExecuted(runnable: YYTaskExecutor.ExecutorRunnable) {
        ioStrategy.checkExecutedTime(runnable)
    }

    fun checkNormalExecuted(runnable: YYTaskExecutor.ExecutorRunnable) {
        normalStrategy.checkExecutedTime(runnable)
    }

    fun checkIoQueue(threadPoolExecutor: ThreadPoolExecutor, executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>) {
        ioStrategy.checkQueueSize("IO", threadPoolExecutor, executingRunnableCache)
    }

    fun checkNormalQueue(threadPoolExecutor: ThreadPoolExecutor, executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>) {
        normalStrategy.checkQueueSize("Normal", threadPoolExecutor, executingRunnableCache)
    }

    fun checkIoExecuting(executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>) {
        ioStrategy.checkExecutingTasks("IO", executingRunnableCache)
    }

    fun checkNormalExecuting(executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>) {
        normalStrategy.checkExecutingTasks("Normal", executingRunnableCache)
    }
}
