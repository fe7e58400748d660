package com.yy.mobile.framework.util

import android.app.Activity
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yy.mobile.ui.permission.hideTipsView
import com.yy.mobile.ui.permission.showTipsView
import com.yy.mobile.util.log.MLog

/**
 * Asks for the storage permission before a job that reads or writes the user's files.
 */
object StoragePermissionUtil {
    private const val logTag = "StoragePermissionUtil"

    /**
     * Runs block once storage is granted (at once when it already is), forbidRunnable when it is
     * refused or there is no activity. content is the reason shown (tips bar, when showTips) until
     * the request is answered.
     */
    fun showStoragePermissionDialogWithContent(
        activity: Activity?,
        block: Runnable,
        forbidRunnable: Runnable?,
        showTips: Boolean,
        content: String
    ) {
        if (activity == null) {
            forbidRunnable?.run()
            return
        }
        MLog.logInfo(logTag, "request storage, showTips:$showTips content:$content")
        if (showTips && content.isNotEmpty()) showTipsView(content, activity)
        AndPermission.with(activity)
            .runtime()
            .permission(Permission.Group.STORAGE)
            .onGranted { hideTipsView(); block.run() }
            .onDenied { hideTipsView(); forbidRunnable?.run() }
            .start()
    }

    /** As [showStoragePermissionDialogWithContent], with the standard tip and no extra reason. */
    fun showStoragePermissionDialog(activity: Activity?, block: Runnable, forbidRunnable: Runnable?) {
        showStoragePermissionDialogWithContent(activity, block, forbidRunnable, true, "")
    }
}
