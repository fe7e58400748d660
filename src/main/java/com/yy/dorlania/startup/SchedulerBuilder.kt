/*
 * Gathers the scheduler's settings and, on build, counts the tasks that must be awaited before it
 * constructs the Scheduler.
 */
package com.yy.dorlania.startup

import com.yy.dorlania.startup.process.IProcessMatcher
import com.yy.luoxi.startup.ISchedulerTask
import com.yy.luoxi.startup.ThreadMode
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

/**
 * 调度框架构建者。
 *
 */
class SchedulerBuilder {
    private var executor: Executor? = null
    private var processMatcher: IProcessMatcher? = null
    private var tasks: List<ISchedulerTask> = mutableListOf()
    private var needAwaitCount: AtomicInteger

    fun setExecutor(executor: Executor) {
        this.executor = executor
    }


    fun setProcessMatcher(matcher: IProcessMatcher) {
        this.processMatcher = matcher
    }


    fun setTasks(tasks: List<ISchedulerTask>) {
        // Keeps the caller's list itself, and Scheduler copies it later.
        this.tasks = tasks
    }

    /**
     * 构建 [Scheduler]。
     *
     * @return
     */
    fun build(): Scheduler {
        // Counts deferred tasks that are not in ThreadMode.MAIN. For example, one deferred MAIN
        // task plus two deferred tasks in another mode give 2. Each build adds to the same counter
        // again.
        tasks.forEach {
            if (it.isDeferred() && it.getThreadMode() != ThreadMode.MAIN) {
                needAwaitCount.incrementAndGet()
            }
        }
        return Scheduler(executor, processMatcher, tasks, needAwaitCount)
    }

    init {
        this.needAwaitCount = AtomicInteger()
    }
}
