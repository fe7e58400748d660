/*
 * Startup task that calls PrimaryTask.initBizBase when executed and lists
 * InitHiidoAndSdkOnCreateTask, by its fully qualified class name, as its only dependency.
 */
package com.yy.dorlania.startup.task.oncreate.base

import android.content.Context
import com.yy.dorlania.init.PrimaryTask
import com.yy.dorlania.startup.task.oncreate.InitHiidoAndSdkOnCreateTask
import com.yy.luoxi.startup.task.SchedulerBase

class InitBizBaseTask : SchedulerBase() {
    override fun execute(context: Context) {
        PrimaryTask.initBizBase()
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(
            InitHiidoAndSdkOnCreateTask::class.java.name
        )
    }
}
