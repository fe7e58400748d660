/*
 * Holds the startup tasks, executor and process matcher, and passes them with the await counter
 * and latch to a Dispatcher when dispatch is called.
 */
package com.yy.dorlania.startup

import android.content.Context
import com.yy.dorlania.startup.dispatcher.Dispatcher
import com.yy.dorlania.startup.dispatcher.IDispatcher
import com.yy.dorlania.startup.process.IProcessMatcher
import com.yy.dorlania.startup.process.ProcessMatcherImpl
import com.yy.luoxi.startup.ISchedulerTask
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

class Scheduler(
    executor: Executor? = null,
    matcher: IProcessMatcher? = null,
    tasks: List<ISchedulerTask> = ArrayList(),
    val needAwaitCount: AtomicInteger,
) {
    private var processMatcher: IProcessMatcher? = null
    private val tasks = CopyOnWriteArrayList<ISchedulerTask>()
    /**
     * This initializer runs before init, so DefaultExecutor.instance is created even when a custom
     * executor then replaces it.
     */
    private var executor: Executor = DefaultExecutor.instance
    private val dispatcher: IDispatcher = Dispatcher()


    /**
     * 启动任务调度框架。
     *
     * @param context
     * @param awaitCountDownLatch
     */
    fun dispatch(context: Context, awaitCountDownLatch: CountDownLatch?) {
        // A null matcher falls back to ProcessMatcherImpl here.
        dispatcher.start(context, tasks, executor, processMatcher ?: ProcessMatcherImpl, needAwaitCount, awaitCountDownLatch)
    }

    init {
        processMatcher = matcher
        this.executor = executor ?: this.executor
        // The tasks are copied into a CopyOnWriteArrayList, so later changes to the passed list
        // are not seen.
        this.tasks.addAll(tasks)
    }
}
