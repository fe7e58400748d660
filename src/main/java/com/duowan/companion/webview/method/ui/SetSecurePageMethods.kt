/*
 * Lets a page turn screenshot and screen-recording protection on or off. invoke reads
 * "setSecureParam" from the JSON and takes the Activity from uiJsParam's context holder. It then
 * posts the change to the UI thread: it uses the web container fragment's enable or disable call
 * when a fragment exists, and otherwise adds or clears FLAG_SECURE on the activity window
 * directly. The serialised result is both returned and passed to the callback, possibly before the
 * queued UI work has run.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

/**
 * 设置安全属性
 */
class SetSecurePageMethods {
    private val logTag = "SetSafeParamsMethods"

    @JsMethod(
            methodName = "setSecurePage",
            description = "设置当前页面不可以截图/录制视频",
            module = "ui")
    fun invoke(@Param(type = ParamType.JSON_PARAM) param: String,
               @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
               @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?,
               @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?): String? {

        val result = ResultData()
        try {
            // With the default "1", an absent key turns protection on. Values other than "0" and
            // "1" are only logged on the UI thread and leave the result unchanged.
            val secureParam = JSONObject(param).optString("setSecureParam","1")
            // The cast throws ClassCastException for a holder that is not an Activity; the catch
            // below turns that into code -1.
            val activityTemp = uiJsParam?.contextHolder?.get() as Activity?

            MLog.logInfo(logTag, "setSecurePage:$param ctx：$activityTemp")

            if (activityTemp == null) {
                MLog.logDebugMessage(logTag,"stop invoke setSecurePage,invalid context.")
                result.code = -1
            } else {
                // Window flags are changed on the UI thread. The work is only queued here, so the
                // returned result cannot report whether it succeeded.
                activityTemp.runOnUiThread {
                    when (secureParam) {
                        "1" -> {
                            // The fragment takes precedence over the window whenever uiJsParam has
                            // one.
                            if (uiJsParam?.webContainerFragment != null) {
                                uiJsParam.webContainerFragment?.enableSecureFlag()
                            } else {
                                activityTemp.window?.apply { addFlags(WindowManager.LayoutParams.FLAG_SECURE) }
                            }
                        }
                        "0" -> {
                            if (uiJsParam?.webContainerFragment != null) {
                                uiJsParam.webContainerFragment?.disableSecureFlag()
                            } else {
                                activityTemp.window?.apply { clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
                            }
                        }
                        else -> MLog.logDebugMessage(logTag,"inValid params")
                    }
                }
            }

        } catch (e: Throwable) {
            // Covers malformed JSON and a failed cast. Either one sets code -1 instead of
            // propagating.
            MLog.logExceptionError(logTag, e)
            result.code = -1
        }

        // The same JSON string is returned and also sent to the callback wrapped in single quotes.
        return JsonParser.toJson(result).apply {
            callback?.invokeCallback("'$this'")
        }
    }
}
