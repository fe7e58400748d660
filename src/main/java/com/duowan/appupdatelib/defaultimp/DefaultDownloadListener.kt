/*
 * Logs start and progress and, on success, hands the file and entity to InstallUtils.installApk;
 * errors are ignored.
 */
package com.duowan.appupdatelib.defaultimp

import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.InstallUtils

import java.io.File

class DefaultDownloadListener : IFileDownloadListener {

    companion object {
        const val TAG = "DefaultDownloadListener"
    }

    override fun onProgress(progress: Long, total: Long) {
        Logger.d(TAG, "progress = $progress, total = $total ")
    }

    override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {
        // The install callback is empty, so nothing further runs when installation is signalled.
        InstallUtils.installApk(updateEntity, file, object: IUpdateHelper.InstallCallback {
            override fun onInstall() {

            }
        })
    }

    override fun onError(throwable: Throwable) {
    }

    override fun onStart() {
        Logger.d(TAG, "onStart")
    }

}
