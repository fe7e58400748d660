/*
 * Exposes the JS method ui.showLocalPush, which reads title, desc and uri from a JSON object and
 * builds a LocalPushEntity from them for LocalPushManager. The manager's result is stored in a
 * ResultData. That ResultData is sent to the optional callback and also returned as unquoted JSON.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context

import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.LocalPushEntity
import com.yy.mobile.util.LocalPushManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

import org.json.JSONObject

class ShowLocalPush {
    private val tag = "ShowLocalPush"
    @JsMethod(description = "显示一个push到通知栏", module = "ui", methodName = "showLocalPush")
    fun showLocalPush(@Param(type = ParamType.JSON_PARAM) jsonParam: String?,
                      @Param(type = ParamType.CONTEXT) context: Context?,
                      @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?,
                      @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String? {
        val resultData = ResultData()
        MLog.logPrintFormat(tag, "ShowLocalPush jsonParam:%s", jsonParam)
        try {
            // Input that does not parse as a JSON object throws here and goes to the catch branch.
            val jsonObject = JSONObject(jsonParam)
            // Missing keys fall back to empty strings, so a push can still be requested with blank
            // fields.
            val title = jsonObject.optString("title", "")
            val desc = jsonObject.optString("desc", "")
            val uri = jsonObject.optString("uri", "")
            val pushEntity = LocalPushEntity().apply {
                this.title = title
                this.content = desc
                this.uri = uri
            }
            val result = LocalPushManager.requestLocalPush(pushEntity)
            resultData.data = result
            // The callback receives the JSON wrapped in single quotes, while the method's return
            // value is the bare JSON.
            callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
        } catch (e: Exception) {
            MLog.logErrorFormat(tag, "setBadgeNumber error:%s", e.message)
            // A code of -1 marks failure, and data is left unset.
            resultData.code = -1
            callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
        }
        return JsonParser.toJson(resultData)
    }
}
