/*
 * Orders startup tasks with Kahn's algorithm: each unique task gets a counter of its declared
 * dependencies, tasks with none are queued, and every dequeued task lowers the counters of the
 * tasks that depend on it, queuing those that reach zero. Dequeued tasks are then split by thread
 * mode, so the returned list holds all background tasks before all main-thread tasks, while the
 * log shows the plain dequeue order. The returned TaskSortStore also carries the class-key task
 * map and the child map the dispatcher uses to notify dependents.
 */
package com.yy.dorlania.startup.sort

import android.util.Log
import com.yy.dorlania.startup.keyForClass
import com.yy.dorlania.startup.keyForName
import com.yy.luoxi.startup.ISchedulerTask
import com.yy.luoxi.startup.ThreadMode
import java.util.ArrayDeque
import java.util.HashMap

/*
*任务排序
*依赖排序
* */
object TopologySort {
    private fun logSortResult(result: List<ISchedulerTask>) {
        val builder = StringBuilder()
        builder.append("TopologySort result: \n")
        builder.append("|================================================================")
        result.forEachIndexed { index, task ->
            val order = index + 1
            builder.append("\n")
                .append("|         order          |    [$order] ")
            builder.append("\n|----------------------------------------------------------------\n")
                .append("|        Startup         |    ${task::class.java.simpleName}")
            builder.append("\n|----------------------------------------------------------------\n")
                .append("|   Dependencies size    |    ${task.dependencies().size}")
            builder.append("\n|----------------------------------------------------------------\n")
                .append("|   threadMode           |    ${task.getThreadMode()}")
            builder.append("\n|----------------------------------------------------------------\n")
                .append("|    waitOnMainThread    |    ${task.isDeferred()}")
            builder.append("\n|================================================================")
        }
        Log.i("YYStartup", builder.toString())
    }
//拓扑排序，非主线程任务在前，主线程任务在后
    fun sortTasks(taskList: List<ISchedulerTask>): TaskSortStore {
        val mainThreadTasks = mutableListOf<ISchedulerTask>()
        val sameThreadTasks = mutableListOf<ISchedulerTask>()
        val orderTasks = mutableListOf<ISchedulerTask>()
//按排序顺序出队的全部任务
        val verifyTaskList = mutableListOf<ISchedulerTask>()
//任务类名 -> 任务
        val taskParentMap = HashMap<String, ISchedulerTask>()

        val verifyTaskQueue = ArrayDeque<String>()
//被依赖任务 -> 依赖它的任务
        val taskChildMap = HashMap<String, MutableList<String>>()
//任务 -> 尚未完成的依赖数
        val nextMap = HashMap<String, Int>()
//只保留唯一任务
        for (task in taskList) {
            // The first task seen for a class key wins; a later task of the same class is left out
            // of every map.
            val cla = task::class.java.keyForClass()
//重复的任务只记录日志
            if (!taskParentMap.containsKey(cla)) {
                taskParentMap[cla] = task
                // The counter starts at the number of dependency entries, and each entry also adds
                // one child link, so duplicated entries still cancel out.
                nextMap[cla] = task.dependencies().size
                //获取当前任务的依赖类信息
                val dependencies = task.dependencies()

                if (dependencies.isNotEmpty()) {
                    for (cls in dependencies) {
                        val key = cls.keyForName()
                        if (taskChildMap[key] == null) {
                            taskChildMap[key] = mutableListOf()
                        }
                        taskChildMap[key]?.add(cla)
                    }
                } else {
                    verifyTaskQueue.offer(cla)
                }
            } else {
                Log.i("YYStartup", "sort error msg")
            }

        }
        while (verifyTaskQueue.isNotEmpty()) {
            val taskKey = verifyTaskQueue.poll()

            val currentTask = taskKey?.let {
                taskParentMap[it]
            }

            currentTask?.let {
                verifyTaskList.add(it)

                if (currentTask.getThreadMode() == ThreadMode.MAIN) {
                    mainThreadTasks.add(it)
                } else {
                    sameThreadTasks.add(it)
                }
            }

            taskKey?.let {
                //下游任务的依赖数减一，为 0 时入队
                taskChildMap[it]?.forEach { value ->
                    nextMap[value] = nextMap[value]?.minus(1) ?: 0
                    val count = nextMap[value]
                    if (count == 0) {
                        verifyTaskQueue.offer(value)
                    }
                }
            }
        }

        val mainTaskSize = mainThreadTasks.size
        val otherTaskSize = sameThreadTasks.size
        val taskSize = taskList.size

        // Tasks that never reach zero, from a cycle or a dependency that is not in the list, are
        // left out with only this log line; skipped duplicates also make the sizes differ, since
        // taskList.size counts them.
        if (mainTaskSize + otherTaskSize != taskSize) {
            Log.i("YYStartup", "lack of dependencies or have circle dependencies.")
        }

        // Within each group the dequeue order holds, but a background task that depends on a
        // main-thread task still comes before it.
        orderTasks.addAll(sameThreadTasks)
        orderTasks.addAll(mainThreadTasks)

        logSortResult(verifyTaskList)

        return TaskSortStore(orderTasks, taskParentMap, taskChildMap)


    }
}
