/*
 * Lets JS check or request a single Android permission by name through AndPermission. Both JS
 * methods parse {"name": ...} from the JSON parameter and need a current Activity and a non-empty
 * name. They report through reportError or reportSuccess, which pass the quoted JSON result to the
 * callback and return nothing. Code -1 marks a bad call, while 1 and 0 mean granted and not
 * granted.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yanzhenjie.permission.AndPermission
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import org.json.JSONObject

class PermissionChecker {

    companion object {
        const val logTag = "PermissionChecker"
        private const val moduleDescription = "App权限管理"
    }

    @JsMethod(description = moduleDescription, methodName = "checkPermission", module = "ui")
    fun checkPermission(
        @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
        @Param(type = ParamType.JSON_PARAM) param: String,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        var name: String
        try {
            val jsonObject = JSONObject(param)
            // optString gives an empty string for a missing name, so that case passes parsing and
            // is rejected by the isEmpty check below.
            name = jsonObject.optString("name")
        } catch (e: Exception) {
            MLog.logInfo(logTag,"checkPermission parse json err: ${e.message}")
            reportError(callback, -1, "parse json err")
            return
        }
        MLog.logInfo(logTag, "checkPermission name: $name, param:$param")
        val activity = YYActivityManager.INSTANCE.currentActivity
        if (activity== null){
            reportError(callback, -1, "activity null!")
            return
        }
        if (name.isEmpty()) {
            reportError(callback, -1, "name is empty!")
        }else{
            // A permission check gives code 1 when the permission is held and 0 when it is not,
            // both as a success result.
            reportSuccess(callback, if (AndPermission.hasPermissions(activity, name)) 1 else 0, "check permission success!")
        }
    }

    @JsMethod(description = moduleDescription, methodName = "requestPermission", module = "ui")
    fun requestPermission(
        @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
        @Param(type = ParamType.JSON_PARAM) param: String,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        var name: String
        try {
            val jsonObject = JSONObject(param)
            name = jsonObject.optString("name")
        } catch (e: Exception) {
            MLog.logInfo(logTag,"requestPermission parse json err: ${e.message}")
            reportError(callback, -1, "parse json err")
            return
        }
        MLog.logInfo(logTag,"requestPermission name: $name, param:$param")
        val activity = YYActivityManager.INSTANCE.currentActivity
        if (activity== null){
            reportError(callback, -1, "check permission fail activity null!")
            return
        }

        if (name.isEmpty()){
            reportError(callback, -1, "request permissions are empty!")
            return
        }

        // WRITE_SETTINGS goes through AndPermission's settings builder instead of the runtime
        // request, so the onGranted and onDenied handlers below are not attached for it.
        if ("android.permission.WRITE_SETTINGS" == name) {
            AndPermission.with(activity)
                .setting()
                .write()
        }else {
            // For any other name, the runtime request reports through the callback later, after
            // the user answers. This method returns before that happens.
            AndPermission.with(activity)
                .runtime()
                .permission(name)
                .onGranted { data -> onGranted(callback, data) }
                .onDenied { data -> onDenied(callback, data) }
                .start()
        }
    }

    private fun onGranted(callback: IApiModule.IJSCallback?, data: MutableList<String>?) {
        reportSuccess(callback, 1, "request permission onGranted")
    }

    /**
     * Denial is sent as a success result with code 0, so a refusal differs from bad input (-1)
     * only in its code.
     */
    private fun onDenied(callback: IApiModule.IJSCallback?, data: List<String>?) {
        reportSuccess(callback, 0, "request permission onDenied")
    }

    /**
     * Builds the same output as reportSuccess. The two differ only in the log label, so the code
     * value alone carries the outcome.
     */
    private fun reportError(callback: IApiModule.IJSCallback?, code: Int, msg: String) {
        val result = ResultData().let {
            it.code = code
            it.msg = msg
            it
        }
        val resultStr =  JsonParser.toJson(result)
        MLog.logInfo(logTag,"onError resultStr: $resultStr")
        callback?.run {
            invokeCallback("'" + resultStr + "'")
        }
    }

    private fun reportSuccess(callback: IApiModule.IJSCallback?, code: Int, msg: String) {
        val result = ResultData().let {
            it.code = code
            it.msg = msg
            it
        }
        val resultStr =  JsonParser.toJson(result)
        MLog.logInfo(logTag,"onSuccess resultStr: $resultStr")
        callback?.run {
            invokeCallback("'" + resultStr + "'")
        }
    }
}
