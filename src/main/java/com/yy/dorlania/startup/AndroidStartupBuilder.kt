/*
 * Collects tasks, an optional executor and a process matcher. build turns them into a Scheduler
 * through createScheduler and wraps that in an AndroidStartup. The setters return the builder so
 * calls can be chained.
 */
package com.yy.dorlania.startup

import com.yy.dorlania.startup.process.IProcessMatcher
import com.yy.dorlania.startup.process.ProcessMatcherImpl
import com.yy.luoxi.startup.ISchedulerTask
import java.util.concurrent.Executor

/**
 * AndroidStartup 构建者。
 *
 */
class AndroidStartupBuilder {
    private var tasks: MutableList<ISchedulerTask> = mutableListOf()
    private var enabled = false
    private var executor: Executor? = null
    private var jobHunters: List<JobHunter>? = null
    private var processMatcher: IProcessMatcher = ProcessMatcherImpl

    /**
     * 构建 {@code AndroidStartup}。
     *
     * @return [AndroidStartup] instance
     */
    fun build(): AndroidStartup {
        // Inside this block the receiver is SchedulerBuilder, so the unqualified setters go to it,
        // while the qualified reads take this builder's values.
        val scheduler = createScheduler {
            // 设置任务
            setTasks(this@AndroidStartupBuilder.tasks)
            // 设置线程池
            val executor = this@AndroidStartupBuilder.executor
            // If no executor was set, the Scheduler keeps DefaultExecutor.instance.
            if (null != executor) {
                setExecutor(executor)
            }
            // 设置进程
            setProcessMatcher(this@AndroidStartupBuilder.processMatcher)
        }
        return AndroidStartup(scheduler)
    }


    /**
     * 设置自定义线程池。
     *
     * @param executor
     * @return
     */
    fun setExecutor(executor: Executor): AndroidStartupBuilder {
        this.executor = executor
        return this
    }


    /**
     * 设置进程匹配器。
     *
     * @param matcher
     * @return
     */
    fun setProcessMatcher(matcher: IProcessMatcher): AndroidStartupBuilder {
        this.processMatcher = matcher
        return this
    }

    /**
     * 添加多个任务。
     *
     * @param block
     * @return
     */
    fun addTasks(block: (MutableList<ISchedulerTask>) -> Unit): AndroidStartupBuilder {
        // Each call appends what its block adds, so two calls adding A and then B give [A, B]. A
        // later setTasks replaces the whole list.
        val tasks = mutableListOf<ISchedulerTask>().also(block)
        this.tasks.addAll(tasks)
        return this
    }

    /**
     * 设置任务集合。
     *
     * @param tasks
     * @return
     */
    fun setTasks(tasks: List<ISchedulerTask>): AndroidStartupBuilder {
        // The given list is copied, so later changes to the caller's list do not reach the
        // builder.
        val list = mutableListOf<ISchedulerTask>()
        list.addAll(tasks)
        this.tasks = list
        return this
    }
}
