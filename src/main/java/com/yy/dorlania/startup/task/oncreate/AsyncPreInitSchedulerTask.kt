/*
 * Background startup task, run after InitCfgOnCreateTask, that reads two preference stores off the
 * main thread and logs when it is done.
 */
package com.yy.dorlania.startup.task.oncreate

import android.content.Context
import android.util.Log
import com.yy.hiidostatis.inner.util.DefaultPreference
import com.yy.luoxi.startup.ThreadMode
import com.yy.luoxi.startup.task.SchedulerBase
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.SharedPreferencesUtils

class AsyncPreInitSchedulerTask : SchedulerBase() {

    /**
     * Asks the scheduler to run this task on a background thread instead of the main thread.
     */
    override fun getThreadMode(): ThreadMode {
        return ThreadMode.BACKGROUND
    }

    companion object {
        const val TAG = "AsyncPreInitSchedulerTask"
    }

    override fun execute(context: Context) {
        val curThread = Thread.currentThread()
        Log.i(TAG, "run context: " + context + ", curThread: " + curThread)

        // Both results are discarded; only the reads themselves matter here.
        try {
            // 新的设置页面
            SharedPreferencesUtils.getSharedPreferences(context, "SP_NEW_SETTING_FEATURES_ACTIVITY", 0)
            DefaultPreference.getPreference().getPrefString(context, "PREF_MAC_ADDRESS", "")
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "AsyncPreInitSchedulerTask run error: ", e)
        }
        MLog.logInfo(TAG, "$TAG init done")
    }

    override fun dependencies(): List<String> = mutableListOf(InitCfgOnCreateTask::class.java.name)

}
