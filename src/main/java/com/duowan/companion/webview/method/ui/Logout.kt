/*
 * Exposes a JS method that logs out through the registered ILoginCore, passing logTag as the
 * label, but only when LoginUtil reports a logged-in user.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog

class Logout {
    @JsMethod(description = logoutDescription, methodName = "logout", module = "ui")
    fun logout(@Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?, @Param(type = ParamType.JSON_PARAM) param: String, @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        MLog.logInfo(logTag, "logout param:$param")
        // Nothing is sent to the JS callback whether or not a logout happens, and a missing
        // ILoginCore makes the call a no-op.
        if (LoginUtil.isLoggedIn()) {
            DartsApi.getDartsNullable(ILoginCore::class.java)?.logout(logTag)
        }

    }

    companion object {
        private const val logoutDescription = "退出登录"
        const val logTag = "JsLogout"
    }
}
