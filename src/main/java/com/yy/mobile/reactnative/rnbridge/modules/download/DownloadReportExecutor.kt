/*
 * Wraps another executor and, after each run that returns, sends one quality report of the task's
 * URL, save path and file name, unzip flag, file size, finishing executor code, outcome and
 * business-type flag. A null result is reported and returned as failure.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import com.yy.mobile.reactnative.manager.RnQualityReporter
import com.yy.mobile.reactnative.utils.RLog

class DownloadReportExecutor(private val executor: TaskExecutor) : TaskExecutor {

    companion object {
        private const val TAG = "DownloadReportExecutor"
        private const val REPORT_EVENT_NAME = "ct_predownload_statistics"
    }

    private fun reportDownload(result: Boolean, task: AbsDownloadTask) {
        val url = task.url
        val needUnZip = task.needUnZip
        val savePath = task.savePath
        val saveFileName = task.saveFileName
        val fileSize = task.fileSize
        // Tasks that are not RnDownloadTask count as "Normal".
        val bizType = if (task is RnDownloadTask) {
            task.bizType
        } else {
            "Normal"
        }
        // key5 tells which executor finished the task, taken from the task's extras
        val key5 = when (task.extras) {
            "HttpDownloaderExecutor" -> 0
            "CopyFileExecutor" -> 1
            "LocalStorageExecutor" -> 2
            "PreDownloadExecutor" -> 3
            else -> {
                // Any other extras value, including null, gives code 100.
                100
            }
        }
        RLog.debug(TAG, "doReport key5: $key5, key8: $bizType, uri: $url")
        // key6 is 1 on success and 0 otherwise; key8 is 1 when bizType is "Normal" and 2
        // otherwise, so an RnDownloadTask with bizType "Normal" also gives 1.
        val dimens = mapOf(
            "key1" to url,
            "key2" to savePath,
            "key3" to saveFileName,
            "key4" to needUnZip,
            "key5" to key5,
            "key6" to if (result) {
                1
            } else {
                0
            },
            "key7" to fileSize,
            "key8" to if ("Normal" == bizType) {
                1
            } else {
                2
            }
        )
        RnQualityReporter.report(REPORT_EVENT_NAME, dimens)
    }

    override suspend fun execute(task: AbsDownloadTask): Boolean {
        // If the wrapped executor throws, the exception passes on and nothing is reported.
        val result = executor.execute(task) == true
        reportDownload(result, task)
        return result
    }

}
