/*
 * Runs Runnables at the front of the main-thread queue, on a lazily built pool, on a fresh thread,
 * or on a fresh thread after a main-thread delay. Every method ignores a null block.
 */
package tv.athena.thirdparty.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val maxPoolSize = 2
    private val corePoolSize = 1

    @Volatile
    var executor: Executor? = null

    private fun createExecutor(): Executor {
        // With an unbounded queue the pool never grows past its one core thread, so pooled tasks
        // run one at a time in submission order.
        return ThreadPoolExecutor(corePoolSize, maxPoolSize, 0L, TimeUnit.SECONDS, LinkedBlockingQueue())
    }

    fun postAtFront(block: Runnable?) {
        block ?: return
        mainHandler.postAtFrontOfQueue(block)
    }

    /**
     * Synchronized so concurrent first calls build only one executor.
     */
    @Synchronized
    fun execute(block: Runnable?) {
        block ?: return
        try {
            if (executor == null) {
                executor = createExecutor()
            }
            executor!!.execute(block)
        } catch (e: RejectedExecutionException) {
            e.printStackTrace()
        }
    }

    fun executeOnNewThread(block: Runnable?) {
        block ?: return
        val t = Thread(block)
        t.start()
    }

    fun executeOnSubThread(block: Runnable?, delay: Long) {
        block ?: return
        // The delay is timed on the main looper; the block itself then runs on a new thread, off
        // the main thread.
        mainHandler.postDelayed({
            Thread(block).start()
        }, delay)
    }
}
