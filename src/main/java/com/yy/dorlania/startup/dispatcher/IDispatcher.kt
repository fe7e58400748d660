package com.yy.dorlania.startup.dispatcher

import android.content.Context
import com.yy.dorlania.startup.process.IProcessMatcher
import com.yy.dorlania.startup.sort.TaskSortStore
import com.yy.luoxi.startup.ISchedulerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger

/**
 * start may receive a null latch. onTaskFinished counts down needAwaitCount and the latch for
 * deferred tasks that are not on the main thread.
 */
interface IDispatcher {
//任务完成回调
    fun onTaskFinished(dependencyParent: ISchedulerTask, sortStore: TaskSortStore)

    /*
    * 启动调度
    * @param context 上下文
    * @param tasks 待调度的任务
    * @param executor 异步线程池
    * @param matcher 进程匹配
    * @param needAwaitCount 阻塞等待任务个数
    * @param awaitCountDownLatch 阻塞等待锁
    */
    fun start(
        context: Context, tasks: List<ISchedulerTask>, executor: Executor, matcher: IProcessMatcher,
        needAwaitCount: AtomicInteger, awaitCountDownLatch: java.util.concurrent.CountDownLatch?
    )

}
