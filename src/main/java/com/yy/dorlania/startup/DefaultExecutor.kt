/*
 * Shared, lazily created thread pool that a Scheduler uses when it is given no executor.
 */
package com.yy.dorlania.startup

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

internal class DefaultExecutor private constructor(
    corePoolSize: Int, maximumPoolSize: Int, keepAliveTime: Long, unit: TimeUnit,
    workQueue: BlockingQueue<Runnable>, threadFactory: ThreadFactory
) : ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory) {
    companion object {
        private const val KEEP_ALIVE_SECONDS = 30L
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * Gives 2 to 4 core threads: 8 CPUs give min(7, 4) = 4, and 2 CPUs give max(2, min(1, 4))
         * = 2. The maximum is 2 × CPUs + 1, for example 17 for 8 CPUs.
         */
        private val CORE_POOL_SIZE = maxOf(2, minOf(CPU_COUNT - 1, 4))
        private val MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1
        /**
         * With this 128-slot queue, ThreadPoolExecutor adds threads beyond the core only once the
         * queue is full. It rejects tasks when both the queue and the maximum pool size are
         * reached.
         */
        private var workQueue = LinkedBlockingQueue<Runnable>(128)
        private val threadFactory = object : ThreadFactory {
            private val counter = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "StartupScheduler#" + counter.getAndIncrement())
            }
        }
        val instance by lazy {
            DefaultExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory
            )
        }

    }
}
