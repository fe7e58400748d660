/*
 * Holds named GL operations in a thread-safe FIFO queue and runs them only when processTasks is
 * called while the handler is started and not stopped. Posting never runs anything itself, so the
 * owner must call processTasks again to run ops queued after start. start flips running once and
 * drains whatever was held, while stop marks the handler stopped and throws away the queue.
 */
package tv.athena.live.videoeffect.engine.gl

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

import tv.athena.live.videoeffect.api.util.AverageTimeCalculator
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.IGlHandler

internal class GLHandlerV2 : IGlHandler {
    companion object {
        /**
         * One flag is shared by every instance, and it only decides whether ops posted while not
         * running are held or dropped.
         */
        private var enabled = true

        const val TAG = "GLHandlerV2"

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
    }


    private val opQueue: ConcurrentLinkedQueue<Pair<String, Runnable>> = ConcurrentLinkedQueue()
    private val timeCalculator = AverageTimeCalculator(1, TAG, "exec ops")

    // GL任务是否停止
    private val stopped = AtomicBoolean(false)
    private val running = AtomicBoolean(false)

    private fun enqueueOp(opName: String, op: Runnable) {
        // While running, ops are queued whatever enabled says; otherwise enabled chooses between
        // holding the op for the next start and dropping it.
        if (!stopped.get() && running.get()) {
            // GL操作正在运行, 加入队列
            opQueue.add(Pair(opName, op))
        } else {
            if (enabled) {
                LogWrapper.logInfo("GLHandlerV2", "将操作[$opName]加入队列等待执行")
                opQueue.add(Pair(opName, op))
            } else {
                LogWrapper.logInfo("GLHandlerV2", "忽略操作[$opName]")
            }
        }
    }

    override fun isAvailable(): Boolean {
        return running.get()
    }

    override fun postOperation(opName: String, op: Runnable) {
        try {
            enqueueOp(opName, op)
        } catch (e: Exception) {
            LogWrapper.logWarn("GLHandlerV2", "post error: $e")
        }
    }

    override fun formatArgs(vararg args: Any): String {
        return args.joinToString(separator = "_")
    }

    fun start() {
        // compareAndSet lets only one of several concurrent start calls drain the queue; a repeat
        // start while running just logs.
        if (running.compareAndSet(false, true)) {
            LogWrapper.logInfo("GLHandlerV2", "glStart: 需要恢复的操作数量[${opQueue.size}]")
            stopped.set(false)
            // 恢复Op执行
            processTasks()
        } else {
            LogWrapper.logWarn("GLHandlerV2", "glStart: GL操作执行已经在运行")
        }
    }

    fun stop() {
        LogWrapper.logInfo("GLHandlerV2", "glStop")
        stopped.set(true)
        running.set(false)
        // Ops queued before stop are discarded, but ops posted after it are still held if enabled
        // and run at the next start.
        opQueue.clear()
    }

    fun isRunning() = running.get()

    fun processTasks() {
        if (!running.get() || stopped.get()) {
            LogWrapper.logWarn("GLHandlerV2", "processTasks: GL操作执行未启动或已停止")
            return
        }
        // Rechecking emptiness on each pass picks up ops that a running op posts, and a null poll,
        // when another thread emptied the queue first, ends the loop.
        while (!opQueue.isEmpty()) {
            val task = opQueue.poll()
            if (task != null) {
                val (opName, opAction) = task
                LogWrapper.logInfo("GLHandlerV2", "processTasks: 执行操作[$opName]")
                // 执行任务，若抛出异常则记录日志
                try {
                    opAction.run()
                } catch (e: Exception) {
                    LogWrapper.logWarn("GLHandlerV2", "执行操作[$opName]时出错: $e")
                }
            } else {
                break
            }
        }
    }
}
