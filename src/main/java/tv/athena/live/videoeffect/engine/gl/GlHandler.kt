/*
 * Runs named GL operations on the looper thread of an Android Handler given to start: inline when
 * the caller is already on that thread, otherwise by posting. Before start, or after stop, ops are
 * held in an insertion-ordered map keyed by name if the shared enabled flag is set, and dropped if
 * it is not. start stores the handler and posts execPending, which runs and removes the held ops
 * under the map's lock. stop clears the handler and the held ops under that same lock.
 */
package tv.athena.live.videoeffect.engine.gl

import android.os.Handler

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

import tv.athena.live.videoeffect.api.util.AverageTimeCalculator
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.IGlHandler

class GlHandler : IGlHandler {
    companion object {
        private var enabled = true

        const val TAG = "GlHandler"

        /**
         * 设置是否启用OpenGL任务队列
         */
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /**
         * opengl任务队列是否开启
         */
        fun isEnabled(): Boolean {
            return enabled
        }

        private fun execLogged(opName: String, op: Runnable) {
            LogWrapper.logInfo(TAG, "exec: op[$opName]")
            op.run()
        }

        private fun execPending(glHandler: GlHandler) {
            // If stop arrives between start posting this message and the message running, the held
            // ops are never run, because stop has already cleared them.
            if (glHandler.stopped.get()) {
                LogWrapper.logInfo(TAG, "glStart post message, but gl hasStop")
                return
            }
            glHandler.timeCalculator.start()
            // LinkedHashMap iteration runs held ops in the order their names were first added. Posts
            // and stop from other threads wait on the map's lock until the held ops have run.
            synchronized(glHandler.pendingOps) {
                val entryIterator = glHandler.pendingOps.entries.iterator()
                while (entryIterator.hasNext()) {
                    val entry = entryIterator.next()
                    LogWrapper.logInfo(TAG, "glStart: exec op[${entry.key}]")
                    entry.value.run()
                    entryIterator.remove()
                }
            }
            glHandler.timeCalculator.stop()
        }


        private fun execOp(opName: String, op: Runnable) {
            execLogged(opName, op)
        }

    }

    private var handler: Handler? = null

    /**
     * Holding a, then b, then a again leaves two entries in the order a, b, where a maps to the
     * second runnable and the first is lost.
     */
    private val pendingOps = LinkedHashMap<String, Runnable>()
    private val timeCalculator = AverageTimeCalculator(1, TAG, "exec ops")

    //  stopped for gl ops thread.
    private val stopped = AtomicBoolean(false)

    private fun postInner(opName: String, op: Runnable) {
        val glHandler = handler
        if (glHandler != null) {
            // An op posted after the looper thread has died is dropped, not held for a later
            // start.
            if (!glHandler.looper.thread.isAlive) {
                LogWrapper.logWarn(TAG, "exec: ignore, glThread dead. op[$opName]")
                return
            }
            LogWrapper.logInfo(TAG, "start postInner looper thread id = ${glHandler.looper.thread.id} - currentThreadId = ${Thread.currentThread().id} - op = [$opName]" )
            // On the looper thread the op runs before postOperation returns; from any other thread
            // it runs later, behind messages already queued.
            if (glHandler.looper.thread.id == Thread.currentThread().id) {
                execOp(opName, op)
            } else {
                glHandler.post { execOp(opName, op) }
            }
        } else {
            if (enabled) {
                LogWrapper.logInfo(TAG, "exec: ignore, hold op[$opName]")
                synchronized(pendingOps) { pendingOps[opName] = op }
            } else {
                LogWrapper.logInfo(TAG, "exec: ignore, op[$opName]")
            }
        }
    }

    override fun isAvailable(): Boolean {
        return handler?.looper?.thread?.isAlive ?: false
    }

    override fun postOperation(opName: String, op: Runnable) {
        try {
            postInner(opName, op)
        } catch (e: Exception) {
            LogWrapper.logWarn(TAG, "post error: $e")
        }
    }

    override fun formatArgs(vararg args: Any): String {
        // Joins the arguments with underscores, so the arguments "blur", 2 and true give
        // blur_2_true.
        var delimited = ""
        args.forEachIndexed { index, value ->
            delimited += value
            if (index < args.size - 1) {
                delimited += "_"
            }
        }
        return delimited
    }

    fun start(glHandler: Handler) {
        LogWrapper.logInfo(TAG, "glStart: need resume op count[${pendingOps.size}]")
        handler = glHandler
        stopped.set(false)
        // Held ops drain through a posted message, so they run on the looper thread even when
        // start is called from elsewhere.
        glHandler.post { execPending(this) }
    }

    fun stop() {
        LogWrapper.logInfo(TAG, "glStop")
        stopped.set(true)
        synchronized(pendingOps) {
            // With handler null again, later posts return to the hold-or-drop branch until the
            // next start.
            handler = null
            pendingOps.clear()
        }
    }

}
