/*
 * Decides whether the tracking-manager prompt may be shown, allowing it at most once per 48 hours
 * by keeping a timestamp in CommonPref, and reports OAID state to OaidController. hasPermission
 * always returns false, so shouldRequest, through canShowDialog, is the only gate on a request.
 * requestPermission checks the 48-hour window again, saves the current time and then reports the
 * skip. The RxBus subscription on background-to-foreground events is a separate path: it reports
 * state once a live activity exists, then disposes itself.
 */
package com.yy.dorlania.init.handler

import android.app.Activity
import com.yy.hiidostatis.defs.controller.OaidController
import com.yy.mobile.foreground.IForeBackgroundClient_onBack2foreground_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TrackManagerRequestHandler : AbsPermissionHandler() {

    private var disposable: Disposable? = null

    override fun hasLocalPermission(): Boolean = false

    /**
     * Always false, because hasLocalPermission is hard-coded to false.
     */
    override fun hasPermission(): Boolean = hasLocalPermission()

    private fun canShowDialog(): Boolean {
        val lastForbidTime = CommonPref.getInstance()
            .getLong(SP_KEY_LAST_FORBID_TRACK_TIME, -1L)
        // A negative value means no time was ever stored, because the default read is -1, so the
        // first request is always allowed.
        if (lastForbidTime < 0) {
            return true
        }
        val now = System.currentTimeMillis()
        // Example: a time saved at T and a check at T+47h gives a difference of 169,200,000, which
        // is not above 172,800,000, so this returns false; at T+49h it returns true.
        val ret = (now - lastForbidTime) > FORBID_DURATION_MS
        MLog.logInfo(LOG_TAG, "canShowDialog: ${ret}")
        return ret
    }

    override fun shouldRequest(): Boolean = canShowDialog()

    private fun subscribeToForeground() {
        // An error ends the subscription, so no later foreground event is handled after
        // logSubscribeError runs.
        disposable = RxBus.getDefault()
            .toObservable(IForeBackgroundClient_onBack2foreground_EventArgs::class.java)
            .subscribeOn(Schedulers.io())
            .subscribe({ event ->
                handleForegroundEvent(event)
            }, { e ->
                logSubscribeError(e)
            })
    }

    private fun handleForegroundEvent(event: IForeBackgroundClient_onBack2foreground_EventArgs) {
        MLog.logInfo(LOG_TAG, "IForeBackgroundClient_onBack2foreground_EventArgs")
        val activity = YYActivityManager.INSTANCE.getCurrentActivity()
        if (ActUtils.isContextAlive(activity)) {
            OaidController.onRequestOaidState(activity, 2)
            // The subscription is disposed only after an event arrives while a live activity
            // exists; events that find no live activity leave it subscribed.
            disposable?.dispose()
        }
    }

    private fun logSubscribeError(e: Throwable) {
        MLog.logErrorWithThrowable(LOG_TAG, "IForeBackgroundClient_onBack2foreground_EventArgs error", e)
    }

    private companion object {
        const val LOG_TAG = "PermissionHandler-TrackManagerRequest"
        private const val SP_KEY_LAST_FORBID_TRACK_TIME = "sp_key_last_forbid_track_time"
        /**
         * This is 172,800,000 ms, which still fits in an Int.
         */
        private const val FORBID_DURATION_MS = 48 * 60 * 60 * 1000
    }

    private fun saveForbidTrackTime() {
        CommonPref.getInstance().putAndRegisterClear(
            SP_KEY_LAST_FORBID_TRACK_TIME,
            System.currentTimeMillis(),
            "跟踪管理提醒弹窗"
        )
    }

    override fun requestPermission(activity: Activity, beforePermission: (() -> Unit)?, afterPermission: (() -> Unit)?) {
        if (!canShowDialog()) {
            OaidController.onRequestOaidState(activity, 1)
            MLog.logInfo(LOG_TAG, "requestPermission not over 48h return")
            return
        }

        // The time is saved before reporting, so the next 48 hours stay blocked even if reportSkip
        // throws.
        saveForbidTrackTime()

        // If reportSkip succeeds, no OAID state is reported here; only a failure reports state 1.
        runCatching {
            OAIDPermissionReport.reportSkip()
        }.onFailure {
            MLog.logErrorWithThrowable(LOG_TAG, "show to setting dialog error", it)
            OaidController.onRequestOaidState(activity, 1)
        }
    }
}
