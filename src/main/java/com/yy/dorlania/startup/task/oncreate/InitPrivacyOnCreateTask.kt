/*
 * Defines a task whose only declared dependency is InitHttpTask, named by its Java class name.
 */
package com.yy.dorlania.startup.task.oncreate

import android.annotation.SuppressLint
import android.content.Context
import com.yy.dorlania.startup.task.oncreate.base.InitHttpTask
import com.yy.luoxi.startup.task.SchedulerBase

class InitPrivacyOnCreateTask :SchedulerBase(){
    @SuppressLint("CheckResult")
    override fun execute(context: Context) {
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(InitHttpTask::class.java.name)
    }
}
