/*
 * Startup task that runs PrimaryTask.initEnvAndHttp and then BriefInit.init, in that order, and
 * lists InitThreadOnCreateTask, by its fully qualified class name, as its only dependency.
 */
package com.yy.dorlania.startup.task.oncreate.base

import android.content.Context
import com.duowan.basesdk.publess.brief.BriefInit
import com.yy.dorlania.init.PrimaryTask
import com.yy.dorlania.startup.task.oncreate.InitThreadOnCreateTask
import com.yy.luoxi.startup.task.SchedulerBase

class InitHttpTask: SchedulerBase() {
    override fun execute(context: Context) {
        PrimaryTask.initEnvAndHttp()
        BriefInit.init()
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(
            InitThreadOnCreateTask::class.java.name
        )
    }
}
