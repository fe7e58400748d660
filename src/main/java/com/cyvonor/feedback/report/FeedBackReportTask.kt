/*
 * getServerReportTask parses the server's reply with parseTasks, keeps the ready tasks and starts
 * reportNext at index 0. Each upload's callback posts setTaskStatus and then starts the next
 * upload, so uploads never overlap. The URLs, app id, hdid, and both the HTTP and upload clients
 * all come from the one FeedBackConfig.
 */
package com.cyvonor.feedback.report

import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.impl.IFeedBackHttp
import com.cyvonor.feedback.impl.IFeedbackResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import tv.athena.klog.api.KLog

/**
 * Fetches the log tasks the server has ordered for a user (/task/getMyLogTasks), uploads the logs
 * of each ready task one after another and reports each task's status (/task/setMyLogTaskStatus).
 */
class FeedBackReportTask(val config: FeedBackConfig) {

    fun getServerReportTask(uid: Long) {
        val url = UrlProvider.getMyLogTaskUrl(config.isTestEnv, config.connectServiceHost)
        val params = mapOf("appId" to config.appId, "uid" to uid.toString(), "hdid" to config.hdid)
        config.iFeedBackHttp.post(url, params, object : IFeedBackHttp.ResponseCall {
            override fun onResponseSuccess(response: String) {
                // Tasks that are not ready are neither uploaded nor given a status.
                val tasks = parseTasks(response).filter { it.isReadyToReport }
                KLog.infoLazy(TAG) { "[getServerReportTask] uid=$uid ready tasks=${tasks.map { it.taskId }}" }
                reportNext(uid, tasks, 0)
            }

            // A failed fetch is only logged, and no task is uploaded or marked.
            override fun onResponseError(code: Int, message: String) {
                KLog.e(TAG, "[getServerReportTask] error code=$code, message=$message")
            }
        })
    }

    private fun parseTasks(response: String): List<ReportTask> {
        return try {
            val json = JSONObject(response)
            // A missing code reads as -1, so only a reply with code 0 gets through. For example,
            // {"code":1,"data":[...]} yields no tasks.
            if (json.optInt("code", -1) != 0) {
                KLog.e(TAG, "[parseTasks] server refused: $response")
                return emptyList()
            }
            // optJSONArray gives null when data is absent or is not an array, which also yields an
            // empty list.
            val data = json.optJSONArray("data") ?: return emptyList()
            Gson().fromJson<List<ReportTask>>(data.toString(), object : TypeToken<List<ReportTask>>() {}.type)
        } catch (e: Exception) {
            KLog.e(TAG, "[parseTasks] bad response: $response", e)
            emptyList()
        }
    }

    /**
     * Uploads one task at a time: the feedback service keeps only its newest upload.
     */
    private fun reportNext(uid: Long, tasks: List<ReportTask>, index: Int) {
        // Past the last index the chain stops, so an empty list uploads nothing. An upload that
        // never calls back leaves the later tasks waiting.
        val task = tasks.getOrNull(index) ?: return
        // The task name is sent as the feedback message, the photo list is empty, and guid,
        // contact and yyno are empty strings.
        config.iFeedBack.feedBackFile(
            appId = config.appId,
            uid = uid,
            taskId = task.taskId,
            isTest = config.isTestEnv,
            connectServiceHost = config.connectServiceHost,
            feedbackMsg = task.taskName,
            photoPathList = emptyList(),
            guid = "",
            contact = "",
            marketChannel = config.marketChannel,
            yyno = "",
            filePathList = task.filePathList,
            feedBackResult = object : IFeedbackResult {
                override fun onFeedBackComplete() {
                    // The status post is not awaited, so the next upload starts at once.
                    setTaskStatus(uid, task, STATUS_DONE)
                    reportNext(uid, tasks, index + 1)
                }

                // A failure still moves on to the next task. With three tasks where the second
                // fails, statuses 3, 4 and 3 are posted in that order.
                override fun onFeedBackFail(reason: Int) {
                    setTaskStatus(uid, task, STATUS_FAILED)
                    reportNext(uid, tasks, index + 1)
                }

                override fun onFeedBackProgressChange(progress: Int) {
                }
            },
            logTimeStart = task.logTimeStart,
            logTimeEnd = task.logTimeEnd
        )
    }

    /**
     * The server's reply to a status post is only logged, and an error neither retries nor halts
     * the chain.
     */
    private fun setTaskStatus(uid: Long, task: ReportTask, status: Int) {
        val url = UrlProvider.getSetMyLogTaskStatusUrl(config.isTestEnv, config.connectServiceHost)
        val params = mapOf(
            "appId" to config.appId, "uid" to uid.toString(),
            "taskId" to task.taskId.toString(), "taskStatus" to status.toString()
        )
        config.iFeedBackHttp.post(url, params, object : IFeedBackHttp.ResponseCall {
            override fun onResponseSuccess(response: String) {
                KLog.infoLazy(TAG) { "[setTaskStatus] taskId=${task.taskId} status=$status: $response" }
            }

            override fun onResponseError(code: Int, message: String) {
                KLog.e(TAG, "[setTaskStatus] taskId=${task.taskId} error code=$code, message=$message")
            }
        })
    }

    companion object {
        private const val TAG = "feedback_FeedBackReportTask"
        /**
         * These values are sent as the taskStatus string.
         */
        const val STATUS_DONE = 3
        const val STATUS_FAILED = 4
    }
}
