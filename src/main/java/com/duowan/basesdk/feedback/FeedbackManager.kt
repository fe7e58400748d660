/*
 * Sets up feedback uploads and asks the report service for pending server tasks each time the app
 * changes between foreground and background. initFeedback runs initConfig, which sets the
 * service's zip size limit to 50 when the service exists and subscribes to RxBus events for both
 * transitions. Each event goes through onBackToForeground or onForeToBackground to
 * checkServerTask. checkServerTask requests a report task for the logged uid whenever a main
 * activity exists. Each call to initFeedback adds another pair of subscriptions, so repeated calls
 * make every transition send repeated requests.
 */
package com.duowan.basesdk.feedback

import android.annotation.SuppressLint

import com.cyvonor.feedback.impl.IFeedBackReportService
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.foreground.IForeBackgroundClient_onBack2foreground_EventArgs
import com.yy.mobile.foreground.IForeBackgroundClient_onFore2background_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

import kotlin.jvm.JvmStatic

import tv.athena.core.axis.Axis
import tv.athena.feedback.api.IFeedbackService

/**
 * 反馈中心管理器
 */
@Suppress("unused")
object FeedbackManager {

    const val logTag: String = FeedbackCoreImpl.logTag

    val packageName: String = "com.duowan.companion"
    val defaultZipMaxSize: Int = 50
    var currentZipMaxSize: Int = 0

    @JvmStatic
    fun initFeedback() {
        MLog.logInfo(logTag, "initFeedback")
        initConfig(defaultZipMaxSize, "")
    }

    /**
     * isBackground and the login state only appear in the log. The request is sent on both
     * transitions whenever a main activity exists, even if no user is logged in.
     */
    private fun checkServerTask(isBackground: Boolean) {
        val mainActivity = YYActivityManager.INSTANCE.getMainActivity()
        MLog.logInfo(
            logTag, "checkServerTask isLogined:${LoginUtil.isLoggedIn()} " +
                    "isBackground:$isBackground mainActivity: $mainActivity"
        )
        if (mainActivity != null) {
            requestServerReportTask(LoginUtil.getLoggedUid())
        }
    }

    private fun requestServerReportTask(loggedUid: Long) {
        // The request is silently skipped when Axis has no IFeedBackReportService.
        Axis.getService(IFeedBackReportService::class.java)?.getServerReportTask(loggedUid)
    }

    /**
     * The try block covers both steps, so an exception from setting the zip size also skips
     * subscription and is only logged.
     */
    private fun initConfig(zipMaxSize: Int, packageName: String) {
        try {
            val feedbackService: IFeedbackService? =
                Axis.getService(IFeedbackService::class.java)
            if (feedbackService != null) {
                MLog.logInfo(logTag, "zipMaxSize: $zipMaxSize")
                feedbackService.setFeedbackZipMaxSize(zipMaxSize.toFloat())
            }
            subscribeForegroundEvents()
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(logTag, "initConfig error", e)
        }
    }

    /**
     * The returned subscriptions are discarded, which is why CheckResult is suppressed. They are
     * never disposed, so handlers keep running for the life of RxBus delivery.
     */
    @SuppressLint("CheckResult")
    fun subscribeForegroundEvents() {
        RxBus.getDefault()
            .toObservable(IForeBackgroundClient_onBack2foreground_EventArgs::class.java)
            .subscribe { onBackToForeground(it) }
        RxBus.getDefault()
            .toObservable(IForeBackgroundClient_onFore2background_EventArgs::class.java)
            .subscribe { onForeToBackground(it) }
    }

    @JvmStatic
    fun onBackToForeground(event: IForeBackgroundClient_onBack2foreground_EventArgs) {
        handleBackToForeground(event)
    }

    @JvmStatic
    fun onForeToBackground(event: IForeBackgroundClient_onFore2background_EventArgs) {
        handleForeToBackground(event)
    }

    private fun handleBackToForeground(event: IForeBackgroundClient_onBack2foreground_EventArgs) {
        checkServerTask(false)
    }

    private fun handleForeToBackground(event: IForeBackgroundClient_onFore2background_EventArgs) {
        checkServerTask(true)
    }

}
