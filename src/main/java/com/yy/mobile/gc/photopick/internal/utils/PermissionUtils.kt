/*
 * Shows a two-button dialog that explains a missing permission. Confirming it opens the app's
 * settings screen, and both choices are logged.
 */
package com.yy.mobile.gc.photopick.internal.utils

import android.app.Activity
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.dialog.OkCancelDialogListener
import com.yy.mobile.framework.dialog.OkCancelTitleDialog
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.log.MLog

object PermissionUtils {
    const val TAG = "PermissionUtils"

    fun showPermissionSettingDialog(activity: Activity, tips: String) {
        // Title, message, confirm text and cancel text are fixed here; only the message varies per
        // caller.
        val appDialog = OkCancelTitleDialog(
            "APP权限申请", tips, "去设置", 0, "取消", 0,
            true, object : OkCancelDialogListener {
                override fun onCancel() {
                    MLog.logInfo(TAG, "click cancel")
                }

                override fun onOk() {
                    MLog.logInfo(TAG, "click ok")
                    MiscUtils.openAppSettingsForResult(activity, -1)
                }
            })
        // A new DialogLinkManager bound to the given activity is created on each call to show the
        // dialog.
        val dialogLinkManager = DialogLinkManager(activity)
        dialogLinkManager.showDialog(appDialog)
    }
}
