/*
 * Serves the JS method requestBatteryOptimization by checking whether this app is already exempt
 * from battery optimization and, if not, starting the system request screen for that exemption.
 * The result code is 1 when the app is already exempt, with a toast. It is 0 when the screen was
 * started, and -1 for a null context, a missing PowerManager or any exception. Each outcome is
 * serialized once, sent to the optional callback and returned.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

/**
 *
 * 请求关闭电池优化设置
 */
class RequestBatteryOptimization {
    private val tag = "RequestBatteryOptimization"

    @JsMethod(methodName = "requestBatteryOptimization", description = "请求关闭电池优化设置", module = "ui")
    fun invoke(
        @Param(type = ParamType.CONTEXT) context: Context?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?,
    ): String {
        val resultData = ResultData()
        MLog.logInfo(tag, "requestBatteryOptimization called")
        
        try {
            if (context == null) {
                MLog.logDebugMessage(tag, "context is null")
                resultData.code = -1
                resultData.msg = "context is null"
                callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
                return JsonParser.toJson(resultData)
            }

            // 检查电池优化是否已关闭
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // The safe cast gives null if the service is absent or of another type, and this
            // branch reports that case like a null context.
            if (powerManager == null) {
                MLog.logDebugMessage(tag, "PowerManager service not available")
                resultData.code = -1
                resultData.msg = "PowerManager service not available"
                callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
                return JsonParser.toJson(resultData)
            }

            val isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.packageName)
            
            // Code 1 separates "nothing to do" from 0, "screen opened", so the page can tell
            // whether the user was sent away.
            if (isIgnoringBatteryOptimizations) {
                // 电池优化已关闭，显示toast提示和"1"
                MLog.logInfo(tag, "Battery optimization already disabled")
                SingleToastUtil.showDefaultToast("您已关闭电池优化，无需设置")
                resultData.code = 1
                resultData.msg = "Battery optimization already disabled"
            } else {
                // 电池优化未关闭，跳转到系统设置页面
                MLog.logInfo(tag, "Starting battery optimization settings")
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                    // The package: URI names this app, so the system screen asks about exempting
                    // this app specifically.
                    data = Uri.parse("package:${context.packageName}")
                }
                // An exception here, such as no activity handling the action, is caught below and
                // reported as -1 with its message.
                context.startActivity(intent)
                
                resultData.code = 0
                resultData.msg = "Battery optimization settings opened"
            }
            
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(tag, "requestBatteryOptimization error", e)
            resultData.code = -1
            resultData.msg = "Error: ${e.message}"
        }
        
        val result = JsonParser.toJson(resultData)
        callback?.invokeCallback("'$result'")
        return result
    }
}
