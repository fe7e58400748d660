/*
 * Supplies the current process name. resolveProcessName caches the first non-null name from
 * AppProcessHelperUtils and asks again while it is still null, while getCurrentProcessName asks
 * Application.getProcessName on every call.
 */
package com.yy.dorlania.startup.utils

import android.app.Application
import com.yy.mobile.util.perf.AppProcessHelperUtils

/**
 * @Description: 进程相关类
 */
object ProcessUtils {
    private var cachedProcessName:String? = null

    fun resolveProcessName(application: Application):String? {
        if(null == cachedProcessName) {
            cachedProcessName = AppProcessHelperUtils.getProcessName(application)
        }
        return cachedProcessName
    }

    fun getCurrentProcessName():String? {
        return Application.getProcessName()
    }
}
