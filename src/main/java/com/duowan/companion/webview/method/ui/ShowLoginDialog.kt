/*
 * Exposes the JS method ui.showLoginDialog, which answers the page with a LoginResult. If the user
 * is already logged in, the answer is sent at once. Otherwise ILoginCore.login runs, and the
 * answer comes from its callback. A login-cancel bus event, delivered by the generated binder,
 * also answers, with result 3. The callback is kept in mCallback and cleared after the first
 * answer, so each call delivers at most one result. Construction binds the event, and release
 * unbinds it and drops the references.
 */
package com.duowan.companion.webview.method.ui

import android.content.Context

import androidx.annotation.Keep

import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.android.sniper.api.event.EmptyEventCompat
import com.yy.android.sniper.api.event.EventBinder
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.js.JsLifecycleProvider
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginCancel_EventArgs
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

/**
 * 显示登录弹窗
 *
 */
class ShowLoginDialog : EmptyEventCompat(), JsLifecycleProvider {
    /**
     * Created lazily on first bind and reused on later binds.
     */
    private var mEventBinder: EventBinder<ShowLoginDialog>? = null
    /**
     * Holds the pending JS callback between showLoginDialog and its first answer, and is null
     * afterwards.
     */
    private var mCallback: IApiModule.IJSCallback? = null
    private var uiJsParam: UiJsParam? = null

    /**
     * Clearing mCallback after invoking it means a later result for the same request is only
     * logged. For example, a login callback that arrives after a cancel event is not delivered.
     */
    internal fun callbackToBusiness(result: LoginResult) {
        val callbackStr = "'${JsonParser.toJson(result)}'"
        MLog.logInfo(TAG, "callbackToBusiness callbackStr:$callbackStr")
        mCallback?.invokeCallback(callbackStr)
        mCallback = null
    }

    init {
        MLog.logInfo(TAG, "init")
        // Because binding happens here, a cancel event that arrives before any showLoginDialog
        // call finds mCallback null and goes nowhere.
        onEventBind()
    }

    override fun onEventBind() {
        super.onEventBind()
        if (mEventBinder == null) {
            mEventBinder = `ShowLoginDialog$$EventBinder`()
        }
        mEventBinder?.bindEvent(this)
    }

    override fun onEventUnBind() {
        super.onEventUnBind()
        mEventBinder?.unBindEvent()
    }


    /**
     * 监听登录取消的监听
     */
    @BusEvent
    fun onLoginCancel(busEventArgs: IAuthClient_onLoginCancel_EventArgs) {
        val result = LoginResult()
        // The value 3 marks cancellation, and isNewUser stays -1.
        result.result = 3
        MLog.logInfo(TAG, "onLoginCancel")
        callbackToBusiness(result)
    }

    override fun release() {
        onEventUnBind()
        uiJsParam = null
        mCallback = null
    }

    /**
     * result is 1 when logged in, 2 when login failed and 3 when cancelled. isNewUser is 1 or 0 on
     * success and -1 otherwise.
     */
    @Keep
    data class LoginResult(var result: Int = -1, var isNewUser: Int = -1)

    /**
     * 显示登录弹窗，返回登录结果
     * @param param json格式的参数
     * @param callback 回调
     */
    @JsMethod(description = description, module = "ui", methodName = "showLoginDialog")
    fun showLoginDialog(@Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
                        @Param(type = ParamType.JSON_PARAM) param: String,
                        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam,
                        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
    ) {
        this.uiJsParam = uiJsParam
        /**
         * A new call replaces any pending callback, so an earlier unanswered call never gets a
         * result.
         */
        mCallback = callback
        val result = LoginResult()

        MLog.logInfo(TAG, "param:$param")
        if (LoginUtil.isLoggedIn()) {
            MLog.logInfo(TAG, "is Logined")
            result.result = 1
            // Missing account info counts as not new, which gives 0.
            result.isNewUser = if(LoginUtil.getCurrentAccountInfo()?.isNewUser == true) {
                1
            }else {
                0
            }
            callbackToBusiness(result)
        } else {
            // The login result arrives asynchronously and fills the same LoginResult created for
            // this call.
            DartsApi.getDartsNullable(ILoginCore::class.java).login {
                MLog.logInfo(TAG, "登录结果：$it")
                if (it.success) {
                    result.result = 1
                    result.isNewUser = if(it.isNewUser) {
                        1
                    }else {
                        0
                    }
                } else {
                    // On failure, isNewUser is left at -1.
                    result.result = 2
                }
                callbackToBusiness(result)
            }
        }
    }

    companion object {
        const val TAG: String = "ShowLoginDialog"
        private const val description: String = "显示登录弹窗，返回登录结果"
    }
}
