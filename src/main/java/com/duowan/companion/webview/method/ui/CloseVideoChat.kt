/*
 * Exposes a JS-callable ui.finishVideoChatIfNeeded method that logs the call and asks the live
 * core service to stop live. The callback and the JSON argument are ignored, so the page gets no
 * reply.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import com.duowan.basesdk.live.ILiveCore
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog

class CloseVideoChat {

    @JsMethod(description = "关闭秒颜通话", methodName = "finishVideoChatIfNeeded", module = "ui")
    fun closeVideoChat(@Param(ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                                 @Param(ParamType.JSON_PARAM) param: String,
                                 @Param(ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        MLog.logInfo(TAG, "finishVideoChatIfNeeded")

        // When no ILiveCore is registered, getDartsNullable yields null and the safe call makes
        // this a no-op.
        DartsApi.getDartsNullable(ILiveCore::class.java)
                ?.stopLive()

    }

    companion object {
        private const val TAG = "CloseVideoChat"
    }
}
