/*
 * Exposes a JS-callable ui.clearTop method. When the passed context is alive, it starts a fixed
 * main activity class with FLAG_ACTIVITY_CLEAR_TOP and replies with code 0; otherwise it replies
 * with code -1. Each instance binds to events on construction and unbinds in release(), which also
 * drops any held callback.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context
import android.content.Intent
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.api.event.EmptyEventCompat
import com.yy.mobile.js.JsLifecycleProvider
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog

class ClearTopActivity : EmptyEventCompat(), JsLifecycleProvider {
    /**
     * Set at the start of each clearTop call and cleared right after the single reply, so a stored
     * callback is invoked at most once per call.
     */
    private var mCallback: IApiModule.IJSCallback? = null
    init {
        MLog.logInfo(TAG, "init")
        // Paired with onEventUnBind() in release(), so every constructed instance needs a
        // release() call to undo this binding.
        onEventBind()
    }

    @JsMethod(description = description, methodName = "clearTop", module = "ui")
    fun clearTopActivity(@Param(ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                         @Param(ParamType.JSON_PARAM) param: String,
                         @Param(ParamType.JS_PARAM) uiJsParam: UiJsParam,
                         @Param(ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        mCallback = callback
        MLog.logInfo(TAG, "go MainActivity, cur: ${ActUtils.isContextAlive(context)}")
        if (ActUtils.isContextAlive(context)) {
            //清除链路 直接跳mainActivity
            val intent = Intent()
            // The !! relies on isContextAlive having just returned true for this context. The
            // target is named by a string, so this file needs no compile-time reference to that
            // class.
            intent.setClassName(context!!, "com.yy.dorlania.MainActivity")
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent?.putExtra("KEY_ISRELOAD", false)
            context?.startActivity(intent)

            mCallback?.invokeCallback("{\"code\": 0,\"msg\":\"\"}")
            mCallback = null

        } else {
            // A null or dead context sends this failure JSON without starting anything.
            mCallback?.invokeCallback("{\"code\": -1,\"msg\":\"activity valid failed\"}")
            mCallback = null
        }
    }

    override fun release() {
        onEventUnBind()
        mCallback = null
    }

    companion object {

        const val TAG = "ClearTopActivity"

        private const val description = "清空以上的Activity"

    }
}
