/*
 * Holds the settings of one feedback submission: message, ids, log time range, file lists, upload
 * target and callbacks. Builder creates a single FeedbackData when it is constructed. Each setter
 * writes into that same instance and returns the builder for chaining. create hands the instance
 * back without copying. Several string setters ignore null or empty input, which leaves the
 * field's default in place.
 */
package tv.athena.feedback.api

import android.net.Uri
import android.text.TextUtils

import java.io.File
import java.util.UUID

/**
 * Feedback Data
 */
class FeedbackData {

    class Builder(appId: String, uid: Long, feedbackMsg: String) {
        private val feedbackData = FeedbackData()

        /**
         * An empty appId or feedbackMsg is not written, so that field keeps its empty-string
         * default.
         */
        init {
            if (!TextUtils.isEmpty(appId)) {
                feedbackData.appId = appId
            }

            // uid is written unconditionally, both as text and as the number; for example, 42
            // gives uid "42" and uidLong 42.
            feedbackData.uid = uid.toString()
            feedbackData.uidLong = uid
            if (!TextUtils.isEmpty(feedbackMsg)) {
                feedbackData.feedbackMsg = feedbackMsg
            }
        }

        /**
         * Returns the instance built so far, not a copy, so two calls give the same object and
         * later setter calls still change it.
         */
        fun create(): FeedbackData {
            return feedbackData
        }

        fun isCompress(isCompress: Boolean): Builder {
            feedbackData.isCompress = isCompress
            return this
        }

        fun setBusPayload(busPayload: String): Builder {
            feedbackData.busPayload = busPayload
            return this
        }


        /**
         * Unlike the filtering string setters, this one stores null or an empty string exactly as
         * given.
         */
        fun setConnectServiceHost(connectServiceHost: String?): Builder {
            feedbackData.connectServiceHost = connectServiceHost
            return this
        }

        fun setContactInfo(contactInfo: String?): Builder {
            // Null or empty input is skipped, so contactInfo keeps its empty-string default; the
            // !! is reached only after TextUtils.isEmpty has ruled out null.
            if (!TextUtils.isEmpty(contactInfo)) {
                feedbackData.contactInfo = contactInfo!!
            }
            return this
        }

        fun setContentType(contentType: String?): Builder {
            // Skipped when null or empty, leaving contentType null.
            if (!TextUtils.isEmpty(contentType)) {
                feedbackData.contentType = contentType
            }
            return this
        }

        fun setCustomPathlist(customPathlist: List<File>): Builder {
            feedbackData.customPathlist = customPathlist
            return this
        }

        fun setExternPathlist(externPathlist: List<File>): Builder {
            feedbackData.externPathlist = externPathlist
            return this
        }

        fun setFeedbackStatusListener(feedbackStatusListener: FeedbackStatusListener?): Builder {
            feedbackData.statusListener = feedbackStatusListener
            return this
        }

        fun setGuid(guid: String?): Builder {
            // A null or empty guid is ignored, so the random UUID made with the instance stays in
            // place and every FeedbackData has a guid.
            if (!TextUtils.isEmpty(guid)) {
                feedbackData.guid = guid!!
            }
            return this
        }

        fun setHDid(hdid: String): Builder {
            feedbackData.hdid = hdid
            return this
        }

        fun setImagePathlist(imagePathlist: List<String>): Builder {
            feedbackData.imagePathlist = imagePathlist
            return this
        }

        fun setIsTest(isTest: Boolean): Builder {
            feedbackData.isTest = isTest
            return this
        }

        fun setLogTimeEnd(logTimeEnd: Long): Builder {
            feedbackData.logTimeEnd = logTimeEnd
            return this
        }

        fun setLogTimeStart(logTimeStart: Long): Builder {
            feedbackData.logTimeStart = logTimeStart
            return this
        }

        fun setLogZipListener(zipListener: LogZipListener): Builder {
            feedbackData.zipListener = zipListener
            return this
        }

        fun setMarketChannel(marketChannel: String?): Builder {
            if (!TextUtils.isEmpty(marketChannel)) {
                feedbackData.marketChannel = marketChannel!!
            }
            return this
        }

        fun setName(name: String): Builder {
            feedbackData.name = name
            return this
        }

        fun setQuestionType(questionType: String): Builder {
            feedbackData.questionType = questionType
            return this
        }

        fun setResUrl(resUrl: String): Builder {
            feedbackData.resUrl = resUrl
            return this
        }

        fun setTaskId(taskId: String): Builder {
            feedbackData.taskId = taskId
            return this
        }

        fun setTitle(title: String): Builder {
            feedbackData.title = title
            return this
        }

        fun setUploadUrl(uploadUrl: String?): Builder {
            // Null or empty input is skipped, leaving uploadUrl null.
            if (!TextUtils.isEmpty(uploadUrl)) {
                feedbackData.uploadUrl = uploadUrl
            }
            return this
        }

        fun setUriPathlist(uriPathlist: List<Uri>): Builder {
            feedbackData.uriPathlist = uriPathlist
            return this
        }

        fun setYYId(yyId: String?): Builder {
            if (!TextUtils.isEmpty(yyId)) {
                feedbackData.yyId = yyId!!
            }
            return this
        }
    }

    var feedbackMsg = ""              // 反馈文本
    var contentType: String? = null
    var imagePathlist: List<String>? =
        null
    var externPathlist: List<File>? = null    //App的外部自定义路径
    var appId = ""
    var customPathlist: List<File>? = null
    var uriPathlist: List<Uri>? =
        null
    var uploadUrl: String? = null
    var statusListener: FeedbackStatusListener? = null
    var contactInfo = ""             //通讯方式
    var marketChannel = ""           // 市场渠道号
    /**
     * Gets a fresh random UUID per instance, which only a non-empty setGuid value replaces.
     */
    var guid = UUID.randomUUID().toString()
    var uid = ""
    /**
     * Builder sets this together with uid; assigning either property directly does not update the
     * other.
     */
    var uidLong: Long = 0
    var taskId: String = ""
    var yyId = ""
    /**
     * Both default to 0, and their setters store any value as given.
     */
    var logTimeStart: Long = 0
    var logTimeEnd: Long = 0
    var name: String? = ""                // 用户输入的姓名
    var resUrl: String? = ""
    var questionType: String? = ""                // 问题类别
    var title: String? = ""                // 问题标题
    var busPayload: String? = ""
    var isTest = false
    /**
     * Nullable, though the Builder's isCompress only ever stores true or false.
     */
    var isCompress: Boolean? = false
    var connectServiceHost: String? =
        null
    var hdid: String? =
        null

    interface FeedbackStatusListener {
        enum class FailReason {
            CollectLogFail, UploadFail
        }

        /**
         * Receives which stage failed, collecting logs or uploading, plus an integer code.
         */
        fun onFailure(failReason: FailReason, errorCode: Int)
        fun onComplete()
        fun onProgressChange(progress: Int)
    }

    /**
     * Prints every field except uriPathlist and connectServiceHost; lists and listeners appear
     * through their own toString.
     */
    override fun toString(): String {
        return "FeedbackData(feedbackMsg='$feedbackMsg', " +
                "appId='$appId', contactInfo='$contactInfo', " +
                "marketChannel='$marketChannel', " +
                "guid='$guid', yyId='$yyId', " +
                "uid='$uid', uidLong=$uidLong, " +
                "contentType=$contentType, imagePathlist=$imagePathlist, " +
                "externPathlist=$externPathlist, customPathlist=$customPathlist, " +
                "uploadUrl=$uploadUrl, statusListener=$statusListener, " +
                "taskId='$taskId', isTest=$isTest, logTimeStart=$logTimeStart, " +
                "logTimeEnd=$logTimeEnd, name=$name, resUrl=$resUrl, questionType=$questionType, " +
                "title=$title, busPayload=$busPayload, " +
                "isCompress=$isCompress, zipListener=$zipListener, hdid=$hdid)"
    }

    //日志压缩监听
    interface LogZipListener {
        /**
         * Reports the result of log compression as a success flag and a path that may be null.
         */
        fun compressZipCallback(success: Boolean, filePath: String?)
    }

    /**
     * Stays null until setLogZipListener is called, and is printed by toString.
     */
    var zipListener: LogZipListener? = null
}
