package com.yy.dual

import android.content.Context
import com.valtara.BlackBoxCore
import com.yy.mobile.util.log.MLog

/**
 * Starts the virtual-app engine in two steps, as the app's own start does: attachBaseContext, then onCreate.
 * Where the engine cannot start, the failure is logged and the dual-app features stay off (not ready).
 */
class BlackBoxLoader {

    fun attachBaseContext(context: Context) {
        try {
            BlackBoxCore.get().doAttachBaseContext(context)
            attached = true
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(TAG, "attachBaseContext failed", e)
        }
    }

    fun prepare() {
        MLog.logInfo(TAG, "prepare attached:$attached")
    }

    fun onCreate(context: Context, isMainProcess: Boolean) {
        if (!attached) {
            return
        }
        try {
            BlackBoxCore.get().doCreate()
            ready = true
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(TAG, "onCreate failed main:$isMainProcess", e)
        }
    }

    companion object {
        private const val TAG = "BlackBoxLoader"

        @Volatile
        private var attached = false

        @Volatile
        private var ready = false

        fun isReady(): Boolean = ready
    }
}
