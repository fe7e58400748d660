/*
 * Default IFeedBack that turns one feedback request into a FeedbackData upload handed to
 * IFeedbackService. It keeps only existing extra files and attaches a
 * FeedBackResultStatusListener, so progress and outcome reach the caller's IFeedbackResult and
 * PullFeedbackHandleProxy.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedBack
import com.cyvonor.feedback.impl.IFeedbackResult

import java.io.File

import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

class FeedBackImpl : IFeedBack {

    override fun feedBackFile(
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
    ) {
        val fileList = getFilePathList(filePathList)
        // taskId is sent as its decimal string, e.g. 42 becomes "42"; the message and image paths
        // pass through unchanged.
        val feedBackData = FeedbackData.Builder(appId, uid, feedbackMsg)
            .setImagePathlist(photoPathList)
            .setGuid(guid)
            .setContactInfo(contact)
            .setMarketChannel(marketChannel)
            .setYYId(yyno)
            .setExternPathlist(fileList)
            .setTaskId(taskId.toString())
            .setIsTest(isTest)
            .setConnectServiceHost(connectServiceHost)
            .setLogTimeStart(logTimeStart)
            .setLogTimeEnd(logTimeEnd)
            .setFeedbackStatusListener(FeedBackResultStatusListener(feedBackResult))
        val create = feedBackData.create()
        // If no IFeedbackService is registered, nothing is uploaded and the listener is never
        // notified.
        Axis.getService(IFeedbackService::class.java)?.sendNewLogUploadFeedback(create)
    }

    /**
     * A null list gives an empty result; missing paths are logged and dropped, e.g. ["a.log",
     * "gone.log"] with only a.log present yields just a.log.
     */
    private fun getFilePathList(filePathList: List<String>?): MutableList<File> {
        try {
            val newFileList: MutableList<File> = ArrayList()
            filePathList?.let {
                for (s in it) {
                    val file = File(s)
                    if (file.exists()) {
                        newFileList.add(file)
                    } else {
                        KLog.e(
                            TAG_Feed,
                            "[getFilePathList] file is not exist , path=" + file.absolutePath
                        )
                    }
                }
            }
            return newFileList
        } catch (e: Exception) {
            e.printStackTrace()
            KLog.e(TAG_Feed, "[getFilePathList] error error, " + e.message)
            // On any exception the result becomes ILogService's log files, or an empty list when
            // that service is absent.
            return Axis.getService(ILogService::class.java)?.fileLogList()?.toMutableList()
                ?: ArrayList()
        }
    }

}
