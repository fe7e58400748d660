package com.yy.dorlania.init.handler

import android.app.Activity
import com.yanzhenjie.permission.utils.BuildCompat
import com.yy.mobile.util.log.MLog

class CompatQoaidHandler : AbsPermissionHandler() {

    companion object {
        private const val TAG = "AppStartPermission-Qoaid"
    }

    /**
     * When BuildCompat.isCompatible() is true, the request ends here with afterPermission. Otherwise it is
     * passed on, and nothing runs if there is no next handler.
     */
    override fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    ) {
        if (hasLocalPermission()) {
            MLog.logInfo(TAG, "android Q above, afterPermission invoke")
            afterPermission?.invoke()
        } else {
            nextHandler?.requestPermission(activity, beforePermission, afterPermission)
        }
    }

    override fun shouldRequest(): Boolean {
        return !hasLocalPermission()
    }

    override fun hasLocalPermission(): Boolean {
        return BuildCompat.isCompatible()
    }
}
