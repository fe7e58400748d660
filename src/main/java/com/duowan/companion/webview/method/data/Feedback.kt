/*
 * Sends a page's feedback fields to the feedback center and reports the outcome through the page's
 * callback. The code reaches the page only when the center calls successFeedBack or errorFeedBack
 * on the listener, or when the submit throws. Whatever the outcome, the method itself returns "".
 */
package com.duowan.companion.webview.method.data

import com.duowan.basesdk.feedback.FeedBackResultListener
import com.duowan.basesdk.feedback.FeedbackCoreImpl
import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

/**
 * A page's feedback {feedbackMsg, contactInfo, busPayload, imagePath} goes to the feedback center
 * with the logs; the page hears code 0 on success, 1 on failure.
 */
class Feedback {

    val tag = "Feedback"

    @JsMethod(description = "提交反馈", methodName = "submitFeedBack", module = "ui")
    fun feedback(@Param(type = ParamType.JSON_PARAM) params: String?,
                 @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        try {
            // Null params count as an empty object, so every field is sent as optString's default
            // "". Malformed JSON throws and is reported as code 1.
            val json = JSONObject(params ?: "{}")
            FeedbackCoreImpl.submitFeedback(
                json.optString("feedbackMsg"),
                json.optString("contactInfo"),
                json.optString("busPayload"),
                json.optString("imagePath"),
                object : FeedBackResultListener {
                    override fun successFeedBack() {
                        JsUtil.sendResult(ResultData(0), callback)
                    }

                    override fun errorFeedBack() {
                        JsUtil.sendResult(ResultData(1), callback)
                    }
                })
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(tag, "feedback", e)
            // A failure while parsing or submitting carries the exception message to the page
            // along with code 1.
            JsUtil.sendResult(ResultData(1).apply { msg = e.message }, callback)
        }
        return ""
    }
}
