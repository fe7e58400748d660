/*
 * Runs each submitted download task in its own coroutine on the Default dispatcher and keeps a map
 * from Job to task so a task can be cancelled by its id or all tasks at once. A counter goes up on
 * submit and down in each coroutine's finally block; it backs getActiveCount and isIdle. Every map
 * access synchronizes on the engine. After shutdown the scope is inactive and submit returns
 * false.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import com.yy.mobile.reactnative.utils.RLog
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

class CoroutineDownloadEngine : DownloadEngine {

    private val scope by lazy {
        CoroutineScope(Dispatchers.Default)
    }

    private val pendingCount = AtomicInteger(0)

    private var taskMap = mutableMapOf<Job, AbsDownloadTask>()

    private fun launchTask(task: AbsDownloadTask): Job {
        // ATOMIC start means the coroutine cannot be cancelled before its body begins, so the
        // finally block always runs and pendingCount stays balanced.
        return scope.launch(start = CoroutineStart.ATOMIC) {
            try {
                task.run()
            } finally {
                RLog.debug("CoroutineDownloadEngine", "launch finish!")
                removeTask(coroutineContext.job)
                pendingCount.decrementAndGet()
            }
        }
    }

    private fun removeTask(job: Job) {
        synchronized(this) {
            taskMap.remove(job)
        }
    }

    override fun cancelAll() {
        synchronized(this) {
            taskMap.forEach {
                it.key.cancel()
            }
            // Clearing here means later removeTask calls from the cancelled jobs' finally blocks
            // find nothing to remove.
            taskMap.clear()
        }
    }

    override fun getActiveCount(): Int {
        return pendingCount.get()
    }

    override fun cancelTask(uri: Long) {
        synchronized(this) {
            // Only the first entry whose taskId matches is cancelled; its entry leaves the map
            // when that coroutine's finally block runs.
            val job = taskMap.entries.find {
                it.value.taskId == uri
            }?.key
            job?.cancel()
        }
    }

    override fun isIdle(): Boolean {
        return pendingCount.get() == 0
    }

    override fun submit(task: AbsDownloadTask): Boolean {
        if (!scope.isActive) {
            return false
        }
        task.pending()
        pendingCount.incrementAndGet()
        synchronized(this) {
            taskMap[launchTask(task)] = task
        }
        return true
    }

    override fun isActive(): Boolean {
        return scope.isActive
    }

    override fun shutdown() {
        scope.cancel()
        // Resets the counter directly, since cancelled coroutines may still be decrementing.
        pendingCount.set(0)
    }

}
