/*
 * Tells JS whether the user has beauty settings ready, as reported by the IBeautyFormulaCore
 * service fetched through DartsApi. The callback gets the JSON boolean in single quotes, and the
 * return value is "true" or "false".
 */
package com.duowan.companion.webview.method.data

import com.duowan.basesdk.beautyformula.IBeautyFormulaCore
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

class IsUserConfigReady {

    val tag = "IsUserConfigReady"


    @JsMethod(description = "用户是否设置过美颜参数", methodName="isUserConfigReady", module= "data")
    fun isUserConfigReady(@Param(type = ParamType.JSON_PARAM) params: String?,
                  @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?):String {
        // When the service is unavailable the answer defaults to true, the opposite of the false
        // default used by the auto-login check.
        val both = DartsApi.getDartsNullable(IBeautyFormulaCore::class.java)?.isUserConfigReady() ?: true
        MLog.logInfo(tag, "isUserConfigReady:$both")
        callback?.invokeCallback("'${JsonParser.toJson(both)}'")
        return both.toString()
    }
}
