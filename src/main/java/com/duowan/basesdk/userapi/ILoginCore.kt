/*
 * Contract for login, registration, logout and auto-login, with the login state exposed for
 * observation. Login state, auth type, uid and the hydra result are StateFlows, so a collector
 * gets the current value at once and then each change. uid and lastLoginUid are plain snapshots.
 * Login, register and autoLogin report through a nullable callback.
 */
package com.duowan.basesdk.userapi

import android.app.Activity
import com.duowan.basesdk.userapi.data.AccountInfo
import com.duowan.basesdk.userapi.data.LoginResultData
import com.duowan.basesdk.userapi.data.LoginState
import com.yy.torlenor.callback.IAuthCallback
import kotlinx.coroutines.flow.StateFlow

interface ILoginCore {

    /**
     * Compile-time string constants that callers and implementers can read without an instance.
     */
    companion object {

        const val KICKOFF_LOGOUT = "onKickoff"

        const val JS_LOGOUT = "JsLogout"

        const val SETTING_LOGOUT = "setting_logout"

        const val AUTO_LOGIN_FAILED_LOGOUT = "auto_login_failed_logout"

        const val ACCOUNT_SP_NAME = "AccountInfo"
    }

    /**
     * 初始化udb
     */
    fun initUdb()

    /**
     * 无感登陆状态
     */
    val hydraLoginResult: StateFlow<Boolean?>

    /**
     * 登录
     */
    fun login(logonCallback: ((result: LoginResultData) -> Unit)?)

    /**
     * 注册
     */
    fun register(logonCallback: ((result: LoginResultData) -> Unit)?)

    /**
     * 用户登出
     */
    fun logout(form: String?)

    /**
     * 用户登录类型
     */
    val authTypeState: StateFlow<IAuthCallback.AuthType?>

    /**
     * 用户的登录状态
     */
    val loginState: StateFlow<LoginState>

    /**
     * 校验用户是否登录
     */
    fun isLogin(): Boolean

    fun isAutoLoginAble(): Boolean

    /**
     * 获取用户当前的uid
     */
    val uid: Long

    /**
     * 用户的uid状态
     */
    val uidFlow: StateFlow<Long?>

    /**
     * 上次登录的uid
     */
    val lastLoginUid: Long

    /**
     * 当前用户信息
     */
    val currentAccountInfo: AccountInfo?

    /**
     * 当前用户的accessToken
     */
    val accessToken: String

    /**
     * 获取用户的临时票据
     */
    val otp: String

    /**
     * 返回这次登录错误码和提示语
     */
    fun loginFail(authType: IAuthCallback.AuthType?, result: String?)

    /**
     * 尝试去自动登录
     */
    fun autoLogin(logonCallback: ((result: LoginResultData) -> Unit)?)

    /**
     * Suspending form of autoLogin, which returns the LoginResultData directly instead of passing
     * it to a callback.
     */
    suspend fun autoLogin(): LoginResultData

    /**
     * udb初始化状态
     */
    fun isUdbInitOK(): Boolean

    /**
     * 忘记密码
     */
    fun forgetPassword(activity: Activity)
}
