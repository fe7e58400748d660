/*
 * Declares a single upload call whose outcome comes back through feedBackResult. Only
 * connectServiceHost and filePathList may be null.
 */
package com.cyvonor.feedback.impl

/**
 * Sends one feedback with its files; FeedBackImpl by default.
 */
interface IFeedBack {
    /**
     * FeedBackReportTask passes an empty photo list and empty guid, contact and yyno strings.
     */
    fun feedBackFile(
        appId: String,
        uid: Long,
        taskId: Long,
        isTest: Boolean,
        connectServiceHost: String?,
        feedbackMsg: String,
        photoPathList: List<String>,
        guid: String,
        contact: String,
        marketChannel: String,
        yyno: String,
        filePathList: List<String>?,
        feedBackResult: IFeedbackResult,
        logTimeStart: Long,
        logTimeEnd: Long
    )
}
