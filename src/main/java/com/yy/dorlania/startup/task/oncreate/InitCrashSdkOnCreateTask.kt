/*
 * Initializes the crash SDK for the current process, installs CrashUploadImpl as the upload
 * delegate and logs the time taken. The task declares HomeUICallbackOnCreateTask as its
 * dependency.
 */
package com.yy.dorlania.startup.task.oncreate

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.yy.dorlania.startup.utils.ProcessUtils
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.crash.CrashSdk
import com.yy.mobile.crash.CrashUploadImpl
import com.yy.mobile.crash.CrashUploadProxy

class InitCrashSdkOnCreateTask(private val application: Application): SchedulerBase() {

    override fun execute(context: Context) {
        val processName = ProcessUtils.resolveProcessName(application)
        // TextUtils.equals treats null against a string as unequal, so a null process name marks
        // this as a non-main process. The crash SDK then receives "unknown" as the name.
        val isMainProcess = TextUtils.equals(context.packageName, processName)
        val st = System.currentTimeMillis()
        CrashSdk.initCrashSdk(
            BasicConfig.getInstance().spContextWrapper,
            if (processName == null) "unknown" else processName,
            isMainProcess,
            false
        )
        CrashUploadProxy.setDelegate(CrashUploadImpl())
        Log.i("YYStartup","crashTime cost:" + (System.currentTimeMillis() - st))
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(HomeUICallbackOnCreateTask::class.java.name)
    }
}
