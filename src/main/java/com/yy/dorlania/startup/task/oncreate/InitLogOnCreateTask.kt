/*
 * Initializes logging through LogConfig on the main thread and logs how long it took. The task
 * depends on InitCrashSdkOnCreateTask, and several other tasks in turn name it as their
 * dependency.
 */
package com.yy.dorlania.startup.task.oncreate

import android.content.Context
import android.util.Log
import com.yy.dorlania.utils.LogConfig
import com.yy.luoxi.startup.ThreadMode
import com.yy.luoxi.startup.task.SchedulerBase

class InitLogOnCreateTask() : SchedulerBase() {

    override fun getThreadMode(): ThreadMode {
        return ThreadMode.MAIN
    }

    override fun execute(context: Context) {
        val st = System.currentTimeMillis()
        LogConfig.initLogging(true)
        Log.i("YYStartup","initLogTime cost:" + (System.currentTimeMillis() - st))
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(InitCrashSdkOnCreateTask::class.java.name)
    }
}
