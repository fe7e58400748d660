/*
 * Tells JS whether the login core allows automatic login. The ILoginCore service is fetched
 * through DartsApi, and the answer is false when that service is not available. The callback
 * receives the JSON boolean in single quotes, and the return value is "true" or "false".
 */
package com.duowan.companion.webview.method.data

import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

class IsAutoLogin {

    val tag = "IsAutoLogin"


    @JsMethod(description = "是否满足自动登录", methodName="isAutoLogin", module= "data")
    fun isAutoLogin(@Param(type = ParamType.JSON_PARAM) params: String?,
                    @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?):String {
        val both = DartsApi.getDartsNullable(ILoginCore::class.java)?.isAutoLoginAble() ?: false

        MLog.logInfo(tag, "isAuto:$both")
        callback?.invokeCallback("'${JsonParser.toJson(both)}'")
        return both.toString()
    }
}
