/*
 * Keeps a bounded pool of ping tasks and, once start is called, runs all of them on a shared Timer
 * at a fixed rate. Every access to the pool synchronizes on the task set, and updates to a task's
 * ts and count also lock the task itself. scheduleTask adds a task or refreshes a duplicate,
 * evicting one when the pool is full. removeTask only disables matching tasks; disabled or stale
 * tasks are dropped on the next tick.
 */
package com.yy.fastnet.persist

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import tv.athena.klog.api.KLog

class FNPingMgr(private val timer: Timer, private val maxTask: Int = 5) {

    private val tasks: MutableSet<FNPingTask> = mutableSetOf()

    companion object {
        const val TAG = "FastNet-FNPingMgr"
    }

    fun start(delayMills: Long = 0, periodMills: Long) {
        KLog.info(TAG, "start ping mgr")
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Tasks run one after another on the timer thread while the set is locked, so a
                // slow task delays scheduleTask and removeTask callers until the tick ends.
                synchronized(tasks) {
                    if (tasks.isNotEmpty()) {
                        removeTaskIfNeed()
                        tasks.forEach {
                            KLog.debug(TAG, "start ping task[$it]")
                            it.run()
                        }
                    }
                }
            }
        }, delayMills, periodMills)
    }

    /**
     *  判断任务是否超时
     *  @param task ping任务
     *
     */
    private fun isTimeout(task: FNPingTask): Boolean {
        // A task at a level below HIGH is stale once four minutes have passed since its last ts
        // update; HIGH tasks never expire this way.
        return task.level < FNPingTask.Level.HIGH &&
            System.currentTimeMillis() - task.ts >= TimeUnit.MINUTES.toMillis(4)
    }

    private fun removeTaskIfNeed() {
        synchronized(tasks) {
            val iterator = tasks.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                // disable或超时的任务回收
                if (!task.enable || (isTimeout(task) && tasks.size > 1)) {
                    iterator.remove()
                    KLog.info(TAG, "removeTaskIfNeed ${task.key}")
                }
            }
        }
    }

    private fun tryRemoveTask(): Boolean {
        synchronized(tasks) {
            val disableTasks = tasks.filter { !it.enable }
            //删除自动禁用的任务
            if (disableTasks.isNotEmpty()) {
                return tasks.removeAll(disableTasks)
            }
            //删除优先级最低、最少使用的任务
            var targetTask: FNPingTask? = null
            var minCount: Long = Long.MAX_VALUE
            var targetLevel: FNPingTask.Level = FNPingTask.Level.HIGH
            val iterator = tasks.iterator()
            while (iterator.hasNext()) {
                val task = iterator.next()
                synchronized(task) {
                    if (task.level < targetLevel) {
                        targetTask = task
                        minCount = task.count
                        targetLevel = task.level
                    } else if (task.level == targetLevel && task.count < minCount) {
                        targetTask = task
                        minCount = task.count
                        targetLevel = task.level
                    }
                }
            }
            if (targetTask != null) {
                KLog.debug(TAG, "start remove target task[${targetTask}]")
                return tasks.remove(targetTask)
            } else {
                return false
            }
        }
    }

    /**
     *  重置ping状态：清空所有任务
     */
    fun reset() {
        KLog.info(TAG, "reset ping mgr")
        synchronized(tasks) {
            tasks.clear()
        }
    }

    /**
     *  cancelPingMgr
     */
    fun cancel() {
        KLog.info(TAG, "cancel ping mgr")
        // Timer.cancel is final, so start cannot schedule on this timer afterwards; reset clears
        // the tasks but keeps the timer running.
        timer.cancel()
        synchronized(tasks) {
            tasks.clear()
        }
    }

    fun scheduleTask(task: FNPingTask) {
        synchronized(tasks) {
            //判断是否已添加过该任务
            val existTask = tasks.any { it == task }
            if (!existTask) {
                if (tasks.size < maxTask) {
                    //添加进调度池
                    tasks.add(task)
                    KLog.info(TAG, "schedule task[$task] added, tasks.size=${tasks.size}, maxTask=${maxTask}")
                } else {
                    // When nothing can be removed, the new task is dropped rather than growing the
                    // pool past maxTask.
                    if (tryRemoveTask()) {
                        tasks.add(task)
                        KLog.info(
                            TAG,
                            "schedule task[$task] added after removed, tasks.size=${tasks.size}, maxTask=${maxTask}"
                        )
                    } else {
                        KLog.info(TAG, "schedule task[$task] failed, removed task failed")
                    }
                }
            } else {
                KLog.info(TAG, "schedule task[$task] ignored, task already exist")
                val sameTasks = tasks.filter { it == task }
                // Refreshing ts delays the four-minute expiry, and the higher count makes the task
                // less likely to be evicted by tryRemoveTask.
                sameTasks.forEach {
                    // 更新ts和count属性
                    synchronized(it) {
                        it.ts = System.currentTimeMillis()
                        it.count = it.count + 1
                        KLog.info(TAG, "schedule task[$it] ignored, task info update")
                    }
                }

            }
        }
    }

    /**
     * Matches on key.hs only and just disables the matches; they leave the set at the next tick or
     * eviction.
     */
    fun removeTask(key: HostIPHash) {
        synchronized(tasks) {
            val targetTasks = tasks.filter { it.key.hs == key.hs }
            targetTasks.forEach {
                it.enable = false
                KLog.info(TAG, "removeTask $key")
            }
        }
    }

}
