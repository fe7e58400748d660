package com.duowan.companion.webview.method.data

import com.duowan.basesdk.beauty.CurrentEffectInfo
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

/**
 * The beauty effects in force now: effect type name to effect id, as the beauty SDK's apply
 * statistics record them in [CurrentEffectInfo].
 */
class BeautyEffectInfo {

    val tag = "BeautyEffectInfo"

    @JsMethod(description = "获取当前生效的美颜效果", methodName = "getBeautyEffectInfo", module = "data")
    fun getBeautyEffectInfo(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        val json = JsonParser.toJson(HashMap(CurrentEffectInfo.effectValues))
        MLog.logInfo(tag, "getBeautyEffectInfo: $json")
        callback?.invokeCallback("'$json'")
        return json
    }
}
