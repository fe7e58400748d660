package com.duowan.companion.webview.util

import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser

/**
 * Hands a JS method's result to the page's callback as a quoted JSON string.
 */
object JsUtil {
    @JvmStatic
    fun sendResult(result: ResultData, callback: IApiModule.IJSCallback?) {
        callback?.invokeCallback("'" + JsonParser.toJson(result) + "'")
    }

    /** The value as a single-quoted script string: backslash, quote, CR and LF escaped. */
    @JvmStatic
    fun singleQuoted(value: String): String =
        "'${value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")}'"
}
