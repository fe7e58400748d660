/*
 * Runs an action only when microphone access is available, asking for it first if needed. When the
 * permission is already held, the block runs at once. Otherwise the code picks a host activity and
 * sends permanently denied users to the app settings screen. In the remaining case it requests the
 * microphone group, running block on grant or forbidRunnable on denial.
 */
package com.yy.mobile.util

import android.Manifest
import android.app.Activity
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

private const val logTag = "MicPermissionUtil"

object MicPermissionUtil {

    fun checkMicPermission(activity: Activity, block: Runnable, forbidRunnable: Runnable?) {
        if (!AndPermission.hasPermissions(activity, Permission.Group.MICROPHONE)) {
            // Counts as permanently denied only if the permission was requested before and the
            // system reports it as always denied, so a first-time request still shows the system
            // dialog.
            val hasAlwaysDeniedPermission =
                !AndPermission.hasPermissions(
                    activity,
                    Permission.Group.MICROPHONE
                )
                        && AndPermission.hasAlwaysDeniedPermission(activity, Manifest.permission.RECORD_AUDIO)
                        && AndPermission.hasRequested(Manifest.permission.RECORD_AUDIO)
            // A finishing splash screen cannot host the dialog, so the main activity is used in
            // its place.
            var targetActivity = YYActivityManager.INSTANCE.currentActivity
            if ("com.yy.mobile.ui.splash.SplashActivity" == targetActivity?.javaClass?.name) {
                targetActivity = if (targetActivity.isFinishing) {
                    YYActivityManager.INSTANCE.mainActivity
                } else {
                    targetActivity
                }
            }
            MLog.logInfo(logTag, "showMicroPhonePermissionDialog targetActivity:$targetActivity")
            // With no host activity, neither runnable is run.
            if (targetActivity == null) {
                MLog.logError(logTag, "showMicroPhonePermissionDialog targetActivity == null,return")
                return
            }

            if (hasAlwaysDeniedPermission) {
                MLog.logInfo(logTag, "hasAlwaysDeniedPermission")
                //open app permission setting
                MiscUtils.openAppSettingsForResult(activity, -1)
                return
            } else {
                AndPermission.with(targetActivity)
                    .runtime()
                    .permission(
                        Permission.Group.MICROPHONE
                    )
                    .onGranted {
                        MLog.logInfo(logTag, "onGranted exec")
                        block.run()
                    }
                    .onDenied {
                        MLog.logInfo(logTag, "onDenied exec")
                        forbidRunnable?.run()
                    }
                    .start()
            }
        } else {
            MLog.logInfo(logTag, "has permission")
            block.run()
        }
    }
}
