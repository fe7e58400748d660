/*
 * Shows the download-complete state for the task's apk in the helper's update dialog, doing
 * nothing when no dialog is set.
 */
package com.duowan.appupdatelib

internal class DownloadDialogRunnable constructor(outerRunnable: DownloadRunnable) : Runnable {

    private val outerRunnable = outerRunnable

    override fun run() {
        val task: DownloadTask = outerRunnable.downloadTask
        val dialog = task.helper.getUpdateDialog()
        dialog?.showDownloadComplete(task.manager, task.apkFile, false)
    }
}
