/*
 * Initializes the push SDK through PushInit on the main thread and logs the time taken. The task
 * declares InitLogOnCreateTask as its dependency, and its work lives in run rather than execute.
 */
package com.yy.dorlania.startup.task.oncreate

import android.content.Context
import com.dorlania.push.PushInit
import com.yy.luoxi.startup.ThreadMode
import com.yy.luoxi.startup.task.AllowPrivacySchedulerBase
import com.yy.mobile.util.log.MLog

class InitPushSdkOnCreateTask: AllowPrivacySchedulerBase() {
    /** 线程分类 默认子线程执行*/
    override fun getThreadMode(): ThreadMode {
        return ThreadMode.MAIN
    }
    override fun dependencies(): MutableList<String> {
        return mutableListOf(InitLogOnCreateTask::class.java.name)
    }

    override fun run(context: Context) {
        val st = System.currentTimeMillis()
        PushInit.initPush(context)
        MLog.logInfo("InitPushSdkOnCreateTask","initPushTime cost:" + (System.currentTimeMillis() - st))
    }
}
