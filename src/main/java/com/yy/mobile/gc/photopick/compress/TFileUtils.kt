/*
 * Shows a non-cancellable progress dialog that the caller must dismiss, and deletes files by path.
 */
package com.yy.mobile.gc.photopick.compress

import android.app.Activity
import android.app.ProgressDialog
import java.io.File

/**
 * File and progress helpers of the compression step.
 */
object TFileUtils {
    @JvmStatic
    fun createProgressDialog(activity: Activity, message: String): ProgressDialog {
        val dialog = ProgressDialog(activity)
        dialog.setMessage(message)
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    @JvmStatic
    fun deleteFile(path: String?) {
        // A null or empty path is ignored, and delete's result is dropped.
        if (!path.isNullOrEmpty()) File(path).delete()
    }
}
