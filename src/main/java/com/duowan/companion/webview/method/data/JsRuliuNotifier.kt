/*
 * Two JS-callable methods in the "data" module each take a JSON string from the page and pass its
 * text fields to RuliuNotifier. One sends a single message; the other sends a title and content
 * pair. Both parse the input, send, then report "ok" to the callback and as the return value. A
 * null input or any exception falls through to the same "error" reply.
 */
package com.duowan.companion.webview.method.data

import com.duowan.appupdatelib.utils.CommonUtils2
import com.duowan.basesdk.util.RuliuNotifier
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import org.json.JSONObject

class JsRuliuNotifier {

    companion object {
        private const val LOG_TAG = "JsRuliuNotifier"
    }

    @JsMethod(
        module = "data", methodName = "sendMsgToRuliu",
        description = "发送消息通知到如流，输入参数msg是一个markdown格式的内容"
    )
    fun sendMsgToRuliu(
        @Param(type = ParamType.JSON_PARAM) jsonParams: String?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
    ): String {
        // A null input skips parsing and goes straight to the error reply below, so the page still
        // gets an answer.
        if (jsonParams != null) {
            try {
                val jsonObject = JSONObject(jsonParams)

                // optString gives an empty string when "msg" is missing, so an empty message is
                // still sent and the method reports "ok".
                var msg = jsonObject.optString("msg")
                RuliuNotifier.send(msg)

                // The callback gets the JSON text wrapped in single quotes, the same form the
                // error branch builds with invokeCallbackWithConcat.
                callback?.invokeCallback("'${JsonParser.toJson("ok")}'")
                return JsonParser.toJson("ok")
            } catch (exception: Exception) {
                // Logging is the only handling here; control then drops to the shared error reply
                // after the if block.
                CommonUtils2.logExceptionMessage("sendMsgToRuliu error=", exception, LOG_TAG)
            }
        }
        if (callback != null) {
            CommonUtils2.invokeCallbackWithConcat("'", JsonParser.toJson("error"), "'", callback)
        }
        return JsonParser.toJson("error")
    }

    @JsMethod(
        module = "data", methodName = "sendMsgWithFormatToRuliu",
        description = "按照固定格式发送消息通知到如流。输入参数是标题和内容"
    )
    fun sendMsgWithFormatToRuliu(
        @Param(type = ParamType.JSON_PARAM) jsonParams: String?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
    ): String {
        if (jsonParams != null) {
            try {
                val jsonObject = JSONObject(jsonParams)

                var title = jsonObject.optString("title")
                // A missing title or content becomes an empty string rather than an error.
                var content = jsonObject.optString("content")
                RuliuNotifier.sendMarkdown(title, content)


                callback?.invokeCallback("'${JsonParser.toJson("ok")}'")
                return JsonParser.toJson("ok")
            } catch (exception: Exception) {
                CommonUtils2.logExceptionMessage("sendMsgWithFormatToRuliu error=", exception, LOG_TAG)
            }
        }
        if (callback != null) {
            CommonUtils2.invokeCallbackWithConcat("'", JsonParser.toJson("error"), "'", callback)
        }
        return JsonParser.toJson("error")
    }

}
