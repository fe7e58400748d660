/*
 * Returns to the home screen by starting the main activity class named in the intent, from the
 * current activity, with FLAG_ACTIVITY_CLEAR_TOP and a KEY_ISRELOAD extra set to true. The
 * instance binds events when it is constructed and unbinds them in release(). The callback is kept
 * in mCallback only while a call runs, and each branch clears it after replying with a
 * hand-written JSON literal.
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
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog

/**
 * 清除栈
 */

class GotoHomePage : EmptyEventCompat(), JsLifecycleProvider {
    /**
     * Set at the start of each call and nulled after the single reply; release() also clears it.
     */
    private var mCallback: IApiModule.IJSCallback? = null

    companion object {
        const val TAG = "GotoHomePage"
        private const val description = "清除页面栈，回到首页"
    }

    init {
        MLog.logInfo(TAG, "init")
        // Binding happens once per instance at construction, and release() undoes it with
        // onEventUnBind.
        this.onEventBind()
    }

    @JsMethod(methodName = "gotoHomePage",
            description = description,
            module = "ui")
    /**
     * The context, param and uiJsParam arguments are not read. The launch always uses the current
     * activity from YYActivityManager.
     */
    fun gotoVisitorPatternHomaPage(@Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                                   @Param(type = ParamType.JSON_PARAM) param: String,
                                   @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam,
                                   @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) {
        mCallback = callback
        val currentActivity = YYActivityManager.INSTANCE.currentActivity
        MLog.logInfo(TAG, "go MainActivity")
        if (ActUtils.isContextAlive(currentActivity)) {
            val intent = Intent()
            intent.setClassName(currentActivity!!, "com.yy.dorlania.MainActivity")
            // If the main activity already exists in the task, CLEAR_TOP finishes every activity
            // above it and delivers this intent to it, which empties the page stack back to home.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("KEY_ISRELOAD", true)
            currentActivity.startActivity(intent)
            // Unlike the ResultData-based methods, this reply is a JSON literal that is not
            // wrapped in single quotes.
            mCallback?.invokeCallback("{\"code\": 0,\"msg\":\"\"}")
            mCallback = null
        } else {
            mCallback?.invokeCallback("{\"code\": -1,\"msg\":\"activity valid failed\"}")
            mCallback = null
        }
    }

    override fun release() {
        this.onEventUnBind()
        mCallback = null
    }
}
