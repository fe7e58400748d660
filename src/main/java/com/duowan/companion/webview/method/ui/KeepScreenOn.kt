/*
 * Turns the "keep screen on" window flag on or off for the current activity according to the
 * boolean "isKeepOn" in param. If param cannot be parsed, the callback gets -1 and the method
 * returns early. A missing key counts as false and clears the flag. The window change and the
 * success reply both run inside runOnUiThread, and onError replies when no current activity
 * exists. onSuccess and onError build the same quoted ResultData JSON and differ only in their log
 * label.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.view.WindowManager
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

/**
 * 禁止自动息屏接口,默认自动息屏
 */
class KeepScreenOn {

    companion object {
        const val TAG = "KeepScreenOn"
        private const val description = "禁止自动息屏接口"
    }

    @JsMethod(methodName = "keepScreenOn",
            description = description,
            module = "ui")
    fun keepScreenOn(@Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                     @Param(type = ParamType.JSON_PARAM) param: String,
                     @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        MLog.logInfo(TAG, "keepScreenOn param:" + param)

        var isKeepOn = false
        try {
            // For example, {"isKeepOn":true} adds the flag, while {} or a value that cannot be
            // read as a boolean falls back to false and clears it.
            isKeepOn = JSONObject(param).optBoolean("isKeepOn", false)
        } catch (e: Exception) {
            MLog.logError(TAG, "$TAG parse json err: " + e.message)
            onError(callback, -1, "parse json err")
            return
        }


        if (isKeepOn) {
            val activity = YYActivityManager.INSTANCE.currentActivity
            // The elvis branch runs only when activity is null, because runOnUiThread returns Unit
            // for a non-null activity.
            activity?.runOnUiThread {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // The success reply is sent from the UI thread after the flag changes, not from
                // the calling thread.
                onSuccess(callback, 0, "keep screen on")
            } ?: onError(callback, -1, "no current activity")
        } else {
            val activity = YYActivityManager.INSTANCE.currentActivity
            activity?.runOnUiThread {
                // Clearing the flag when it was never set leaves the window unchanged and still
                // reports success.
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                onSuccess(callback, 0, "keep screen off")
            } ?: onError(callback, -1, "no current activity")
        }
    }

    /**
     * Sends the code and message as ResultData JSON in single quotes, and does nothing beyond
     * logging when the callback is null.
     */
    private fun onError(callback: IApiModule.IJSCallback?, code: Int, msg: String) {
        var result = ResultData()
        result.code = code
        result.msg = msg

        val resultCall = JsonParser.toJson(result)
        MLog.logInfo(TAG, "onError resultStr: " + resultCall)

        if (callback != null) {
            callback.invokeCallback("'" + resultCall + "'")
        }
    }

    /**
     * Same reply format as onError. Both call sites pass code 0.
     */
    private fun onSuccess(callback: IApiModule.IJSCallback?, code: Int, msg: String) {
        var result = ResultData()
        result.code = code
        result.msg = msg

        val resultCall = JsonParser.toJson(result)
        MLog.logInfo(TAG, "onSuccess resultStr: " + resultCall)

        if (callback != null) {
            callback.invokeCallback("'" + resultCall + "'")
        }
    }

}
