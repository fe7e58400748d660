/*
 * Runs a set of startup tasks: start verifies their dependency graph depth-first, throwing
 * SchedulerException on a cycle or an unknown dependency, then gets an order from TopologySort and
 * sends each task, wrapped in a DispatcherTask, to the main thread or the executor by thread mode.
 * Finished tasks come back through onTaskFinished, which releases the shared await counter and
 * latch for deferred background tasks and notifies their dependents. The counter, latch and
 * executor it uses are the ones stored by the latest start call.
 */
package com.yy.dorlania.startup.dispatcher

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.yy.dorlania.startup.SchedulerException
import com.yy.dorlania.startup.keyForClass
import com.yy.dorlania.startup.process.IProcessMatcher
import com.yy.dorlania.startup.sort.TaskSortStore
import com.yy.dorlania.startup.sort.TopologySort
import com.yy.dorlania.startup.utils.HandleUtils
import com.yy.luoxi.startup.ISchedulerTask
import com.yy.luoxi.startup.ThreadMode
import com.yy.mobile.hd.startup.dispatcher.DispatcherTask
import com.yy.mobile.util.log.MLog
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

class Dispatcher : IDispatcher {
//阻塞等待计数
    private var needAwaitCount: AtomicInteger? = null
//阻塞等待锁
    private var awaitCountDownLatch: CountDownLatch? = null

    private var executor: Executor? = null

    private val mainHandler: Handler = HandleUtils.getHandler()

    /**
     * 前置依赖校验，检测循环依赖
     */
    private fun checkDependencies(tasks: List<ISchedulerTask>?) {
        MLog.logInfo(TAG, "checkDependencies tasks size: ${tasks?.size}")
        if (tasks == null || tasks.isEmpty()){
            return
        }

        // checking holds the names on the current DFS path; checked holds names already fully
        // verified, so each task is expanded only once.
        val checking = LinkedHashSet<String>()
        val checked = LinkedHashSet<String>()
        val tasksMap = LinkedHashMap<String, ISchedulerTask>()
        tasks.forEach {
            tasksMap[it.name()] = it
        }

        tasks.forEach {
            visitDependency(it, tasksMap, checking, checked)
        }
    }
//DFS 标记正在检查与已检查的任务
    /*
    * 检测循环依赖
    * schedulerTask:task
    * task集合
    *正在检查
    *已完成*/
    private fun visitDependency(
        schedulerTask: ISchedulerTask,
        tasks: Map<String, ISchedulerTask>,
        checking: MutableSet<String>,
        checked: MutableSet<String>
    ) {
        // A name still on the path closes a loop: with A needing B and B needing A, visiting B's
        // dependency A throws here.
        if (checking.contains(schedulerTask.name())) {
            throw SchedulerException("Cycle detected for ${schedulerTask::class.java.name}.")
        }

        if (checked.contains(schedulerTask.name())) {
            return
        }

        checking.add(schedulerTask.name())
        if (schedulerTask.dependencies().isNotEmpty()) {
            for (dependency in schedulerTask.dependencies()) {
                if (checked.contains(dependency)) {
                    continue
                }

                // Dependencies resolve by name() against the input list; an unknown one aborts the
                // whole start.
                val dependTask = tasks[dependency] ?: throw SchedulerException(
                    String.format("Dependency [%s] not found", dependency)
                )
                visitDependency(dependTask, tasks, checking, checked)
            }
        }
        checking.remove(schedulerTask.name())
        checked.add(schedulerTask.name())
    }

    /*
    * 分派任务：主线程任务在主线程执行，其他任务交给线程池
    * */
    private fun dispatchTask(context: Context, task: ISchedulerTask, sortStore: TaskSortStore) {
        val dispatcherTask = DispatcherTask(context, task, sortStore, this)
        when(task.getThreadMode()) {
            ThreadMode.MAIN -> {
                // On the main thread a main-mode task runs inline inside the dispatch loop; from
                // any other thread it is posted and runs later.
                if (Thread.currentThread() == Looper.getMainLooper().thread) {
                    dispatcherTask.execute()
                } else {
                    mainHandler.post { dispatcherTask.execute() }
                }
            }
            else -> {
                executor?.execute { dispatcherTask.execute() }
            }
        }
    }

    /**
     * 任务完成：
     * 1.处理阻塞线程任务可用数量
     * 2.向依赖当前任务的下游任务分发初始化通知
     */
    override fun onTaskFinished(dependencyParent: ISchedulerTask, sortStore: TaskSortStore) {
        // Each finished deferred background task lowers the counter by one and counts the latch
        // down once.
        if (dependencyParent.isDeferred() && dependencyParent.getThreadMode() != ThreadMode.MAIN) {
            needAwaitCount?.decrementAndGet()
            awaitCountDownLatch?.countDown()
        }

        // Dependents are looked up by the finished task's class key, then each is fetched from
        // taskMap and notified.
        sortStore.taskChildMap[dependencyParent::class.java.keyForClass()]?.forEach {
            sortStore.taskMap[it]?.notifyTask()
        }
    }

/*
*
 * 启动调度
*上下文
*任务列表
*执行器
*进程匹配
*需要等待计数
*等待锁
* */
    override fun start(context: Context, tasks: List<ISchedulerTask>, executor: Executor, matcher: IProcessMatcher,
                       needAwaitCount: AtomicInteger, awaitCountDownLatch: CountDownLatch?
    ) {
        this.executor = executor
        this.needAwaitCount = needAwaitCount
        this.awaitCountDownLatch = awaitCountDownLatch
//检查循环依赖与缺失的依赖
        checkDependencies(tasks)
//拓扑排序
        val sortStore = TopologySort.sortTasks(tasks)
        // Result places background tasks first, so they reach the executor before inline
        // main-thread tasks can hold up this loop.
        for (task in sortStore.result) {
            dispatchTask(context, task, sortStore)
        }
    }

}
