/*
 * Link whose checks are always false and that never asks for a request; requestPermission only
 * calls the deny-confirm report, and if that throws it logs the error and reports state 1 to
 * OaidController.
 */
package com.yy.dorlania.init.handler

import android.app.Activity
import com.yy.hiidostatis.defs.controller.OaidController
import com.yy.mobile.util.log.MLog

class OaidDenyConfirmHandler : AbsPermissionHandler() {

    private companion object {
        const val TAG = "PermissionHandler-OaidDenyConfirm"
    }

    /**
     * Overridden so the chain past this link is never consulted.
     */
    override fun hasPermission(): Boolean {
        return hasLocalPermission()
    }

    override fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    ) {
        kotlin.runCatching {
            OAIDPermissionReport.reportDenyConfirm()
        }.onFailure { e ->
            MLog.logErrorWithThrowable(TAG, "show to request oaid dialog error", e)
            OaidController.onRequestOaidState(activity, 1)
        }
    }

    override fun shouldRequest(): Boolean {
        return false
    }

    override fun hasLocalPermission(): Boolean {
        return false
    }
}
