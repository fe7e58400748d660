/*
 * Shows the privacy consent dialog and handles the user's answer. showPrivacyDialog builds a
 * PrivacyDialog with the caller's accept and decline actions. onPrivacyAllowed records consent for
 * statistics and broadcasts a PrivacyAllowEvent on RxBus. When the caller passes no decline
 * action, declining ends the app through killApp.
 */
package com.yy.dorlania.privacy

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Process
import androidx.core.app.ActivityCompat
import com.yy.dorlania.stat.HiidoManager
import com.yy.luoxi.privacy.PrivacyAllowEvent
import com.yy.mobile.framework.dialog.DialogManager
import com.yy.mobile.init.StartupMonitor
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

object PrivacyDialogV2Manager {

    private val TAG = "PrivacyDialogV2Manager"

    private val privacyPrefix = "YY_PRIVACY_"
    private val keyShowPrivacyTime = "key_show_privacy_time"
    private val keyJustShowPrivacyTime = "key_just_show_privacy_time"

    /**
     * Finishes every activity in the task, then kills the process and exits with status 0.
     */
    private fun killApp(activity: Activity) {
        MLog.logInfo(TAG, "killApp activity:${activity}")
        ActivityCompat.finishAffinity(activity)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }

    /**
     * Runs on a background coroutine, so the caller does not wait for the preference writes, and
     * both keys receive the same timestamp.
     */
    private fun saveShowPrivacyTime() {
        GlobalScope.launch(Dispatchers.Default) {
            val currTime = System.currentTimeMillis()
            MLog.logInfo(TAG, "show privacy time -> $currTime")
            CommonPref.getInstance().putLong(keyShowPrivacyTime, currTime)
            CommonPref.getInstance().putLong(keyJustShowPrivacyTime, currTime)
        }
    }

    @SuppressLint("CheckResult")
    fun onPrivacyAllowed() {
        HiidoManager.setUserAgreed(true)
        RxBus.getDefault().post(PrivacyAllowEvent(true))
    }

    fun showPrivacyDialog(
        activity: Activity,
        okRunnable: Runnable,
        cancelRunnable: Runnable? = null
    ) {
        // A finishing activity gets no dialog, and neither the accept nor the decline action runs.
        if (activity.isFinishing) {
            MLog.logInfo(TAG, "activity：$activity is finishing")
            return
        }
        MLog.logInfo(TAG, "showPrivacyDialog.., activity:${activity}")
        StartupMonitor.launchCount = 1
        // Declining the privacy dialog closes the app unless the caller handles it.
        val cancel = cancelRunnable ?: Runnable {
            killApp(activity)
        }
        // If showing the dialog throws, the decline path runs. Without a caller decline action,
        // that closes the app rather than leaving it with no dialog.
        try {
            DialogManager(activity).showTitleMessageDialog(
                PrivacyDialog(activity, okRunnable, cancel)
            )
        } catch (e: Throwable) {
            MLog.logExceptionError(TAG, e)
            cancelRunnable?.run() ?: cancel.run()
        }
    }

}
