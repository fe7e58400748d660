/*
 * Builds the feedback request body. createFeedbackNyyValue copies FeedbackData into a Data object,
 * serializes it with JsonParser.toJson3 and stores that JSON beside appId. toString then joins
 * appId, sign and the JSON into an outer object by plain string concatenation. Data's constructors
 * first set fallback values, reading the app version, network type name and operator name from the
 * application context and the model and OS release from Build. They then copy in each caller value
 * that is present.
 */
package tv.athena.feedback.hide.logupload

import android.os.Build
import android.text.TextUtils
import tv.athena.annotation.ProguardKeepClass
import tv.athena.feedback.api.FeedbackData
import tv.athena.klog.api.KLog
import tv.athena.util.JsonParser
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import com.yy.mobile.util.VersionUtil

/**
 * 描述: 反馈的实体类
 */
@ProguardKeepClass
internal class FeedbackNyyValue(internal var appId: String, internal var data: String) {

    companion object {
        internal var TAG = "feedback_FeedbackNyyValue"
            private set
        /**
         * 利用数据，制作反馈的实体类
         * @param feedbackData 反馈数据
         * @return 反馈实体类
         */
        fun createFeedbackNyyValue(feedbackData: FeedbackData): FeedbackNyyValue {
            // The !! turns a null result from toJson3 into a NullPointerException instead of
            // storing a null body.
            val feedbackNyyValue = FeedbackNyyValue(feedbackData.appId, JsonParser.toJson3(
                    Data(
                            feedbackData.feedbackMsg,
                            feedbackData.contactInfo,
                            feedbackData.yyId,
                            feedbackData.uid,
                            feedbackData.guid,
                            feedbackData.marketChannel,
                            feedbackData.taskId,
                            feedbackData.name,
                            feedbackData.resUrl,
                            feedbackData.questionType,
                            feedbackData.title,
                            feedbackData.busPayload
                    )
            )!!
            )
            // The string template calls toString, which writes its own verbose log line, so each
            // build logs twice.
            KLog.debug(TAG, "[createFeedbackNyyValue] value=$feedbackNyyValue")
            return feedbackNyyValue
        }
    }

    /**
     *签名 保留
     */
    internal var sign = ""

    /**
     * data is appended without quotes because it already holds serialized JSON, while appId and
     * sign are wrapped in quotes as they stand. For appId a1 and the empty sign, the result is
     * {"appId":"a1","sign":"","data":{...}}.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("{\"appId\":\"").append(appId).append("\"")
        sb.append(",\"sign\":\"").append(sign).append("\"")
        sb.append(",\"data\":").append(data)
        sb.append("}")
        KLog.verbose(TAG, "FeedbackNyyValue:$sb")
        return sb.toString()
    }

    /**
     * Serialized by toJson3 in createFeedbackNyyValue to form the data part of the body.
     */
    @ProguardKeepClass
    class Data {
        /**
         * 上报渠道，固定用UFB
         */
        var reportType: String = "UFB"

        /**
         * 发布版本
         */
        var productVer: String = ""

        /**
         * uid
         */
        var uid: String = ""

        /**
         * 手机机型
         */
        var phoneType = Build.MODEL

        /**
         * 操作系统版本
         */
        var osVer = Build.VERSION.RELEASE

        /**
         * 手机的guid
         */
        var guid = ""

        /**
         * 网络状况
         */
        var networkState: String = ""

        /**
         * 渠道
         */
        var marketChannel: String = ""

        /**
         * 网络提供商
         */
        var serviceProvider: String = ""

        var yyId: String = ""

        /**
         * 反馈内容
         */
        var feedback: String = ""

        /**
         * 联系方式
         */
        var contactInfo: String = ""

        var taskId: String = ""

        /**
         * activity/fragment/dialog等标识名称
         */
        var name: String? = null
        /**
         * 抓取的资源路径
         */
        var resUrl: String? = null
        /**
         * 指定的问题分类 仅当质量反馈时有用
         */
        var questionType: String? = null
        /**
         * 标题
         */
        var title: String? = null
        /**
         * 抓取的数据源 根据不同业务抓取的数据类型定义
         */
        var busPayload: String? = null

        /**
         * 构造方法
         */
        constructor(feedback: String?, contactInfo: String?) {
            // Each RuntimeInfo.getAppContext()!! throws NullPointerException when no app context
            // is available, so Data can be built only once one is.
            productVer = VersionUtil.getLocalVer(RuntimeInfo.getAppContext()!!).getVersionString(RuntimeInfo.getAppContext()!!)
            // uid and yyId fall back to "0" and the other text fields to empty strings. After this
            // constructor no field is null, although several are declared nullable.
            uid = "0"
            phoneType = Build.MODEL
            osVer = Build.VERSION.RELEASE
            guid = ""
            networkState = NetworkUtils.getNetworkTypeName(RuntimeInfo.getAppContext()!!)
            marketChannel = ""
            serviceProvider = NetworkUtils.getOperatorName(RuntimeInfo.getAppContext()!!)
            yyId = "0"
            this.feedback = ""
            this.contactInfo = ""
            taskId = ""
            name = ""
            resUrl = ""
            questionType = ""
            title = ""
            busPayload = ""

            // A null argument keeps the empty default, and an empty string is copied as is, so
            // both give the same result.
            feedback?.let {
                this.feedback = feedback
            }
            contactInfo?.let {
                this.contactInfo = contactInfo
            }
        }

        /**
         * Used by createFeedbackNyyValue. It sets the same fallbacks first, then overrides them
         * field by field from the arguments.
         */
        constructor(
                feedback: String?,
                contactInfo: String?,
                yyId: String?,
                uid: String?,
                guid: String?,
                marketChannel: String?,
                taskId: String,
                name: String?,
                resUrl: String?,
                questionType: String?,
                title: String?,
                busPayload: String?
        ) {
            this.productVer = VersionUtil.getLocalVer(RuntimeInfo.getAppContext()!!).getVersionString(RuntimeInfo.getAppContext()!!)
            this.uid = "0"
            this.phoneType = Build.MODEL
            this.osVer = Build.VERSION.RELEASE
            this.guid = ""
            this.networkState = NetworkUtils.getNetworkTypeName(RuntimeInfo.getAppContext()!!)
            this.marketChannel = ""
            this.serviceProvider = NetworkUtils.getOperatorName(RuntimeInfo.getAppContext()!!)
            this.yyId = "0"
            this.feedback = ""
            this.contactInfo = ""
            this.taskId = ""
            this.name = ""
            this.resUrl = ""
            this.questionType = ""
            this.title = ""
            this.busPayload = ""
            // These are plain null checks, so an empty value still replaces the default. For
            // example, uid "" yields "", while uid null yields "0".
            feedback?.let {
                this.feedback = feedback
            }
            contactInfo?.let {
                this.contactInfo = contactInfo
            }
            yyId?.let {
                this.yyId = yyId
            }
            uid?.let {
                this.uid = uid
            }
            guid?.let {
                this.guid = guid
            }
            marketChannel?.let {
                this.marketChannel = marketChannel
            }
            // taskId is non-null and is always copied, even when it is empty.
            this.taskId = taskId
            // TextUtils.isEmpty treats null and "" alike, so these five fields stay "" for either
            // input and are never null after construction.
            if (!TextUtils.isEmpty(name))
                this.name = name
            if (!TextUtils.isEmpty(resUrl))
                this.resUrl = resUrl
            if (!TextUtils.isEmpty(questionType))
                this.questionType = questionType
            if (!TextUtils.isEmpty(title))
                this.title = title
            if (!TextUtils.isEmpty(busPayload))
                this.busPayload = busPayload
        }
    }
}
