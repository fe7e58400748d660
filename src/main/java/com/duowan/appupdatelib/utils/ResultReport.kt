/*
 * Each public function maps one step to a result code from 1 to 9 and calls report. report posts a
 * form with that code, a reason, and the run's rule id, versions, ids, timestamp and n, read from
 * UpdatePref and UpdateManager. The post is enqueued on UpdateManager's OkHttpClient, so callers
 * return before it is sent, and the answer is only logged.
 */
package com.duowan.appupdatelib.utils

import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.logs.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Reports each step of an update run to the update server's /api/result/<appId>/report. A report
 * that can't be sent is only logged.
 */
object ResultReport {
    private const val TAG = "ResultReport"

    const val RESULT_CHECKED = 1
    const val RESULT_POP_DIALOG = 2
    const val RESULT_DOWNLOAD_NOW = 3
    const val RESULT_CANCEL_DIALOG = 4
    const val RESULT_DOWNLOAD_SUCCESS = 5
    const val RESULT_INSTALL_SUCCESS = 6
    const val RESULT_CHECK_FAILURE = 7
    const val RESULT_DOWNLOAD_ERROR = 8
    const val RESULT_INSTALL_ERROR = 9

    fun reportUpdateCheck() = report(RESULT_CHECKED)

    fun reportPopDialog() = report(RESULT_POP_DIALOG)

    fun reportDownloadNow() = report(RESULT_DOWNLOAD_NOW)

    fun reportCancelDialog() = report(RESULT_CANCEL_DIALOG)

    fun reportDownloadSuccess() = report(RESULT_DOWNLOAD_SUCCESS)

    /**
     * The source version travels in the reason field here.
     */
    fun reportInstallSuccess(manager: UpdateManager) = report(RESULT_INSTALL_SUCCESS, 0, manager.sourceVersion)

    /** [type]: 1 request failed, 2 bad answer code, 3 unreadable answer, 4 config XML failed. */
    fun reportFailure(type: Int, reason: String) = report(RESULT_CHECK_FAILURE, type, reason)

    /**
     * ContinueDownload sends 504 once its retries are spent.
     */
    fun reportDownloadError(errorCode: Int, reason: String) = report(RESULT_DOWNLOAD_ERROR, errorCode, reason)

    fun reportInstallError(reason: String) = report(RESULT_INSTALL_ERROR, 0, reason)

    /**
     * code defaults to 0 and reason to an empty string, as in the plain step reports.
     */
    private fun report(result: Int, code: Int = 0, reason: String = "") {
        // An exception while building or enqueuing the request is caught and logged, so reporting
        // does not throw into the caller.
        try {
            val pref = UpdatePref.instance()
            // Missing preference values are sent as empty strings, since FormBody.add takes no
            // null.
            val body = FormBody.Builder()
                .add("result", result.toString())
                .add("code", code.toString())
                .add("reason", reason)
                .add("ruleId", pref.getRuleId().toString())
                .add("sourceVersion", UpdateManager.sourceVersion)
                .add("targetVersion", pref.getTargetVer() ?: "")
                .add("hdid", UpdateManager.hdId)
                .add("uid", UpdateManager.uid)
                .add("timestamp", pref.getTimeStamp() ?: "")
                .add("n", pref.getSign() ?: "")
                .build()
            val request = Request.Builder().url(UriProvider.reportResultUrl(UpdateManager.appId)).post(body).build()
            UpdateManager.okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger.w(TAG, "report $result fail: ${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    Logger.i(TAG, "report $result code: ${response.code()}")
                    // Closing the response releases its connection; the body is not read.
                    response.close()
                }
            })
        } catch (e: Exception) {
            Logger.w(TAG, "report $result not sent: ${e.message}")
        }
    }
}
