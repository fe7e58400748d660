/*
 * Head link that treats a usable OAID as granted: when one is present, requests finish at once and
 * shouldRequest is false; otherwise both defer to the next handler.
 */
package com.yy.dorlania.init.handler

import android.app.Activity
import com.yy.mobile.util.IdentifyIdUtils
import com.yy.mobile.util.log.MLog

class GrantHandler : AbsPermissionHandler() {

    companion object {
        private const val TAG = "AppStartPermission-Grant"
    }

    override fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    ) {
        if (hasLocalPermission()) {
            MLog.logInfo(TAG, "grant permission, afterPermission invoke")
            afterPermission?.invoke()
        } else {
            val handler = nextHandler
            if (handler != null) {
                handler.requestPermission(activity, beforePermission, afterPermission)
            } else {
                // At the end of the chain afterPermission still runs, so the caller's flow
                // continues.
                afterPermission?.invoke()
            }
        }
    }

    override fun shouldRequest(): Boolean {
        return if (hasLocalPermission()) {
            false
        } else {
            nextHandler?.shouldRequest() ?: false
        }
    }

    override fun hasLocalPermission(): Boolean {
        val oaid = IdentifyIdUtils.getOaid()
        MLog.logInfo(TAG, "hasPermissionInner oaid: $oaid")
        // Null, empty, or any id containing five zeros in a row counts as missing; for example ""
        // gives false.
        return !(oaid.isNullOrEmpty() || oaid.contains("00000"))
    }
}
