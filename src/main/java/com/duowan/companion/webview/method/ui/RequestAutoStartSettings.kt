/*
 * Serves the JS method requestAutoStartSettings by picking a settings screen from the device
 * manufacturer and starting it, reporting code 0 on success and -1 otherwise. invoke matches three
 * vendor names and calls the matching opener. Each vendor opener starts an explicit activity and,
 * if that throws, falls back to openDefaultSettings, the app details screen. openDefaultSettings
 * rethrows its own failure, so that failure reaches invoke's catch and becomes code -1 with the
 * exception message. Every path sends one JSON string to the callback, when present, and returns
 * it.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import java.util.Locale

/**
 *
 * 请求打开自启动设置
 */
class RequestAutoStartSettings {
    private val tag = "RequestAutoStartSettings"

    @JsMethod(methodName = "requestAutoStartSettings", description = "请求打开自启动设置", module = "ui")
    fun invoke(
        @Param(type = ParamType.CONTEXT) context: Context?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?,
    ): String {
        val resultData = ResultData()
        MLog.logInfo(tag, "requestAutoStartSettings called")
        
        try {
            // The early return inside try invokes the callback itself, so the shared callback at
            // the end never runs for a null context.
            if (context == null) {
                MLog.logDebugMessage(tag, "context is null")
                resultData.code = -1
                resultData.msg = "context is null"
                callback?.invokeCallback("'${JsonParser.toJson(resultData)}'")
                return JsonParser.toJson(resultData)
            }

            // 检测设备厂商并跳转到对应的设置页面
            val manufacturer = Build.MANUFACTURER.uppercase(Locale.ROOT)
            MLog.logInfo(tag, "Device manufacturer: $manufacturer")
            
            // Substring matches are checked in order, so the first vendor name found wins.
            // Locale.ROOT keeps the uppercasing independent of the device language. For example
            // "Xiaomi" becomes "XIAOMI" and opens the Xiaomi screen, while any unmatched name goes
            // straight to the app details screen.
            when {
                manufacturer.contains("HUAWEI") -> {
                    MLog.logInfo(tag, "Opening Huawei auto start settings")
                    openHuaweiSettings(context)
                }
                manufacturer.contains("XIAOMI") -> {
                    MLog.logInfo(tag, "Opening Xiaomi auto start settings")
                    openXiaomiSettings(context)
                }
                manufacturer.contains("OPPO") -> {
                    MLog.logInfo(tag, "Opening OPPO auto start settings")
                    openOppoSettings(context)
                }
                else -> {
                    MLog.logInfo(tag, "Opening default auto start settings")
                    openDefaultSettings(context)
                }
            }
            
            // Reached only when no exception left the opener, which includes a vendor screen
            // failing but its fallback succeeding.
            resultData.code = 0
            resultData.msg = "Auto start settings opened successfully"
            
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(tag, "requestAutoStartSettings error", e)
            resultData.code = -1
            resultData.msg = "Error: ${e.message}"
        }
        
        val result = JsonParser.toJson(resultData)
        callback?.invokeCallback("'$result'")
        return result
    }
    
    private fun openHuaweiSettings(context: Context) {
        try {
            // 华为自启动管理
            val intent = Intent()
            // This is an explicit component. If that activity is absent, startActivity throws and
            // the catch below falls back to the app details screen.
            intent.setClassName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context without a new task throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            MLog.logInfo(tag, "Huawei auto start settings opened")
        } catch (e: Exception) {
            MLog.logTraceFormat(tag, "Failed to open Huawei auto start settings, fallback to default", e)
            openDefaultSettings(context)
        }
    }
    
    private fun openXiaomiSettings(context: Context) {
        try {
            // 小米自启动管理
            val intent = Intent()
            // The explicit class name set next decides which activity opens; the action is only
            // carried along in the intent.
            intent.action = "miui.intent.action.OP_AUTO_START"
            intent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            MLog.logInfo(tag, "Xiaomi auto start settings opened")
        } catch (e: Exception) {
            MLog.logTraceFormat(tag, "Failed to open Xiaomi auto start settings, fallback to default", e)
            openDefaultSettings(context)
        }
    }
    
    private fun openOppoSettings(context: Context) {
        try {
            // OPPO自启动管理
            val intent = Intent()
            intent.setClassName(
                "com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            MLog.logInfo(tag, "OPPO auto start settings opened")
        } catch (e: Exception) {
            MLog.logTraceFormat(tag, "Failed to open OPPO auto start settings, fallback to default", e)
            openDefaultSettings(context)
        }
    }
    
    private fun openDefaultSettings(context: Context) {
        // 默认跳转到应用详情页面
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Builds the URI package:<this app's package> so the details screen opens for this
            // app.
            intent.data = Uri.fromParts("package", context.packageName, null)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            MLog.logInfo(tag, "Default auto start settings opened")
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(tag, "Failed to open default auto start settings", e)
            // Rethrown so that a failure here, whether reached directly or as a vendor fallback,
            // ends in invoke's catch as code -1.
            throw e
        }
    }
}
