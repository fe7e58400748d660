/*
 * Entry point of the feedback module, registered with Axis as IFeedBackReportService. init wraps
 * the config in a FeedBackReportTask and starts IFeedbackService; feedBackFile then builds a
 * tagged message and sends it through the config's IFeedBack, while server-requested reports go
 * through the task, reached directly or by a "feedbackLog" push. Calls that need the task do
 * nothing before init.
 */
package com.cyvonor.feedback

import android.app.Application
import android.content.Context
import android.text.TextUtils

import com.cyvonor.feedback.impl.IFeedBackReportService
import com.cyvonor.feedback.impl.IFeedbackResult
import com.cyvonor.feedback.report.FeedBackReportTask
import com.cyvonor.feedback.report.FeedBackReportTaskBroadCast
import com.cyvonor.feedback.report.FeedBackReportTaskHydraBroadCast
import com.yy.pushext.FeedbackHandleProxy
import com.yy.pushext.IFeedbackListener

import java.util.Date

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.TimeUtils

/**
 * Looks the service up in Axis on every read; null when Axis has no implementation.
 */
val feedBackReportService: IFeedBackReportService?
    get() = Axis.getService(IFeedBackReportService::class.java)

const val TAG_Feed = "feedback_FeedBackReportService"

@ServiceRegister(serviceInterface = IFeedBackReportService::class)
class FeedBackReportService : IFeedBackReportService {

    private var appContext: Context? = null
    /**
     * Set by init; while null, every task-dependent method is a no-op.
     */
    private var reportTask: FeedBackReportTask? = null

    // uid set by setFeedbackListener, used when a push asks for the report task
    private var mUid : Long = 0L

    override fun init(application: Context, config: FeedBackConfig) {
        appContext = application
        if (config.iFeedBackHttp == null) {
            config.iFeedBackHttp = FeedBackHttpImpl()
        }
        reportTask = FeedBackReportTask(config)


        KLog.infoLazy(TAG_Feed, { "FeedBackReportService.init config:" + config })

         // Initialised with the application from RuntimeInfo, cast to Application, rather than the
         // context argument.
         Axis.getService(IFeedbackService::class.java)?.init(RuntimeInfo.getAppContext() as Application)
    }

    private fun getCurrentDataTime(): String {
        // Formats the current moment with TimeUtils' default pattern.
        return TimeUtils.date2String(Date())
    }

    override fun feedBackFile(
        uid: Long,
        taskId: Long,
        issueType: String,
        feedbackMsg: String,
        customTime: String,
        photoPathList: MutableList<String>,
        guid: String,
        contact: String,
        marketChannel: String,
        yyno: String,
        filePath: MutableList<String>?,
        logTimeStart: Long,
        logTimeEnd: Long,
        feedBackResult: IFeedbackResult
    ) {
        // Without init the error is logged and the request dropped, with no call to
        // feedBackResult.
        val reportTask: FeedBackReportTask = reportTask ?: run {
            KLog.errorLazy(TAG_Feed, { "reportTask=null" })
            return
        }

        // An empty customTime means the current time is stamped instead.
        val dataTime = if (customTime.isEmpty()) getCurrentDataTime() else customTime
        KLog.infoLazy(TAG_Feed) {
            "skillMediaConfig.appId = ${reportTask.config.appId}," +
                    "\nuid=${uid}" +
                    "\ntaskId=${taskId}" +
                    "\nskillMediaConfig.isTestEnv=${reportTask.config.isTestEnv}" +
                    "\nskillMediaConfig.connectServiceHost=${reportTask.config.connectServiceHost}" +
                    "\nfeedbackMsg=" + feedbackMsg +
                    "\ncustomTime=" + customTime +
                    "\ndataTime=" + dataTime +
                    "\nissueType=" + issueType +
                    "\nphotoPathList=" + photoPathList +
                    "\nguid=" + guid +
                    "\ncontact=" + contact +
                    "\nmarketChannel=" + marketChannel +
                    "\nyyno=" + yyno +
                    "\nfilePath=" + filePath +
                    "\nfeedBackResult=" + feedBackResult +
                    "\nlogTimeStart=" + logTimeStart +
                    "\nlogTimeEnd=" + logTimeEnd
        }

        // The message is joined as #issueType#feedbackMsg#dataTime, e.g. issueType bug and message
        // no sound give "#bug#no sound#" plus dataTime. App id, test flag and host come from the
        // config, but uid is the argument, not config.uid.
        reportTask.config.iFeedBack.feedBackFile(
            appId = reportTask.config.appId,
            uid = uid,
            taskId = taskId,
            isTest = reportTask.config.isTestEnv,
            connectServiceHost = reportTask.config.connectServiceHost,
            feedbackMsg = "#${issueType}#${feedbackMsg}#${dataTime}",
            photoPathList = photoPathList,
            guid = guid,
            contact = contact,
            marketChannel = marketChannel,
            yyno = yyno,
            filePathList = filePath,
            feedBackResult = feedBackResult,
            logTimeStart = logTimeStart,
            logTimeEnd = logTimeEnd
        )
    }

    override fun getServerReportTask(uid: Long) {
        KLog.infoLazy(TAG_Feed) { "getServerReportTask uid:" + uid }
        // Also reached from the push listener, with the uid stored by setFeedbackListener.
        reportTask?.getServerReportTask(uid)
    }

    override fun registerTaskBroadCast() {
        reportTask?.config?.let {
            // Both registrations hand the task's config to a broadcast helper; nothing is
            // registered before init.
            FeedBackReportTaskBroadCast.registerReportTaskBroadCast(it)
        }
    }

    override fun registerTaskHydraBroadCast() {
        reportTask?.config?.let {
            FeedBackReportTaskHydraBroadCast.registerReportTaskBroadCast(it)
        }
    }

    //反馈回调
    override fun setPullFeedbackListener(feedBackResult: IFeedbackResult) {
        // This listener is also notified by FeedBackResultStatusListener for each upload, besides
        // the per-request callback.
        PullFeedbackHandleProxy.Instance.setPullFeedbackListener(feedBackResult)
    }

    //后台消息推送
    override fun setFeedbackListener(uid: Long) {
        // Kept in a field and read when a push arrives, so the latest call decides the uid used.
        mUid = uid
        KLog.errorLazy(TAG_Feed, {  "setFeedbackListener-uid" + mUid } )
        FeedbackHandleProxy.Instance.setFeedbackListener(object : IFeedbackListener {
            override fun onFeedbackMsg(messsage: String?) {
                KLog.errorLazy(TAG_Feed ){
                    "FeedbackHandleProxy.onFeedbackMessage message:" + messsage
                }
                // Only a message exactly equal to "feedbackLog" triggers the server report task;
                // other text is only logged.
                if (!TextUtils.isEmpty(messsage) && TextUtils.equals("feedbackLog",
                        messsage
                    )
                ) {
                    getServerReportTask(mUid)
                }

            }
        })
    }

}
