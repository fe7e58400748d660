/*
 * Looks up a server-driven material config value by the "key" field of a JSON parameter and passes
 * it to the JS callback. The return value is always an empty string, so JS gets the answer only
 * through the callback. A found value is sent single-quoted through JsUtil.singleQuoted. An empty
 * result or any Throwable sends an empty string instead.
 */
package com.duowan.companion.webview.method.data

import com.duowan.basesdk.publess.brief.material.MaterialConfigCenter
import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class GetMaterialConfig {

    val tag = "GetMaterialConfig"


    @JsMethod(description = "回去后台配置信息", methodName="getMaterialConfig", module= "data")
    fun getMaterialConfig(@Param(type = ParamType.JSON_PARAM) params: String?,
                          @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?):String {

        // A null or empty params skips parsing. Here the callback gets JsonParser.toJson("")
        // rather than the bare empty string used on the other failure paths.
        if (params == null || params.isEmpty()) {
            callback?.invokeCallback(JsonParser.toJson(""))
            return ""
        }

        try {
            // optString does not throw when "key" is absent. Malformed JSON throws from the
            // JSONObject constructor and lands in the catch.
            val materialKey:String = JSONObject(params).optString("key")

            val materialValue = MaterialConfigCenter.getTaskTransform(materialKey).asString()

            MLog.logInfo(tag,"appInfo:$materialValue ${materialValue == null || materialValue.isEmpty()} ")

            if (materialValue == null || materialValue.isEmpty()) {
                callback?.invokeCallback("")
            } else {
                callback?.invokeCallback(JsUtil.singleQuoted(materialValue))
            }
        } catch (e : Throwable) {
            MLog.logErrorWithThrowable(tag,"getMaterialConfig:",e)
            callback?.invokeCallback("")
        }
        return ""
    }
}
