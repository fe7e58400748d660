/*
 * Registers a Hydra listener that turns pushed messages into report-task fetches.
 * registerReportTaskBroadCast picks the server id from config.isTestEnv, and the listener captures
 * that id together with the config. onResp and the plain onRecv both forward to recvHydraData.
 * recvHydraData ignores messages from other ids, strips a 10-byte prefix and parses the rest as a
 * NotifyTaskUnicast. When the notification's content equals config.appId, it asks
 * feedBackReportService to fetch that task id.
 */
package com.cyvonor.feedback.report

import Feedback.nano.FeedBackTaskNotify
import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.feedBackReportService
import com.cyvonor.feedback.yyp.core.ByteString
import com.renvaza.DigitGroup
import com.renvaza.Hydra
import com.renvaza.Message
import tv.athena.klog.api.KLog

/**
 * 用于接收服务端发下来的hydra广播任务的static类，
 * 收到服务器推下来的广播任务通知后去获取服务端的上报任务
 */
object FeedBackReportTaskHydraBroadCast {
    private const val testServiceId = 60122
    private const val productServiceId = 10744

    /**
     * @param config 外部传入的配置参数
     */
    fun registerReportTaskBroadCast(config: FeedBackConfig) {
        // isTestEnv is read once here, and the listener keeps this value.
        val serverAppId = if (config.isTestEnv) testServiceId else productServiceId
        KLog.infoLazy("feedback_FeedBackReportService") { "[registerReportTaskBroadCast] appId=${config.appId}, hdid=${config.hdid}, serverAppId=$serverAppId" }
        Hydra.addListener(object : Hydra.Listener {
            override fun onResp(traceId: String?, rspCode: Int, message: Message?) {
                KLog.infoLazy("feedback_FeedBackReportService") { "[onResp] serverId=$serverAppId , serverAppId=$rspCode , size=${message?.body?.data?.size}" }
                // onResp passes rspCode in the id slot, so a response counts only when rspCode
                // equals serverAppId.
                recvHydraData(serverAppId, rspCode, message, config)
            }

            override fun onRecv(traceId: String?, sid: Int, digitGroup: DigitGroup?, message: Message?) {
                KLog.infoLazy("feedback_FeedBackReportService") { "[onRecv] serverId=$serverAppId , serverAppId=$sid , p3=p3" }
            }

            override fun onRecv(traceId: String?, sid: Int, message: Message?) {
                KLog.infoLazy("feedback_FeedBackReportService") { "[onRecv] serverId=$serverAppId , serverAppId=$sid , size=${message?.body?.data?.size}" }
                // Here sid is compared against the server id; the DigitGroup overload above only
                // logs and forwards nothing.
                recvHydraData(serverAppId, sid, message, config)
            }
        })
    }

    /**
     * 从hydra或广播接收到数据后的处理
     * @param serverAppId           哪个提供的服务端，测试还是线上
     * @param hydraAppId            收到的消息所属的appId
     * @param msg                   hydra或广播传过来的消息
     */
    fun recvHydraData(serverAppId: Int, hydraAppId: Int, msg: Message?, config: FeedBackConfig) {
        // A message whose id differs from serverAppId is dropped without logging.
        if (hydraAppId == serverAppId) {
            val data = msg?.body?.data
            // A null at any level of msg?.body?.data, or a body of 10 bytes or fewer, is dropped
            // silently, so the payload needs at least 11 bytes; for example, a 25-byte body gives
            // a 15-byte tmp.
            if (data != null && data.size > 10) {
                try {
                    // 跳过前10个字节
                    val tmp = ByteArray(data.size - 10)
                    System.arraycopy(data, 10, tmp, 0, data.size - 10)
                    val unicast = FeedBackTaskNotify.NotifyTaskUnicast()
                    unicast.unString(ByteString(tmp))
                    KLog.infoLazy("feedback_FeedBackReportService") { "[receive] appId=${unicast.content} , config.appId=${config.appId} , uid=${unicast.taskId}" }

                    // A fetch is triggered only when the parsed content equals config.appId; any
                    // other content is logged and ignored.
                    if (unicast.content == config.appId) {
                        // If feedBackReportService is null, the task is not fetched and nothing is
                        // logged.
                        feedBackReportService?.getServerReportTask(unicast.taskId)
                    }
                } catch (e: Exception) {
                    // Any Exception from the copy or from unString is logged and swallowed, so a
                    // malformed message does not propagate out of the listener callback.
                    KLog.errorLazy("feedback_FeedBackReportService", { "[receive] parse error" }, e)
                }
            }
        }
    }
}
