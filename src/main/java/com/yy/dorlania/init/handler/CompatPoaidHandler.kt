/*
 * Chain link whose local check is always false, so it never ends a request itself:
 * requestPermission forwards to the next handler with the same callbacks, and shouldRequest is
 * always true.
 */
package com.yy.dorlania.init.handler

import android.app.Activity
import com.yy.mobile.util.log.MLog

class CompatPoaidHandler : AbsPermissionHandler() {

    companion object {
        private const val TAG = "AppStartPermission-Poaid"
    }

    override fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    ) {
        if (hasLocalPermission()) {
            MLog.logInfo(TAG, "oaid isNotEmpty, afterPermission invoke")
            afterPermission?.invoke()
        } else {
            // Without a next handler nothing runs.
            nextHandler?.requestPermission(activity, beforePermission, afterPermission)
        }
    }

    override fun shouldRequest(): Boolean {
        return !hasLocalPermission()
    }

    override fun hasLocalPermission(): Boolean {
        return false
    }
}
