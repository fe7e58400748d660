/*
 * Sends a user feedback report, with a screenshot, log files and crash files, through the feedback
 * service that Axis provides. submitFeedback derives an extra log path from the configured log
 * directory and hands everything to feedbackFile. feedbackFile prefixes the payload with the
 * device build display string and wraps the single image and log paths in lists. It then builds a
 * status listener that logs progress and forwards the outcome to the optional result listener.
 * DataFeedback turns these inputs into a FeedbackData: it keeps only log paths whose files exist,
 * adds the crash directory's non-zip files and takes the first feedback host from DomainFactory.
 * If Axis has no IFeedbackService, nothing is sent and the result listener is never called.
 */
package com.duowan.basesdk.feedback

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.domain.DomainFactory
import com.yy.mobile.util.log.MLog
import com.yy.sdk.crashreport.ReportUtils

import java.io.File

import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService

/**
 * 反馈中心,核心实现类
 */
object FeedbackCoreImpl {

    const val logTag = "FeedbackCoreImpl"

    private val productName = "DorlaNia-android"

    /**
     *提交
     * @param imagePath 图片路径
     * @param feedbackMsg 反馈消息
     */
    fun submitFeedback(
        feedbackMsg: String,
        contactInfo: String,
        busPayload: String,
        imagePath: String,
        feedBackResultListener: FeedBackResultListener?
    ) {
        val path = BasicConfig.getInstance().logDirPath
        // Drops the last 16 characters of the log directory, then appends "/blackbox" and the
        // whole directory again. For "/data/x/0123456789abcdef" this gives
        // "/data/x//blackbox/data/x/0123456789abcdef". A path shorter than 16 characters makes
        // substring throw.
        val externPath = path.substring(0, path.length - 16) + "/blackbox" + path
        feedbackFile(
            feedbackMsg,
            contactInfo,
            busPayload,
            imagePath,
            externPath,
            feedBackResultListener
        )
    }

    /**
     * 提交错误日志到服务器
     * @param externPath 日志文件路径
     * @param feedbackMsg 反馈内容
     */
    fun feedbackFile(
        feedbackMsg: String,
        contactInfo: String,
        busPayload: String,
        imagePath: String,
        externPath: String,
        feedBackResultListener: FeedBackResultListener?
    ) {
        MLog.logInfo(logTag, "feedbackFile feedbackFile feedbackMsg: $feedbackMsg")
        // The payload is joined straight after the display string with no separator, so "ABC" and
        // "k=v" become "display: ABCk=v".
        val busPayloadCompany: String = "display: ${Build.DISPLAY}$busPayload"
        val imagePathlist = arrayListOf(imagePath)
        val externPathlist = arrayListOf(externPath)
        val statusListener: FeedbackData.FeedbackStatusListener =
            object : FeedbackData.FeedbackStatusListener {

                override fun onProgressChange(percent: Int) {
                    // Logs only at multiples of ten (0, 10, … 100), and only when the service
                    // reports those exact values.
                    if (percent % 10 == 0) {
                        MLog.logInfo(logTag, "onProgressChange:$percent  feedbackMsg: $feedbackMsg")
                    }
                }

                override fun onComplete() {
                    MLog.logInfo(logTag, "onComplete onComplete onComplete feedbackMsg: $feedbackMsg")
                    feedBackResultListener?.successFeedBack()
                }

                override fun onFailure(failReason: FeedbackData.FeedbackStatusListener.FailReason, code: Int) {
                    MLog.logInfo(
                        logTag,
                        "onFailure onFailure errorCode: $code  feedbackMsg: $feedbackMsg"
                    )
                    // 1: a feedback task is already being submitted
                    if (code == 1) {
                        // In this case errorFeedBack is not called, so the caller sees neither
                        // success nor failure, only the toast.
                        SingleToastUtil.showDefaultToast("反馈任务正在进行，请稍后再试")
                    } else {
                        feedBackResultListener?.errorFeedBack()
                    }
                }
            }

        // DataFeedback reads the product name, market channel, debug flag and context from
        // BasicConfig when it is constructed here.
        val dataFeedback = DataFeedback(
            feedbackMsg,
            contactInfo,
            busPayloadCompany,
            imagePathlist,
            externPathlist,
            statusListener
        )
        val feedbackService = Axis.getService(IFeedbackService::class.java)
        // With no registered service, the safe call skips sending, and no status callback ever
        // fires.
        feedbackService?.sendNewLogUploadFeedback(dataFeedback.buildFeedbackData())
    }

    /**
     * class for feedback data
     */
    class DataFeedback(
        val feedbackMsg: String,
        val contactInfo: String,
        val busPayload: String,
        val imagePaths: List<String>,
        val externPaths: ArrayList<String>,
        val statusListener: FeedbackData.FeedbackStatusListener
    ) {

        /**
         * These fields are computed once per instance, so a DataFeedback reflects the config as it
         * was at construction.
         */
        val productName: String = FeedbackCoreImpl.productName
        val marketChannel: String? = AppMetaDataUtil.getMarketChannel(BasicConfig.getInstance().appContext)
        val isDebuggable: Boolean = BasicConfig.getInstance().isDebuggable
        val appContext: Context? = BasicConfig.getInstance().appContext

        /**
         * Any non-null file whose name does not end in ".zip" counts: "a.log" is included and
         * "a.zip" is skipped.
         */
        private fun isCrashLogFile(file: File?): Boolean {
            if (file != null) {
                return !file.name.endsWith(".zip")
            }
            return false
        }

        /**
         * Collects the attachments in order: existing log files first, then crash files. It then
         * resolves the upload host and builds the FeedbackData with the current uid and device id.
         */
        fun buildFeedbackData(): FeedbackData {
            val crashLogPath = ReportUtils.getCrashFileDir()
            val externUrlList = mutableListOf<File>()
            externPaths.forEach {
                // Empty entries and paths whose file does not exist are skipped silently, with no
                // error reported.
                if (!it.isNullOrEmpty()) {
                    val externFile = File(it)
                    if (externFile.exists()) {
                        externUrlList.add(externFile)
                    }
                }
            }
            if (!TextUtils.isEmpty(crashLogPath)) {
                val crashDir = File(crashLogPath)
                // The crash directory is read only if its path is non-empty and it exists as a
                // directory. listFiles may still return null, so that case is checked.
                // Subdirectories are never added.
                if (crashDir.exists() && crashDir.isDirectory) {
                    val crashFiles = crashDir.listFiles()
                    if (crashFiles != null) {
                        for (crashFile in crashFiles) {
                            if (crashFile.isFile && isCrashLogFile(crashFile)) {
                                MLog.logInfo(logTag, "add crashFile:$crashFile")
                                externUrlList.add(crashFile)
                            }
                        }
                    }
                }
            }
            val domainName =
                DomainFactory.getDomainConfig(DomainFactory.ServerIdentifier.FEEDBACK_SDK)
            val feedbackUrlList = domainName.first as List<String>
            // Only the first configured host is used, and an empty list makes this index throw.
            val connectServiceHost = feedbackUrlList[0]
            MLog.logInfo(logTag, "isDebug: $isDebuggable connectServiceHost:$connectServiceHost")

            return FeedbackData.Builder(
                productName,
                LoginUtil.getLoggedUid(),
                feedbackMsg
            ).setContactInfo(contactInfo)
                .setMarketChannel(marketChannel)
                .setBusPayload(busPayload)
                .setImagePathlist(imagePaths)
                .setExternPathlist(externUrlList)
                .setIsTest(isDebuggable)
                .setConnectServiceHost(connectServiceHost)
                .setHDid(
                    HiidoSDK.instance().getHdid(BasicConfig.getInstance().appContext)
                )
                .setFeedbackStatusListener(statusListener)
                .create()
        }

    }

}
