/*
 * Looks up DualAppLoginManager through DartsApi, posts its logout to the main thread when the
 * manager is registered, and tells the page at once whether it was found. The page hears code 0
 * when the manager exists and 1 when it does not. The return value is always "".
 */
package com.duowan.companion.webview.method.data.vs

import android.os.Handler
import android.os.Looper
import com.duowan.basesdk.dual.DualAppLoginManager
import com.duowan.companion.webview.util.JsUtil
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * Shows the dual app's login type dialog over the current screen; the choice reaches the page
 * later as an onDualLoginTypeDialogResult bridge event.
 */
class OpenDualLoginTypeDialog {

    @JsMethod(description = "打开分身登录方式弹窗", methodName = "openDualLoginTypeDialog", module = "data")
    fun openDualLoginTypeDialog(@Param(type = ParamType.JSON_PARAM) params: String?,
                                @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        val manager = DartsApi.getDartsNullable(DualAppLoginManager::class.java)
        if (manager != null) {
            // Posted rather than called directly, so logout runs on the main thread after this
            // method has already answered the page.
            Handler(Looper.getMainLooper()).post { manager.logout() }
        }
        // The code shows only whether the manager was found, not the result of the logout.
        JsUtil.sendResult(ResultData(if (manager != null) 0 else 1), callback)
        return ""
    }
}
