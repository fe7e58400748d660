/*
 * Exposes the JS method ui.showUpgradeDialog. It takes the data field of the JSON parameter,
 * parses that field with Gson into a UserFixedApkInfo, and passes the result to AppUpgradeMgr
 * together with the current activity. The callback is invoked only for an empty parameter or an
 * error. A successful upgrade request sends nothing back.
 */
package com.duowan.companion.webview.method.ui

import com.duowan.basesdk.publess.brief.material.UserFixedApkInfo
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.google.gson.Gson
import com.yy.mobile.gc.upgrade.AppUpgradeMgr
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

import org.json.JSONObject

class ShowUpgradeDialog {
    val tag = "ShowUpgradeDialog"

    @JsMethod(description = "展示升级弹窗", module = "ui", methodName = "showUpgradeDialog")
    fun showUpgradeDialog(
        @Param(type = ParamType.JSON_PARAM) param: String?,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
        ) {
        MLog.logInfo(tag, "invoke showUpgradeDialog param: $param")
        // A null or empty param is answered with JsonParser's serialization of an empty string,
        // and nothing else runs.
        if (param.isNullOrEmpty()) {
            callback?.invokeCallback(
                JsonParser.toJson("")
            )
            return
        }

        try {
            // A missing data key yields an empty string here.
            val jsonInfo = JSONObject(param).optString("data")
            MLog.logInfo(tag, "showUpgradeDialog by info: $jsonInfo")
            val info: UserFixedApkInfo = Gson().fromJson(jsonInfo, UserFixedApkInfo::class.java)
            AppUpgradeMgr.upgradeByEntityInfo(YYActivityManager.INSTANCE.currentActivity, info)
        }
        catch (e: Throwable) {
            MLog.logErrorWithThrowable(tag, "showUpgradeDialog:", e)
            // On error, the callback receives a plain empty string, not the serialized form used
            // above.
            callback?.invokeCallback("")
        }
    }
}
