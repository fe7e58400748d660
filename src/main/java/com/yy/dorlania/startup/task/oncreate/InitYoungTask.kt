/*
 * Defines a task whose only declared dependency is InitThreadOnCreateTask, referenced by its Java
 * class name.
 */
package com.yy.dorlania.startup.task.oncreate

import android.content.Context
import com.yy.luoxi.startup.task.SchedulerBase

class InitYoungTask : SchedulerBase() {
    override fun execute(context: Context) {
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(InitThreadOnCreateTask::class.java.name)
    }
}
