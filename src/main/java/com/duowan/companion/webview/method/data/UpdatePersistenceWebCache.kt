/*
 * Each top-level field of a page's JSON object is stored in CommonPref under a key with the
 * WEB_CACHE prefix. The callback then gets code 0, or code -1 with the exception message. Both
 * outcomes return an empty string, so the result reaches the page only through the callback.
 */
package com.duowan.companion.webview.method.data

import com.duowan.appupdatelib.utils.CommonUtils2
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.perf.CommonPref
import org.json.JSONObject

class UpdatePersistenceWebCache {


    companion object {
        private const val LOG_TAG = "UpdatePersistenceWebCache"
        private const val UPDATE_CACHE_DESCRIPTION = "更新web端持久化缓存"
        /** Prefix of the web cache's keys in CommonPref, so a page reaches its own cache and no other setting. */
        internal const val WEB_CACHE = "web_cache_"
    }

    @JsMethod(methodName = "updatePersistenceWebCache", module = "data", description = UPDATE_CACHE_DESCRIPTION)
    fun updatePersistenceWebCache(
        @Param(type = ParamType.JSON_PARAM) param: String,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {

        val resultData = ResultData()
        try {
            val jsonObject = JSONObject(param)

            val keys = jsonObject.keys()
            // Fields are written one at a time, so a failure partway through leaves the earlier
            // keys already written. For example, {"a":"1","b":{"x":2}} stores web_cache_a as "1"
            // and web_cache_b as the text {"x":2}, since optString turns non-string values into
            // text.
            keys.forEach { key ->
                var value = jsonObject.optString(key)
                CommonPref.getInstance().putAndRegisterClear(WEB_CACHE + key, value, key)
            }
            resultData.code = 0
            callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
        } catch (e: Throwable) {
            resultData.code = -1
            resultData.msg = e.message

            val result = JsonParser.toJson(resultData)
            if (callback != null) {
                CommonUtils2.invokeCallbackWithConcat("'", result, "'", callback)
            }
        }
        return ""
    }
}
