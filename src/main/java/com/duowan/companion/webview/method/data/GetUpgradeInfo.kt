/*
 * Reads upgrade entries stored under the material config key "miaoyan_up" as a list of
 * UserFixedApkInfo. It serializes them with Gson and hands the JSON array, single-quoted, to the
 * callback. The return value is always an empty string, and any Throwable sends an empty string to
 * the callback.
 */
package com.duowan.companion.webview.method.data

import com.duowan.basesdk.publess.brief.material.MaterialConfigCenter
import com.duowan.basesdk.publess.brief.material.UserFixedApkInfo
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.google.gson.Gson
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog

class GetUpgradeInfo {

    val tag = "GetMaterialConfig"


    @JsMethod(description = "获取App的升级信息",
        methodName="getUpgradeInfo",
        module= "data"
    )
    fun getUpgradeInfo(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?):String {

        try {
            val materialKey:String = "miaoyan_up"

            val infos: List<UserFixedApkInfo> = MaterialConfigCenter.getTaskTransform(materialKey).getTypedList(
                UserFixedApkInfo::class.java) ?: emptyList()
            val appInfos: String? = Gson().toJson(infos)

            MLog.logInfo(tag,"appInfos :$appInfos")

            if (appInfos == null || appInfos.isEmpty()) {
                callback?.invokeCallback("")
            } else {
                callback?.invokeCallback("'$appInfos'")
            }
        } catch (e : Throwable) {
            MLog.logErrorWithThrowable(tag,"getMaterialConfig:",e)
            callback?.invokeCallback("")
        }
        return ""
    }
}
