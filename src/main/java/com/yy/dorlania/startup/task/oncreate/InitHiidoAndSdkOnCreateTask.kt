/*
 * Starts Hiido statistics, then foreground checking. It also registers the application for
 * foreground/background tracking and initializes the activity manager. The task declares
 * InitThreadOnCreateTask as its dependency.
 */
package com.yy.dorlania.startup.task.oncreate

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.yy.dorlania.stat.HiidoManager
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.foreground.AppForegroundCheck
import com.yy.mobile.foreground.IAppForeBackground
import com.yy.mobile.util.activity.YYActivityManager

class InitHiidoAndSdkOnCreateTask(private val application: Application) : SchedulerBase() {

    @SuppressLint("CheckResult")
    override fun execute(context: Context) {
        // Uses BasicConfig's spContextWrapper, the same context that InitCrashSdkOnCreateTask
        // hands to the crash SDK.
        HiidoManager.init(BasicConfig.getInstance().spContextWrapper)
        AppForegroundCheck.init()
        IAppForeBackground.getInstance()
            .register(application)
        YYActivityManager.INSTANCE.init(application)
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(InitThreadOnCreateTask::class.java.name)
    }

    companion object {
        private const val logTag = "InitHiidoAndSdkOnCreateTask"
    }
}
