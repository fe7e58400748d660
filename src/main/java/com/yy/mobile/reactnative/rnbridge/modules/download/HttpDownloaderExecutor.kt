/*
 * Downloads a task's URL through the IRnHttpProxy instance into the task's save path and file
 * name, and tags the task with this executor's name. Success means a non-null file came back, and
 * when unzipping was asked for, that file's path is stored as unzipPath.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import com.yy.mobile.reactnative.utils.RLog

class HttpDownloaderExecutor : NameTaskExecutor() {

    companion object {

        const val LOG_TAG = "HttpDownloaderExecutor"
    }

    override suspend fun execute(task: AbsDownloadTask): Boolean {
        val file = IRnHttpProxy.get().downloadFile(task.url, task.savePath, task.saveFileName, task.needUnZip)
        task.extras = executorName
        val success = file != null
        if (task.needUnZip) {
            task.unzipPath = file?.absolutePath
        }
        RLog.info(
            LOG_TAG, "download finish success: $success , ${task.url}" +
                    " <--> ${task.file.absolutePath}"
        )
        return success
    }

    override val executorName: String get() {
        return LOG_TAG
    }
}
