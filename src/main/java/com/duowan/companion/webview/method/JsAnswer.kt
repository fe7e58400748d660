package com.duowan.companion.webview.method

import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

/**
 * A JS method's one value: logged, given to the page's callback as quoted JSON (the bridge hands
 * it to JSON.parse in the page) and returned as text.
 */
internal fun answerJs(tag: String, name: String, value: Any, callback: IApiModule.IJSCallback?): String {
    MLog.logInfo(tag, "$name: $value")
    callback?.invokeCallback("'" + JsonParser.toJson(value) + "'")
    return value.toString()
}

/** A value read for a page, or "" where there is none or it can't be read. */
internal fun readOrEmpty(tag: String, block: () -> Any?): Any =
    try {
        block() ?: ""
    } catch (e: Throwable) {
        MLog.logErrorWithThrowable(tag, "read", e)
        ""
    }
