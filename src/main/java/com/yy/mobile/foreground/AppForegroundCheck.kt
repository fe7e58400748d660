package com.yy.mobile.foreground

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog

/**
 * Counts the started activities of the whole process (no filter): the app is in the foreground
 * while at least one is started. Crash reports tag themselves with this state.
 */
object AppForegroundCheck : Application.ActivityLifecycleCallbacks {

    private const val TAG = "AppForegroundCheck"

    private var startedCount = 0

    private var registered = false

    /** Registers once on the application held by BasicConfig. */
    @JvmStatic
    fun init() {
        val application = BasicConfig.getInstance().appContext as? Application
        if (application == null || registered) {
            MLog.logInfo(TAG, "init skipped, application=$application registered=$registered")
            return
        }
        registered = true
        application.registerActivityLifecycleCallbacks(this)
    }

    fun isForeground(): Boolean = startedCount > 0

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) {
            startedCount--
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
