/*
 * UI hooks for an apk download: start, progress, failure, completion and dialog dismissal.
 */
package com.yy.mobile.gc.upgrade

interface IDownloadUi {

    fun onDownloadStart()

    fun dismissDialog()

    fun updateProgress(progress: Int)

    fun onDownloadFailed()

    fun onDownloadComplete()

}
