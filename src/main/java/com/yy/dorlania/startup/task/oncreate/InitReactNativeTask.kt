/*
 * Picks the version string for React Native setup and hands it, with the context, to
 * ReactNativeInit. The task declares InitBizBaseTask as its dependency.
 */
package com.yy.dorlania.startup.task.oncreate

import android.content.Context
import com.duowan.companion.reactnative.ReactNativeInit
import com.yy.dorlania.startup.task.oncreate.base.InitBizBaseTask
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog

class InitReactNativeTask : SchedulerBase() {

    override fun execute(context: Context) {
        val isDebuggable = BasicConfig.getInstance().isDebuggable()
        // Debuggable builds use a fixed version string instead of reading the installed version
        // name, so they report the same version whatever the package says.
        val appVersion = if (isDebuggable) {
            "3.3.0.maint"
        } else {
            VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).getVersionName()
        }
        MLog.logPrintFormat("InitReactNativeTask", "appVersion = %s, isDebuggable = %s", appVersion, isDebuggable)
        ReactNativeInit.w(context, appVersion)
    }

    override fun dependencies(): MutableList<String> {
        return mutableListOf(InitBizBaseTask::class.java.name)
    }
}
