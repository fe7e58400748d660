/*
 * Reports a text message in release builds by handing it to the feedback system and by POSTing it
 * to a report endpoint whose host depends on the environment. sendMarkdown builds a markdown
 * heading and delegates to send. send logs the message, submits feedback, URL-encodes the message
 * into the query string alongside the login OTP, and posts it on the IO scheduler. The response
 * body is parsed into BaseNetData and only logged.
 */
package com.duowan.basesdk.util

import android.annotation.SuppressLint
import com.duowan.basesdk.feedback.FeedbackCoreImpl
import com.google.gson.reflect.TypeToken
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.http.BaseNetData
import com.yy.mobile.http.getGson
import com.yy.mobile.http.ResponseParser
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.util.log.MLog
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

object RuliuNotifier {

    private const val TAG = "RuliuNotifier"

    /**
     * The host is chosen once, when the object initializes; the Product environment gets the
     * production host and every other environment gets staging.
     */
    private val HOST = if (EnvUriSetting.getUriSetting() == EnvUriSetting.Product) {
        "report.example"
    } else {
        "staging-report.example"
    }

    private val REPORT_URL = "https://$HOST/report/pay"

    /**
     * A non-empty body is deserialized by Gson; an empty body returns a BaseNetData with code -13
     * and message "empty string" instead of throwing.
     */
    private object StringResponseParser : ResponseParser<String, BaseNetData<String>> {

        override fun parse(content: String): BaseNetData<String> {
            if (content.isNotEmpty()) {
                // The anonymous TypeToken subclass keeps the String type argument, which erasure
                // would otherwise drop.
                val type = object : TypeToken<BaseNetData<String>>() {}.type
                return getGson().fromJson(content, type)
            }

            val empty = BaseNetData<String>()
            empty.code = -13
            empty.message = "empty string"
            return empty
        }
    }

    private fun parseResponse(content: String): BaseNetData<String> = StringResponseParser.parse(content)

    private fun logSendMsg(result: BaseNetData<*>) {
        MLog.logInfo(TAG, "[sendMsg] :$result")
    }

    private fun logError(ex: Throwable) {
        MLog.logExceptionError(TAG, ex)
    }

    /**
     * The Disposable returned by subscribe is discarded, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    fun send(msg: String) {
        // debug builds do not report
        if (BasicConfig.getInstance().isDebuggable) {
            return
        }

        MLog.logInfo(TAG, "sendMsg: $msg")

        FeedbackCoreImpl.submitFeedback(msg, "", "", "", null)

        // Encoding keeps spaces, newlines, "&" and "=" from breaking the query; for example "a
        // b&c" becomes "a+b%26c".
        val urlEncode = URLEncoder.encode(msg, "UTF-8")
        val uri = "${REPORT_URL}?ticket=${LoginUtil.getOtp()}&msg=$urlEncode"

        // The request has no body. A timeout after 30 seconds, or any failure, reaches logError,
        // so callers never see the outcome.
        RequestManager.getInstance().postParsedScheduled(uri, null, null) { response: String -> parseResponse(response) }
            .timeout(30, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { logSendMsg(it) },
                { logError(it) }
            )
    }

    fun sendMarkdown(title: String, content: String) {
        // For title "Pay" and content "failed", the message is "# Pay\nfailed"; the debug-build
        // check in send still applies.
        val msg = "# $title\n${content}"
        send(msg)
    }
}
