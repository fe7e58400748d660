/*
 * Registers getUserInfo in the data bridge module. The body ignores params and callback, so the
 * callback is never invoked and the call always returns an empty string.
 */
package com.duowan.companion.webview.method.data

import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.apiModule.IApiModule

class GetUserInfo {

    val tag = "GetUserInfo"


    @JsMethod(description = "根据uid获取用户信息，返回可能为空", methodName="getUserInfo", module= "data")
    fun getUserInfo(@Param(type = ParamType.JSON_PARAM) params: String?,
                    @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?):String {
        return ""
    }
}
