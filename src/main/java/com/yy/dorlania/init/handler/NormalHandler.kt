/*
 * Last link of the older chain, which asks for READ_PHONE_STATE at runtime through AndPermission
 * while a tips view covers the content view. requestPermission runs beforePermission, shows the
 * tips, stores the prompt time and starts the request; a grant or a denial both remove the tips
 * and call afterPermission. Its local check is true within 48 hours of the stored time, which
 * keeps the prompt from repeating, and that answer is cached per instance.
 */
package com.yy.dorlania.init.handler

import android.app.Activity
import android.os.Build
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import com.yanzhenjie.permission.AndPermission
import com.yy.mobile.ui.permission.PermissionTipsView
import com.yy.mobile.util.gone
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

class NormalHandler : AbsPermissionHandler() {

    private var tipsView: PermissionTipsView? = null
    /**
     * Filled by the first hasLocalPermission call and reused after that; a time stored later by
     * showPermissionDialog does not change it.
     */
    private var cachedShouldShow: Boolean? = null

    companion object {
        private const val TAG = "AppStartPermission-Normal"
        private const val PREF_KEY_LAST_FORBID_TIME = "sp_key_last_forbid_time"
        // 48H (ms)
        private const val FORBID_DURATION_MS = 48 * 60 * 60 * 1000
    }

    private fun removeTipsView() {
        tipsView?.gone()
        tipsView = null
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun showPermissionDialog(
        activity: Activity,
        beforePermission: (() -> Unit)?, afterPermission: (() -> Unit)?,
        recursion: Boolean
    ) {
        MLog.logInfo(TAG, "handle activity:$activity")

        // A recent prompt counts as permission here, so the dialog is skipped and the flow
        // continues.
        if (hasLocalPermission()) {
            afterPermission?.invoke()
            return
        }

        val deniedPermissions = mutableListOf("android.permission.READ_PHONE_STATE")
        // Only the first pass runs beforePermission and adds the tips view; requestPermission
        // always passes false.
        if (!recursion) {
            beforePermission?.invoke()
            showTipsView(activity)
        }

        // Stored before the system request starts, so the 48-hour window counts from when the
        // prompt was shown, whatever the answer.
        CommonPref.getInstance().putLong(PREF_KEY_LAST_FORBID_TIME, System.currentTimeMillis())
        MLog.logInfo(TAG, "mark show Last Time")
        AndPermission.with(activity).runtime().permission(*deniedPermissions.toTypedArray())
            .onGranted { data ->
                onGranted(afterPermission, data)
            }
            .onDenied { data ->
                onDenied(activity, afterPermission, data)
            }.start()
    }

    private fun showTipsView(activity: Activity) {
        removeTipsView()
        val tipsView = PermissionTipsView(activity)
        this.tipsView = tipsView
        activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).addView(tipsView)
        tipsView.initialize()
    }

    private fun onGranted(
        afterPermission: (() -> Unit)?,
        deniedPermission: List<String>
    ) {
        MLog.logInfo(TAG, "onGranted")
        removeTipsView()
        afterPermission?.invoke()
    }

    private fun onDenied(
        activity: Activity,
        afterPermission: (() -> Unit)?,
        deniedPermission: List<String>,
    ) {
        MLog.logInfo(TAG, "onDenied")

        // Both values are only logged; a denial ends the same way as a grant.
        val hasAlwaysDeniedPhonePermission = AndPermission.hasAlwaysDeniedPermission(activity, "android.permission.READ_PHONE_STATE")
        val hasPhonePermissions = AndPermission.hasPermissions(activity, "android.permission.READ_PHONE_STATE")

        MLog.logInfo(
            TAG,
            "onDenied hasPhonePermissions:$hasPhonePermissions hasAlwaysDeniedPhonePermission:$hasAlwaysDeniedPhonePermission"
        )

        removeTipsView()
        afterPermission?.invoke()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun requestPermission(
        activity: Activity,
        beforePermission: (() -> Unit)?,
        afterPermission: (() -> Unit)?
    ) {
        showPermissionDialog(activity, beforePermission, afterPermission, false)
    }

    override fun shouldRequest(): Boolean {
        return !hasLocalPermission()
    }

    override fun hasLocalPermission(): Boolean {
        MLog.logInfo(TAG, "hasPermissionInner shouldShow:$cachedShouldShow")
        return cachedShouldShow ?: run {
            val lastForbidTime = CommonPref.getInstance().getLong(PREF_KEY_LAST_FORBID_TIME, -1)
            // No stored time (-1) gives false, so the prompt is due; a time stored 10 h ago gives
            // 36,000,000 ≤ 172,800,000 ms, so true.
            val shouldShow = if (lastForbidTime < 0) {
                false
            } else {
                (System.currentTimeMillis() - lastForbidTime <= FORBID_DURATION_MS).apply {
                    MLog.logInfo(TAG, "hasPermissionInner: $this")
                }
            }
            cachedShouldShow = shouldShow
            shouldShow
        }
    }

}
