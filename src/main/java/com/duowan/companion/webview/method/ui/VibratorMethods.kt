/*
 * Implements the `ui.setVibrator` JS method, which plays one vibration described by a JSON wait
 * time and play time. The outcome is reported in a `ResultData` that is both returned as JSON and,
 * when a callback is given, sent through it in quotes. The code is set to -1 when there is no
 * vibrator or the call throws.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

import com.duowan.appupdatelib.utils.CommonUtils2
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.FP
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

import org.json.JSONObject

class VibratorMethods {
    private val tag = "VibratorMethods"

    @JsMethod(
        description = "开启手机振动", methodName = "setVibrator", module = "ui"//该模块名称与JS调用一致
    )
    operator fun invoke(
        @Param(type = ParamType.JSON_PARAM) param: String?,
        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
    ): String? {
        MLog.logInfo(tag, "setPullRefreshEnable $param")

        val result = ResultData()
        // Uses the application context, so the call works regardless of which screen invoked it.
        // The service may be missing, and the safe cast then yields null.
        val vibratorService = BasicConfig.getInstance().appContext.getSystemService(Context.VIBRATOR_SERVICE)
        val vibrator: Vibrator? = vibratorService as? Vibrator

        try {
            // An empty or null param skips vibration entirely and returns `result` untouched,
            // without setting -1.
            if (!FP.isEmptyText(param)) {
                val json = JSONObject(param!!)
                // Missing keys read as 0. For example, `{"playMillisecond":200}` waits 0 ms and
                // then vibrates for 200 ms.
                val waitMillisecond= json.optLong("waitMillisecond")
                val playMillisecond = json.optLong("playMillisecond")

                if (vibrator != null && vibrator.hasVibrator()) {
                    // The waveform alternates off/on starting with off. A repeat index of -1 plays
                    // the pattern once.
                    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(waitMillisecond, playMillisecond), -1))
                } else {
                    result.code = -1
                }
            }
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(tag, "setPullRefreshEnable error", e)
            result.code = -1
        }

        if (callback != null) {
            // Concatenates the quotes around the JSON so the page receives a quoted string.
            CommonUtils2.invokeCallbackWithConcat("'", JsonParser.toJson(result), "'", callback)
        }
        return JsonParser.toJson(result)
    }
}
