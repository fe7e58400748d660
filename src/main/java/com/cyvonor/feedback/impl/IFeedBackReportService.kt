/*
 * Declares the service used for user uploads, fetching server log tasks, registering for task
 * broadcasts and setting listeners. init takes the Context and the FeedBackConfig.
 */
package com.cyvonor.feedback.impl

import android.content.Context
import com.cyvonor.feedback.FeedBackConfig

/**
 * Feedback upload and the server's log tasks; FeedBackReportService through Axis.
 */
interface IFeedBackReportService {
    fun init(application: Context, config: FeedBackConfig)

    /**
     * Unlike IFeedBack.feedBackFile, this call has no appId, test flag or host parameters, and it
     * adds issueType and customTime.
     */
    fun feedBackFile(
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
    )

    fun getServerReportTask(uid: Long)

    fun registerTaskBroadCast()

    fun registerTaskHydraBroadCast()

    fun setPullFeedbackListener(feedBackResult: IFeedbackResult)

    fun setFeedbackListener(uid: Long)
}
