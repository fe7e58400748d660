/*
 * Looks up one remote config value for the ordered key path a page sends. It answers that value as
 * text, both to the callback and as the return value. Any failure, from bad JSON to the lookup
 * itself, is logged and leaves the answer at "".
 */
package com.duowan.companion.webview.method.data

import com.duowan.basesdk.publess.brief.Brief
import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

/**
 * The remote config (publess brief) value under the page's ordered key list {"keys": [...]}, as
 * text; "" when there is none.
 */
class GetBriefInfo {

    val tag = "GetBriefInfo"

    @JsMethod(description = "获取brief配置信息", methodName = "getBriefInfo", module = "data")
    fun getOtp(@Param(type = ParamType.JSON_PARAM) params: String?,
               @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        var value = ""
        try {
            val keys = JSONObject(params ?: "{}").optJSONArray("keys")
            if (keys != null && keys.length() > 0) {
                // Copies the JSON array into a string array in order; for example
                // {"keys":["a","b"]} becomes queryTransform("a","b"). A missing or empty array
                // skips the lookup.
                val list = Array(keys.length()) { keys.optString(it) }
                // A null result from asString also ends as "".
                value = Brief.queryTransform(*list).asString() ?: ""
            }
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(tag, "getBriefInfo", e)
        }
        MLog.logInfo(tag, "getBriefInfo: $value")
        callback?.invokeCallback(JsUtil.singleQuoted(value))
        return value
    }
}
