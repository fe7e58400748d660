/*
 * Link for the newer OAID flow, whose state lives in companion flags shared by all instances. It
 * allows a request when no time is stored or more than 48 hours have passed; such a request
 * records the time and marks OAID as not supported, while a blocked one only reports state 1 to
 * OaidController.
 */
package com.yy.dorlania.init.handler

import android.app.Activity
import com.yy.hiidostatis.defs.controller.OaidController
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

class OAIDRequestHandler : AbsPermissionHandler() {

    companion object {
        private const val TAG = "PermissionHandler-OAIDRequestHandler"

        private const val PREF_KEY_LAST_FORBID_OAID_TIME = "sp_key_last_forbid_oaid_time"

        private const val FORBID_DURATION_MS = 48 * 60 * 60 * 1000

        /**
         * hasPermission reads only this flag, so later handlers are not consulted.
         */
        var isOaidGranted = false

        var isOaidNotSupported = false

        var isRequestPending = false
    }

    private fun canShowDialog(): Boolean {
        val lastTime =
            CommonPref.getInstance().getLong(PREF_KEY_LAST_FORBID_OAID_TIME, -1)
        val canShow: Boolean
        if (lastTime < 0) {
            canShow = true
        } else {
            // A time stored 50 h ago gives 180,000,000 > 172,800,000 ms, so true; exactly 48 h
            // gives false.
            canShow = (System.currentTimeMillis() - lastTime > FORBID_DURATION_MS).also {
                MLog.logInfo(TAG, "canShowDialog 48: $it")
            }
        }
        return canShow
    }

    override fun hasPermission(): Boolean {
        return hasLocalPermission()
    }

    override fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    ) {
        // When isRequestPending is set, the 48-hour check and beforePermission are both skipped,
        // and the flag is then cleared.
        if (!isRequestPending && !canShowDialog()) {
            MLog.logInfo(TAG, "requestPermission not over 48h return")
            OaidController.onRequestOaidState(activity, 1)
            return
        }
        if (!isRequestPending) {
            beforePermission?.invoke()
        }
        isRequestPending = false
        recordDenyTime()
        isOaidNotSupported = true
        MLog.logInfo(TAG, "state: HD_OAID_NO_SUPPORT")
    }

    override fun shouldRequest(): Boolean {
        return canShowDialog()
    }

    override fun hasLocalPermission(): Boolean {
        return isOaidGranted
    }

    private fun recordDenyTime() {
        CommonPref.getInstance().putAndRegisterClear(
            PREF_KEY_LAST_FORBID_OAID_TIME,
            System.currentTimeMillis(),
            "oaid权限申请弹窗"
        )
    }

}
