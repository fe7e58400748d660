/*
 * Logs warnings when pooled tasks wait, run or pile up longer than set limits. Each check compares
 * a difference of timestamps held on YYTaskExecutor.ExecutorRunnable against one threshold, and
 * stack traces are added only when ConfigManager reports debug mode. The queue check also reports
 * busy threads to YYTaskExecutor and raises its own limit after firing, so an instance keeps state
 * between calls.
 */
package com.yy.mobile.util.taskexecutor

import com.yy.mobile.config.ConfigManager
import com.yy.mobile.util.taskexecutor.Logger.info2
import com.yy.mobile.util.taskexecutor.Logger.warn2
import com.yy.mobile.util.utils.TextUtils
import java.util.concurrent.ThreadPoolExecutor

/**
 * Thresholds are mutable and belong to each instance. The default queue limit is twice the
 * processor count, and the time limits are compared against millisecond differences.
 */
open class DefaultWarningStrategy(
    private var warningQueueSize: Int = RuntimeCompat.availableProcessors() * 2,
    private var warningLaterRuntime: Int = 2 * 1000,
    private var warningExecutingRuntime: Int = 1 * 1000,
    private var warningExecutedRunTime: Int = 1 * 1000
) : IWarningStrategy {

    companion object {
        const val TAG = "ThreadMonitor"
    }

    override fun checkStartDelay(runnable: YYTaskExecutor.ExecutorRunnable) {
        // Start delay is endTime minus startTime. With the 2000 default, a gap of 2500 logs at
        // info level, while a gap of exactly 2000 does not.
        val laterRuntime = runnable.endTime - runnable.startTime
        if (laterRuntime > warningLaterRuntime) {
            info2(TAG, "$runnable[${runnable.threadName}] run later : $laterRuntime")
        }
    }

    override fun checkQueueSize(
        poolName: String,
        threadPoolExecutor: ThreadPoolExecutor,
        executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>
    ) {
        val size = threadPoolExecutor.queue.size
        if (size > warningQueueSize) {
            // Raise the threshold so the same backlog is not reported again
            warningQueueSize = (size * 1.25).toInt()
            val key = "$TAG-QA-$poolName"
            warn2(
                key,
                "waiting task size:" + size + " executing task size:" + executingRunnableCache.values.size
            )
            for (execting in executingRunnableCache.values) {
                // Every executing task is logged here with its time from endTime to now, without
                // the threshold that checkExecutingTasks applies.
                val runtime = System.currentTimeMillis() - execting.endTime
                warn2(key, "executing runnable = $execting, [${execting.threadName}]runtime = $runtime")
                if (ConfigManager.getDebug()) {
                    warn2(key, "trace :" + TextUtils.formatStackTrace(execting.stackTrace))
                }
            }
            YYTaskExecutor.reportBusyThreads(poolName, size)
        }
    }

    override fun checkExecutingTasks(
        poolName: String,
        executingRunnableCache: Map<Runnable, YYTaskExecutor.ExecutorRunnable>
    ) {
        val key = "$TAG-$poolName"
        for (execting in executingRunnableCache.values) {
            val runtime = System.currentTimeMillis() - execting.endTime
            if (runtime > warningExecutingRuntime) {
                warn2(key, "executing runnable = $execting, [${execting.threadName}]runtime = $runtime")
                if (ConfigManager.getDebug()) {
                    warn2(key, "trace :" + TextUtils.formatStackTrace(execting.stackTrace))
                }
            }
        }
    }

    override fun checkExecutedTime(runnable: YYTaskExecutor.ExecutorRunnable) {
        // Run time is cpuTime minus endTime, so the result depends on how the executor fills both
        // fields before this call.
        val runtime = runnable.cpuTime - runnable.endTime
        if (runtime > warningExecutedRunTime) {
            warn2(TAG, "executed runnable = $runnable, [${runnable.threadName}]runtime = $runtime")
            if (ConfigManager.getDebug()) {
                warn2(TAG, "trace :" + TextUtils.formatStackTrace(runnable.stackTrace))
            }
        }
    }
}
