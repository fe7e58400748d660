/*
 * Startup task that logs the process name and the debug flags. With privacy consent it also logs
 * the stored and current app version codes, then records the current one under
 * host_last_last_version. Its dependency list depends on which process it runs in.
 */
package com.yy.dorlania.startup.task.oncreate

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.yy.dorlania.init.PrimaryTask
import com.yy.dorlania.startup.utils.ProcessUtils
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

class EndOnCreateTask(private val application: Application) : SchedulerBase() {

    companion object {
        private const val TAG = "EndOnCreateTask"
    }


    private fun logStartupInfo() {
        val processName = ProcessUtils.resolveProcessName(application)
        // Hard-coded false; it is logged as d1 next to BasicConfig's flag, which is logged as d2.
        val debuggable = false
        val basicDebugLevel = BasicConfig.getInstance().isDebuggable
        MLog.logInfo(
            TAG,
            "over process name: " + processName + ", d1:" + debuggable + ", d2:" + basicDebugLevel
        )
        if (MiscUtils.isPrivacyAllowed()) {
            // Reads the value written on the previous run before overwriting it with the current
            // code. An upgrade from 100 to 101 logs last 100, current 101, and the next start logs
            // 101 both times.
            val lastVersionCode =
                CommonPref.getInstance().getInt("host_last_last_version")
            val currentVersionCode = VersionUtil.getVersionCode(BasicConfig.getInstance().appContext)
            MLog.logInfo(
                TAG,
                "printVersionCode lastVersionCode:" + lastVersionCode + " currentVersionCode:" + currentVersionCode
            )
            CommonPref.getInstance().put(
                "host_last_last_version",
                currentVersionCode.toString()
            )
        }
    }


    override fun execute(context: Context) {
        logStartupInfo()
    }

    override fun dependencies(): List<String> {
        val currentProcessName = PrimaryTask.getProcessName(application)
        // Only the main process, whose name equals the package name, waits for
        // InitLogOnCreateTask; other processes get an empty list.
        if (TextUtils.equals(application.packageName, currentProcessName)) {
            return mutableListOf(InitLogOnCreateTask::class.java.name)
        }
        return ArrayList()

    }
}
