/*
 * Wraps one startup task for a dispatcher: it waits for the task's prerequisites, runs the task
 * with the context, logs the time taken, then reports completion to the dispatcher.
 */
package com.yy.mobile.hd.startup.dispatcher

import android.content.Context
import android.util.Log
import com.yy.dorlania.startup.dispatcher.IDispatcher
import com.yy.dorlania.startup.sort.TaskSortStore
import com.yy.luoxi.startup.ISchedulerTask

class DispatcherTask(
    private val context: Context,
    private val task: ISchedulerTask,
    private val sortStore: TaskSortStore,
    private val dispatcher: IDispatcher
) : IDispatcherTask {
    override fun execute() {
        Log.i("AppStartup", "execute task: ${task.name()} await")
        task.awaitTask()
        val start = System.currentTimeMillis()
        Log.i("AppStartup", "execute task: ${task.name()} start")
        task.execute(context)
        Log.i("AppStartup", "execute task: ${task.name()} cost:${System.currentTimeMillis() - start}")
        // This is not reached if execute throws, so the dispatcher only hears of tasks that
        // finished normally.
        dispatcher.onTaskFinished(task, sortStore)
    }
}
