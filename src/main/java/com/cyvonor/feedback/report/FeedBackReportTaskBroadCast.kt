package com.cyvonor.feedback.report

import Feedback.nano.FeedBackTaskNotify
import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.feedBackReportService
import com.cyvonor.feedback.yyp.core.ByteString
import com.cyvonor.feedback.yyp.FeedBackProtocolProcessor
import com.cyvonor.feedback.yyp.OnDateReceiveListener
import tv.athena.klog.api.KLog

/**
 * Receives the server's log-task notices through the subscribed protocol service (the same
 * service ids as the Hydra broadcast) and fetches the server's report tasks.
 */
object FeedBackReportTaskBroadCast {
    private const val testServiceId = 60122
    private const val productServiceId = 10744

    fun registerReportTaskBroadCast(config: FeedBackConfig) {
        val serverAppId = if (config.isTestEnv) testServiceId else productServiceId
        KLog.infoLazy("feedback_FeedBackReportService") { "[registerReportTaskBroadCast] svc appId=${config.appId}, serverAppId=$serverAppId" }
        FeedBackProtocolProcessor.subscribe(object : OnDateReceiveListener {
            override fun getServiceAppId(): Int = serverAppId

            override fun onDateReceive(serviceAppId: Int, data: ByteArray?) {
                // Same payload as the Hydra broadcast: 10 header bytes, then the notice.
                if (serviceAppId != serverAppId || data == null || data.size <= 10) return
                try {
                    val unicast = FeedBackTaskNotify.NotifyTaskUnicast()
                    unicast.unString(ByteString(data.copyOfRange(10, data.size)))
                    if (unicast.content == config.appId) {
                        feedBackReportService?.getServerReportTask(unicast.taskId)
                    }
                } catch (e: Exception) {
                    KLog.errorLazy("feedback_FeedBackReportService", { "[onDateReceive] parse error" }, e)
                }
            }
        })
    }
}
