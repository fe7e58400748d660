/*
 * Implements the login core on top of YYAuthSDK: it starts the SDK, opens its login, register and
 * password pages, and turns SDK results into shared state, persisted uids, quality reports and
 * RxBus events. initUdb configures the SDK and registers three listeners. login, register and
 * autoLogin each store a one-shot result callback, set mLoginState and start an SDK flow. The SDK
 * answers through authCallback, which routes to onLoginSuccess or loginFail, while
 * hydraAPLoginCallback handles kick-offs. login and register wait on udbInitResult, so initUdb
 * must run before their pages can open.
 */
package com.yy.mobile.aimr

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.basesdk.userapi.IAuthDbCore
import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.basesdk.userapi.IUserCore
import com.duowan.basesdk.userapi.LoginType
import com.duowan.basesdk.userapi.data.AccountInfo
import com.duowan.basesdk.userapi.data.LoginResultData
import com.duowan.basesdk.userapi.data.LoginState
import com.dw.android.itna.DwItna
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.android.sniper.api.darts.DartsTransfer
import com.yy.dorlania.R
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.framework.coroutine.ContinuationHolder
import com.yy.mobile.framework.coroutine.GCScope
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.dialog.OkCancelDialogListener
import com.yy.mobile.framework.dialog.OkCancelTitleDialogV2
import com.yy.mobile.framework.memoryrecycle.views.DraggingButton
import com.yy.mobile.kotlinex.whenTrue
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginCancel_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onPreKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginCancelFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginCancelSuccess_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginConfirmFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginConfirmSuccess_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginSuccess_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.stat.Quality
import com.yy.mobile.stat.reportQualityKeys
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.ui.widget.extend.safeClickBlock
import com.yy.mobile.util.DeviceUtils
import com.yy.mobile.util.MYRegionUtils2
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import com.yy.torlenor.YYAuthSDK
import com.yy.torlenor.callback.AuthLoginCommonProxy
import com.yy.torlenor.callback.IAuthCallback
import com.yy.torlenor.callback.IAuthLoginCommonCallback
import com.yy.torlenor.callback.IHydraAPLoginCallback
import com.garvato.core.CoreError
import com.garvato.core.db.DbAuth
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * Registered as the ILoginCore implementation. The uid, login state, pending callback, login type
 * and kick-off flag are shared by every entry point and by the SDK callbacks below.
 */
@DartsRegister(dependent = ILoginCore::class)
class LoginImpl : ILoginCore, DartsTransfer() {
    private var mAuthDb: IAuthDbCore? = null
    private var mLoginCallback: ((LoginResultData) -> Unit)? = null
    override var currentAccountInfo: AccountInfo? = null
        private set
    /**
     * A null uid and 0 both count as logged out for isLogin and uid. resetLoginState writes 0, so
     * collectors of uidFlow see 0 after a logout rather than null.
     */
    private val mCurrentUid = MutableStateFlow<Long?>(null)
    private val mLoginState = MutableStateFlow<LoginState>(LoginState.NotLoggedIn)
    private val mAuthTypeState = MutableStateFlow<IAuthCallback.AuthType?>(null)
    private val mHydraLoginResult = MutableStateFlow<Boolean?>(null)
    /**
     * Flips to true only at the end of initUdb. login and register suspend on it, so a page
     * request made before init is deferred instead of dropped.
     */
    private val udbInitResult = MutableStateFlow(false)
    private var mLoginType = LoginType.None
    private var mStartLoginTime: Long = -1

    /**
     * Set while the kick-off dialog is shown. It makes isAutoLoginAble return false until login,
     * logout or autoLogin clears it.
     */
    private val isKickoff = AtomicBoolean(false)
    private val hydraAPLoginCallback = object : IHydraAPLoginCallback {
        override fun onKickoff(code: Long, message: String?) {
            MLog.logInfo(
                TAG,
                "hydraAPLoginCallback onKickoff code = $code, message = $message"
            )
            RxBus.getDefault().post(IAuthClient_onPreKickOff_EventArgs())
            // Codes 1006 and 12 skip both the dialog and the toast. The state reset and the event
            // or logout below still run for them.
            if (code != 1006L && code != 12L) {
                val activity = YYActivityManager.INSTANCE.topCanShowLoginDialogActivity()
                MLog.logInfo(TAG, "hydraAPLoginCallback onKickoff:$activity")
                // With no live activity to host a dialog, the user is logged out at once and only
                // told by a toast.
                if (activity == null || !ActUtils.isContextAlive(
                        activity
                    )
                ) {
                    logout("onKickoff")
                    SingleToastUtil.showAppResToast(R.string.onKickoff)
                } else {

                    isKickoff.set(true)
                    // The dialog is not cancelable (the false argument). One button retries with a
                    // credit login, and the other returns to the main activity and restarts a
                    // normal login.
                    DialogLinkManager(
                        activity
                    ).showDialog(
                        OkCancelTitleDialogV2(
                            activity.getString(R.string.alert),
                            activity.getString(R.string.onKickoff),
                            activity.getString(R.string.kickoffOk),
                            0,
                            activity.getString(R.string.retry),
                            0,
                            false,
                            object : OkCancelDialogListener {
                                override fun onOk() {
                                    MLog.logInfo(TAG, "kickoff , click ok")

                                    // autoLogin clears isKickoff and uses the stored last_uid. If
                                    // that fails, login(null) opens the login page without a
                                    // result callback.
                                    autoLogin {
                                        MLog.logInfo(TAG, "kickoff login success:$it")
                                        if (!it.success) {
                                            login(null)
                                        }
                                    }
                                }

                                override fun onCancel() {
                                    MLog.logInfo(TAG, "kickoff , click cancel")
                                    val yyActivityManager = YYActivityManager.INSTANCE
                                    // Brings an existing main activity forward with CLEAR_TOP and
                                    // SINGLE_TOP, so pages above it are closed before logout and
                                    // the fresh login page.
                                    if (yyActivityManager.mainActivity != null) {
                                        val intent2 = Intent(
                                            yyActivityManager.currentActivity,
                                            yyActivityManager
                                                .mainActivity.javaClass
                                        )
                                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        yyActivityManager.currentActivity.startActivity(
                                            intent2
                                        )
                                    }
                                    logout("onKickoff")
                                    login{
                                        MLog.logInfo(TAG, "kickoff,登录结果：$it")
                                    }
                                }
                            }
                        )
                    )
                }
            }
            // Runs for every code, even while the dialog is still open, so uid becomes 0 and the
            // state NotLoggedIn before the user picks a button.
            resetLoginState("onKickoff")
            // Code 12 ends in a full logout and posts no kick-off event. Every other code, 1006
            // included, posts the kick-off event, and that is the only signal sent for 1006.
            if (code == 12L) {
                logout("onKickoff")
            } else {

                RxBus.getDefault().post(IAuthClient_onKickOff_EventArgs(code, message?:""))
            }
        }

        override fun onLoginFail(code: Long, message: String?) {
            MLog.logInfo(
                TAG,
                "hydraAPLoginCallback onLoginFail code = $code, message = $message"
            )
            // Published through hydraLoginResult. Because a StateFlow skips equal values, two
            // failures in a row emit only once to collectors.
            mHydraLoginResult.value = false
        }

        override fun onLoginSuccess(uid: Long) {
            MLog.logInfo(
                TAG,
                "hydraAPLoginCallback onLoginSuccess $uid userInfo=" + YYAuthSDK.INSTANCE.getUserInfo()
            )
            mHydraLoginResult.value = true
        }
    }
    private val authCallback = object : IAuthCallback {
        override fun onAuthRes(type: IAuthCallback.AuthType?, result: String?) {
            MLog.logInfo(
                TAG,
                "IAuthCallback.onAuthRes: authType=" + type?.name + " code=" + type?.code
            )
            // The raw type is published before dispatch, so collectors of authTypeState see every
            // distinct result type, including those that have no branch of their own.
            mAuthTypeState.value = type
            when (type) {
                IAuthCallback.AuthType.onLoginSuccess -> {
                    // Both normal and credit (auto) logins arrive here. onLoginSuccess tells them
                    // apart by the type string.
                    onLoginSuccess(type, result)
                }
                IAuthCallback.AuthType.onCancelLogin -> {
                    //取消登录
                    MLog.logInfo(TAG, "IAuthCallback.onAuthRes: cancel login")
                    RxBus.getDefault().post(IAuthClient_onLoginCancel_EventArgs())
                }
                IAuthCallback.AuthType.onQrLoginScanSuccess -> {
                    RxBus.getDefault().post(IAuthClient_onScanLoginSuccess_EventArgs())
                }
                IAuthCallback.AuthType.onQrLoginScanFail -> {
                    RxBus.getDefault().post(IAuthClient_onScanLoginFail_EventArgs(result))
                }
                IAuthCallback.AuthType.onQrLoginCancelSuccess -> {
                    RxBus.getDefault().post(IAuthClient_onScanLoginCancelSuccess_EventArgs())
                }
                IAuthCallback.AuthType.onQrLoginCancelFail -> {
                    RxBus.getDefault().post(IAuthClient_onScanLoginCancelFail_EventArgs(result))
                }
                IAuthCallback.AuthType.onQrLoginConfirmFail -> {
                    RxBus.getDefault().post(IAuthClient_onScanLoginConfirmFail_EventArgs(result))
                }
                IAuthCallback.AuthType.onQrLoginConfirmSuccess ->{
                    RxBus.getDefault().post(IAuthClient_onScanLoginConfirmSuccess_EventArgs())
                }
                // Covers both interactive and credit-login failures. loginFail reads the type
                // string to mark which one it was.
                IAuthCallback.AuthType.onLoginFail ->loginFail(type,result)
                IAuthCallback.AuthType.onReAuth -> {
                    MLog.logInfo(
                        TAG,
                        "IAuthCallback.onAuthRes: onReAuth result=$result"
                    )
                    // Re-authenticates with the uid stored under "uid", not "last_uid". After a
                    // logout has removed that key, nothing happens.
                    AccountPref.instance().get("uid")?.toLong()?.let { YYAuthSDK.INSTANCE.creditLogin(it) }
                }
                IAuthCallback.AuthType.onJSToast -> {
                    MLog.logInfo(
                        TAG,
                        "IAuthCallback.onAuthRes: onJSToast result=$result"
                    )
                    // The toast is posted to the main scope. A result that is not JSON or has no
                    // "msg" is logged, and no toast text is taken from it.
                    GCScope.getMainScope().launch {
                        try {
                            val msg = JSONObject(result).optString("msg")
                            SingleToastUtil.showDefaultToast(msg)
                        } catch (e: Exception) {
                            MLog.logErrorWithThrowable(
                                TAG,
                                "IAuthCallback.onAuthRes: onJSToast: e=",
                                e
                            )
                        }
                    }
                }
                IAuthCallback.AuthType.onH5TransmitApp -> {
                    MLog.logInfo(
                        TAG,
                        "IAuthCallback.onAuthRes: onH5TransmitApp result:$result"
                    )
                }
                IAuthCallback.AuthType.onH5ReportWebEvent -> {
                    MLog.logInfo(TAG, "IAuthCallback.onAuthRes: onH5ReportWebEvent result=$result")
                    try {
                        if (result != null) {
                            // The "property" field may hold a nested object or a string of JSON,
                            // and it is parsed a second time. For example,
                            // {"eventid":"e1","property":{"a":1}} reports e1 with a="1", since
                            // every value is copied as a string.
                            val jsonObject = JSONObject(result)
                            val eventId = jsonObject.optString("eventid") ?: ""
                            val propertyDic = jsonObject.optString("property") ?: ""
                            val property = Property()
                            if (propertyDic.isNotEmpty()) {
                                val propertyObject = JSONObject(propertyDic)
                                //遍历子节点
                                val keys = propertyObject.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val value = propertyObject.optString(key) ?: ""
                                    property.putString(key,value)
                                }
                            }
                            // Nothing is reported without an event id. The uid sent is the current
                            // one, which is 0 when logged out.
                            if (eventId.isNotEmpty()){
                                HiidoSDK.instance().reportEvent(uid,eventId,"n2212",property)
                            }
                        }
                    }catch (e:Exception){
                        MLog.logErrorWithThrowable(TAG, "onH5ReportWebEvent: error:", e)
                    }
                }
                IAuthCallback.AuthType.onLoadH5WebFail -> {
                    MLog.logInfo(
                        TAG,
                        "IAuthCallback.onAuthRes: onLoadH5WebFail result=$result"
                    )

                    // These stay empty when parsing fails, so the failure report is still sent,
                    // just with empty fields.
                    var errcode = ""
                    var descript = ""
                    var url = ""
                    try {
                        val jsonObject = JSONObject(result)
                        errcode = jsonObject.optString("errorCode", "")
                        descript = jsonObject.optString("msg", "")
                        url = jsonObject.optString("url", "")
                    } catch (e: java.lang.Exception) {
                        MLog.logErrorWithThrowable(
                            TAG,
                            "parse onLoadH5WebFail:",
                            e
                        )
                    }
                    reportQualityKeys(
                        Quality.LOGIN,
                        LoginQualityType.webLoadFail.name,
                        errcode, descript, url
                    )
                }
                IAuthCallback.AuthType.onLoadH5WebSuccess -> {
                    MLog.logInfo(
                        TAG,
                        "IAuthCallback.onAuthRes: onLoadH5WebSuccess result=$result"
                    )
                    reportQualityKeys(Quality.LOGIN, LoginQualityType.webLoadSuccess.name)
                }
                else -> {}
            }
        }

    }
    // udb授权登录回调，用于监听页面打点类型(耗时信息)
    private val authLoginCommonCallback: IAuthLoginCommonCallback = object : IAuthLoginCommonCallback {
        override fun onAuthRes(type: IAuthLoginCommonCallback.AuthType?, event: String?, value: Long) {
            // Integer division truncates, so a value of 2500 is reported as 2 and 999 as 0.
            val theValue = value / 1000
            MLog.logInfo(
                TAG,
                "authLoginCommonCallback onAuthRes: authType=$type type:$event value:$theValue"
            )
            when (type) {
                IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent -> {
                    // Only these two event names are reported. Other elapsed events are logged and
                    // dropped.
                    if ("openH5Page" == event) {
                        reportQualityKeys(
                            Quality.LOGIN,
                            LoginQualityType.pageLoadCost.name,
                            theValue.toString()
                        )
                    } else if ("loadH5Web" == event) {
                        reportQualityKeys(
                            Quality.LOGIN,
                            LoginQualityType.webLoadCost.name,
                            theValue.toString()
                        )
                    }
                }
                else -> {}
            }
        }
    }
    /**
     * The DAO is looked up lazily. If the lookup returns null, it is retried on the next call
     * instead of being cached.
     */
    private fun getDb(): IAuthDbCore? {
        if (mAuthDb == null) {
            mAuthDb = DbAuth.getDao(IAuthDbCore::class.java)
        }
        return mAuthDb
    }
    companion object {
        private const val TAG = "LoginImpl"
    }
    /**
     * 授权登录回调接口
     */
    private fun invokeLoginCallback(
        success: Boolean, isUpdate: Boolean = false, msg: String? = null
    ) {
        //用户信息
        val userInfo = YYAuthSDK.INSTANCE.getUserInfo()
        // Missing SDK user info yields uid 0, empty avatar and nick, and isNewUser false. The type
        // is whichever mLoginType the last login, register or autoLogin call set.
        val result = LoginResultData(
            success, msg ?: "",
            userInfo?.uid ?: 0, userInfo?.isNewUser == true, mLoginType,
            userInfo?.headPhoto ?: "", userInfo?.nickName ?: ""
        )
        // Only the success path of onLoginSuccess passes isUpdate. The already-logged-in shortcut
        // in login and every failure leave the saved account untouched.
        isUpdate.whenTrue {
            updateAccountInfo(result)
        }
        MLog.logInfo(
            TAG,
            "invokeLoginCallback: mLoginCallback=$mLoginCallback, isUpdate:$isUpdate result=$result"
        )
        mLoginCallback?.invoke(result)
        // The callback fires at most once. A later login, register or autoLogin call made before a
        // result arrives replaces the earlier callback, which then never fires.
        mLoginCallback = null
    }
    /**
     * Matches by simple class name only, against the two SDK web activity names.
     */
    private val isLoginPage: Boolean
        get() = (YYActivityManager.INSTANCE.currentActivity?.javaClass?.simpleName == "AuthWebActivity" ||
             YYActivityManager.INSTANCE.currentActivity?.javaClass?.simpleName == "AuthInnerWebActivity")

    /**
     * 登录成功
     */
    private fun onLoginSuccess(
        authType: IAuthCallback.AuthType?, result: String?
    ) {
        val uid = YYAuthSDK.INSTANCE.getUid()
        val userInfo = YYAuthSDK.INSTANCE.getUserInfo()
        val isNewUser = userInfo?.isNewUser == true
        val isAutoLogin = "onCreditLoginSuccess" == authType?.type
        val resultObject = runCatching { JSONObject(result ?: "{}") }.getOrNull()
        // This must come before the two puts, because this.uid reads mCurrentUid. Swapping them
        // would store the previous uid (or 0).
        mCurrentUid.value = uid
        AccountPref.instance().putLong("uid", this.uid)
        AccountPref.instance().putLong("last_uid", this.uid)
        // The caller's callback runs before loginState switches to success and before the RxBus
        // success event is posted.
        invokeLoginCallback(true, true)
        HiidoSDK.instance().reportLogin(uid)
        // 上报
        HiidoSDK.instance().reportEvent(uid,"60139729","n2212", Property().apply {
            // The area code comes from the result JSON when present. An absent or unparseable
            // result reports an empty string.
            putString("more_info", if (resultObject?.has("areaCode") == true) resultObject.getString("areaCode") else "")
        })
        mLoginState.value = LoginState.LoggingInSuccess(uid)
        RxBus.getDefault().post(
            IAuthClient_onLoginSucceed_EventArgs(
                uid,
                isNewUser, isAutoLogin
            )
        )
        MLog.logInfo(
            TAG, "onLoginSuccess  mCurrentUid=" + mCurrentUid.value + " uid:" +
                    uid + " isAutoLogin:" + isAutoLogin + " userInfo:" + userInfo + " authType:" + authType?.type

        )
        GCScope.getMainScope().launch {
            SingleToastUtil.showDefaultToast("登录成功")
        }

        reportQualityKeys(Quality.LOGIN,LoginQualityType.loginSuccess.name, uid.toString())
    }

    /**
     * Debug builds only. After one second it overlays a draggable button on the login page that
     * opens the dev lab route. Each call adds another overlay.
     */
    internal fun showTestBtn() {
        if (BasicConfig.getInstance().isDebuggable){
            YYTaskExecutor.postToMainThreadDelayed({
                val currentActivity = YYActivityManager.INSTANCE.currentActivity
                // The activity is read again after the delay, so nothing is added if the user has
                // already left the login page.
                if (ActUtils.isContextAlive(currentActivity) && isLoginPage) {
                    val inflate = LayoutInflater.from(currentActivity).inflate(R.layout.layout_test_view,null)
                    val btn = inflate.findViewById<View>(R.id.test_btn) as DraggingButton
                    val rootView = currentActivity.window.decorView.rootView
                    val group = rootView as ViewGroup
                    MLog.logInfo(TAG,"showTestBtn:$currentActivity" )
                    group.addView(inflate)
                    btn.safeClickBlock {
                        ARouter.getInstance().build("/dev/lab").navigation()
                    }
                }
            },1000)
        }
    }

    /**
     * 在登录失败，或者登录过程中要注销登录需要调用此方法
     */
    private fun resetLoginState(form: String?) {//清楚当前登录的uid
        MLog.logInfo(TAG, "resetLoginState:  form:$form")
        // Resets only in-memory state. Persisted uids, the SDK session and the account DB are left
        // as they are.
        mLoginState.value = LoginState.NotLoggedIn
        mCurrentUid.value = 0L
    }

    /**
     * 获取最后一次登录的uid
     */
    override val lastLoginUid: Long
        get() = AccountPref.instance().get("last_uid")?.toLongOrNull()?:0
    /**
     * Exposed read-only. Writes go only through this class.
     */
    override val loginState: StateFlow<LoginState>
        get() = mLoginState
    override val authTypeState: StateFlow<IAuthCallback.AuthType?>
        get() = mAuthTypeState
    override val hydraLoginResult: StateFlow<Boolean?>
        get() = mHydraLoginResult
    /**
     * Only whether the token is empty is logged, never its value.
     */
    override val accessToken: String
        get() {
            val token = YYAuthSDK.INSTANCE.getAccessToken()
            MLog.logInfo(TAG, "getAccessToken isEmpty=" + token.isNullOrEmpty())
            return token
        }
    /**
     * Reads 0 both before any login and after a reset.
     */
    override val uid: Long
        get() = mCurrentUid.value ?: 0L
    override val uidFlow: StateFlow<Long?>
        get() = mCurrentUid
    override fun initUdb() {
        // The state is reset before the SDK is configured, so an app restart always begins
        // NotLoggedIn until a login result arrives.
        mLoginState.value = LoginState.NotLoggedIn
        DwItna.setInstall(false)
        // Outside the mainland (Hong Kong, Macau, Taiwan, overseas) the SDK uses its Hong Kong area.
        val isHkArea: Boolean = !MYRegionUtils2.isMainlandNow()
        MLog.logInfo(TAG, "initUdb, isHkArea:$isHkArea")
        YYAuthSDK.INSTANCE.getUdbOption().setHkArea(isHkArea)
        // The test environment identifies itself by signature, and production by app name.
        val udbAppId =
            if (EnvUriSetting.getUriSetting()
                    .isTestEnv
            ) AppId.getSignature() else AppId.getAppName()
        // A saved "udbRegion" preference overrides the SIM country. Only an empty preference falls
        // back to the SIM.
        val udbRegion = CommonPref.getInstance().getString("udbRegion", "")
        val region: String =
            if (udbRegion.isEmpty()) DeviceUtils.getSimCountryCode() else udbRegion
        val udbParams = YYAuthSDK.UdbInitParam(
            udbAppId,
            region,
            "zh"
        )
        MLog.logInfo(
            TAG,
            "initUdb: udbParams=$udbParams isTest:" + EnvUriSetting.getUriSetting().isTestEnv
        )
        // Options and the environment flag are set before init, and the listeners are registered
        // right after it.
        YYAuthSDK.INSTANCE.isTest(EnvUriSetting.getUriSetting().isTestEnv)
        //关闭授权H5页面预缓存加载功能
        YYAuthSDK.INSTANCE.getUdbOption().setEnableDownLoadH5Zip(false)
        val result = YYAuthSDK.INSTANCE.init(BasicConfig.getInstance().appContext, udbParams)
        YYAuthSDK.INSTANCE.addHydraListener(hydraAPLoginCallback)
        YYAuthSDK.INSTANCE.registerAuthCallback(authCallback)
        // 注册接收H5页面事件
        AuthLoginCommonProxy.Instance.setAuthCallback(authLoginCommonCallback)
        YYAuthSDK.INSTANCE.showWebBackButton(true)
        YYAuthSDK.INSTANCE.getUdbOption().setEnableDoubleClickExit(false)
        val cacheUid = AccountPref.instance().get("uid")?.toLong()
        MLog.logInfo(TAG,"initUdb cacheUid  = $cacheUid")
        // Mirrors every uid change into LoginUtil's flow for as long as the main scope lives.
        // Calling initUdb again would start a second collector.
        GCScope.getMainScope().launch {
            uidFlow.collect {
                MLog.logInfo(TAG,"uid changed to $it")
                LoginUtil.getLoginUidFlow().value = it
            }
        }
        GCScope.getMainScope().launch {
            loginState.collect {
                MLog.logInfo(TAG,"loginState: value = $it")
            }
        }
        // Set true whatever init returned, so pending login and register requests proceed even
        // when result is false.
        udbInitResult.value = true
        MLog.logInfo(TAG,"initUdb result = $result")
    }
    /**
     * 是否可以口令登录
     * 如果曾经有正常的登录，即是可以自动登录的
     */
    override fun isAutoLoginAble(): Boolean {
        val longUid = AccountPref.instance().get("uid")?.toLongOrNull()
        MLog.logInfo(
            TAG, "isAutoLoginAble uid=" +
                    longUid + " isKickoff=" + isKickoff.get()
        )
        // Returns true only for a stored nonzero uid with no pending kick-off. For example, null
        // gives false, 0 gives false, and 42 gives true unless isKickoff is set.
        return (longUid == null || longUid != 0L) && longUid != null && !isKickoff.get()
    }
    /**
     * Bridges the callback form into a suspend call. If the callback is replaced before a result
     * arrives, this coroutine stays suspended until it is cancelled.
     */
    override suspend fun autoLogin(): LoginResultData {
        mLoginState.value = LoginState.LoggingIn
        return suspendCancellableCoroutine {
            val holder = ContinuationHolder(it)
            autoLogin { logonResultData ->
                holder.getContinuation()?.resume(logonResultData)
            }
        }
    }
    /**
     * Requires a positive uid, so both null and 0 count as logged out.
     */
    override fun isLogin() = (mCurrentUid.value ?: 0L) > 0
    override fun isUdbInitOK(): Boolean {
        MLog.logInfo(TAG, "isinitOK " + YYAuthSDK.INSTANCE.initOK())
        return YYAuthSDK.INSTANCE.initOK()
    }
    /**
     * Clearing isKickoff here re-enables auto login for later sessions once the user starts a
     * manual login.
     */
    override fun login(logonCallback: ((LoginResultData) -> Unit)?) {
        MLog.logInfo(TAG, "goto login")
        isKickoff.set(false)
        mStartLoginTime = System.currentTimeMillis()


        mLoginCallback = logonCallback
        // When already logged in, the callback gets an immediate success built from the SDK user
        // info, and mLoginType and loginState are left unchanged.
        if (isLogin()) {
            //如果登录成功后再次登录，直接回调登录成功
            MLog.logError(TAG, "login has logined. uid=" + uid + ". return")
            invokeLoginCallback(true)
            if (EnvUriSetting.getUriSetting()
                    .isTestEnv && BasicConfig.getInstance().isDebuggable
            ) {
                GCScope.getMainScope().launch {
                    SingleToastUtil.showDefaultToast("已经登录了，" + uid)
                }
            }
        } else {
            // Set before the page opens, so the later LoginResultData reports Phone even if the
            // SDK completes the login by another method.
            mLoginType = LoginType.Phone
            mLoginState.value = LoginState.LoggingIn
            GCScope.getMainScope().launch {
                MLog.logInfo(TAG,"start login:${udbInitResult.value}")
                // The login page opens only once udb init has been flagged. If it has not, this
                // waits for the flag to turn true and then returns.
                if (udbInitResult.value) {
                    YYAuthSDK.INSTANCE.startCustomUrlWebActivity(BasicConfig.getInstance().getAppContext(), 0)
                    showTestBtn()
                } else {
                    udbInitResult.first { it }
                    MLog.logInfo(TAG,"udbInitResult: true")
                    YYAuthSDK.INSTANCE.startCustomUrlWebActivity(BasicConfig.getInstance().getAppContext(), 0)
                    showTestBtn()
                }
            }
        }
    }
    /**
     * 登录失败
     */
    override fun loginFail(
        authType: IAuthCallback.AuthType?,
        result: String?
    ) {
        // The type string decides whether this was an auto (credit) login. It feeds the "1" or "0"
        // flag in the report.
        val isAutoLogin: Boolean = "onCreditLoginFail" == authType?.type
        // The reset comes first, so the callback and the RxBus listeners already see NotLoggedIn
        // and uid 0.
        resetLoginState("loginFail")
        var msg = ""
        var code = ""
        var phone = ""
        var verifyCode = ""
        // A null or malformed result leaves all four fields empty. Reporting and the failure event
        // still happen with them.
        try {
            val jsonObject = JSONObject(result)
            code = jsonObject.optString("rescode", "")
            msg = jsonObject.optString("msg", "")
            phone = jsonObject.optString("phone", "")
            verifyCode = jsonObject.optString("verifyCode", "")
        } catch (e: java.lang.Exception) {
            MLog.logErrorWithThrowable(
                TAG,
                "parse loginFail result:",
                e
            )
        }
        val coreError = CoreError(
            CoreError.Domain.Auth, code, msg, null
        )

        // Passes no isUpdate, so a failed login never touches the saved account.
        invokeLoginCallback(false, msg = msg)
        val auto: String = if (isAutoLogin) {
            "1"
        } else {
            "0"
        }
        // Includes the last successful uid from prefs, which survives logout, so a failed auto
        // login can still be tied to an account.
        reportQualityKeys(
            Quality.LOGIN,
            LoginQualityType.loginFail.name,
            code, msg, phone, verifyCode,
            lastLoginUid.toString(), auto
        )
        RxBus.getDefault().post(IAuthClient_onLoginFail_EventArgs(coreError))
        MLog.logInfo(
            TAG, "loginFail type:" + authType?.type + " name:" +
                    authType?.name + " isAutoLogin:" + isAutoLogin + " code:" + code + " message:" + msg
        )
    }
    // 扫码退出登陆
     private fun processQRLogout(){
         // A stored QR code is invalidated against the logged uid and then cleared, so it is sent
         // to the SDK only once.
         val mQrCode: String? = CommonPref.getInstance().get("QrCode")
         MLog.logInfo(TAG,"processQRLogout mQrCode: $mQrCode uid: ${LoginUtil.getLoggedUid()}")
         if (mQrCode != null && mQrCode.isNotEmpty()){
             YYAuthSDK.INSTANCE.qrLoginInvalidCredit(
                 mQrCode,
                 LoginUtil.getLoggedUid().toString(),""
             )
             CommonPref.getInstance().put("QrCode","")
         }
     }
    override fun logout(form: String?) {
        MLog.logInfo(TAG, "logout: mCurrentUid=" + mCurrentUid.value + " form:" + form)
        isKickoff.set(false)
        // Only these four sources end the SDK session. Any other form value resets local state
        // only, and the SDK session stays open.
        when (form) {
            "setting_logout" -> {
                processQRLogout()
                // Runs before resetLoginState, because uid becomes 0 after the reset and the SDK
                // would then get 0.
                YYAuthSDK.INSTANCE.logout(uid)
            }
            "onKickoff" -> {
                processQRLogout()
                YYAuthSDK.INSTANCE.logout(uid)
            }
            "JsLogout" -> {
                processQRLogout()
                YYAuthSDK.INSTANCE.logout(uid)
            }
            "auto_login_failed_logout" -> {
                processQRLogout()
                YYAuthSDK.INSTANCE.logout(uid)
            }
        }
        resetLoginState(form)
        DartsApi.getDartsNullable(IUserCore::class.java)?.release()
        // Only "uid" is removed. "last_uid" remains, so isAutoLoginAble turns false while
        // autoLogin can still attempt a credit login.
        AccountPref.instance().remove("uid")
        RxBus.getDefault().post(IAuthClient_onLogout_EventArgs())
    }
    /**
     * 注册
     */
    override fun register(logonCallback: ((LoginResultData) -> Unit)?) {
        // When already logged in this returns without calling the callback, so the caller receives
        // no result.
        MLog.logInfo(TAG, "register: ")
        if (isLogin()) {
            MLog.logError(TAG, "register: has logined. uid=" + uid + ". return")
            return
        }
        mLoginType = LoginType.Phone
        isKickoff.set(false)
        mLoginState.value = LoginState.LoggingIn
        mLoginCallback = logonCallback

        // The register page opens on the main scope once udb init has been flagged.
        GCScope.getMainScope().launch {
            // first checks the current value, so an already-initialised SDK opens the
            // register page at once.
            udbInitResult.first { it }
            YYAuthSDK.INSTANCE.startRegisterWebActivity(BasicConfig.getInstance().getAppContext())
        }
    }
    /**
     * 自动登录，口令登录
     */
    override fun autoLogin(logonCallback: ((LoginResultData) -> Unit)?) {
        // The callback is stored before the SDK call, because the result comes back later through
        // authCallback.
        mLoginCallback = logonCallback
        isKickoff.set(false)
        mLoginState.value = LoginState.LoggingIn
        mLoginType = LoginType.Credit
        // Reads "last_uid", not "uid", so this still tries a credit login after a logout.
        // isAutoLoginAble is computed here only for the log line.
        val cacheUid = AccountPref.instance().get("last_uid")?.toLongOrNull()
        val autoLoginAble = isAutoLoginAble()
        MLog.logInfo(
            TAG,
            "autoLogin uid=" + cacheUid + ", isAutoLoginAble=" + autoLoginAble
        )
        if (cacheUid != null) {
            // The result arrives asynchronously as onLoginSuccess or onLoginFail through
            // authCallback.
            YYAuthSDK.INSTANCE.creditLogin(cacheUid)
        } else {
            // No SDK call is made, so no onAuthRes follows. mLoginState is set back to
            // NotLoggedIn here.
            mLoginState.value = LoginState.NotLoggedIn
            // Failure goes straight to the stored callback. No RxBus failure event or quality
            // report is sent on this path.
            invokeLoginCallback(false, msg = "自动登录失败")
        }
    }
    override val otp: String
        get() {
            // The SDK returns raw bytes, which are decoded as UTF-8. Null gives an empty string.
            // Only the length is logged.
            val otp = YYAuthSDK.INSTANCE.getOTP()
            return if (null == otp) {
                MLog.logInfo(TAG, "[getOtp] null")
                ""
            } else {
                val ret = String(otp, StandardCharsets.UTF_8)
                MLog.logInfo(TAG, "[getOtp] length=" + ret.length)
                ret
            }
        }
    override fun forgetPassword(activity: Activity) {
        MLog.logInfo(TAG, "forgetPassword:")
        YYAuthSDK.INSTANCE.startForgetPasswordWebActivity(activity)
    }
    /**
     * The constant names are used as the report keys via .name, so renaming one changes the
     * reported key.
     */
    enum class LoginQualityType {
        pageLoadCost, webLoadCost, webLoadSuccess, webLoadFail, loginSuccess, loginFail
    }
    /**
     * 更新账号信息
     */
    private fun updateAccountInfo(result: LoginResultData) {
        MLog.logInfo(TAG, "updateAccountInfo $result")
        val now: Long = System.currentTimeMillis()
        val accountInfo = AccountInfo()
        accountInfo.uid = result.uid
        accountInfo.avatar = result.avatar
        accountInfo.loginType = result.type
        accountInfo.loginTime = now
        accountInfo.nickName = result.nick
        accountInfo.isNewUser = result.isNewUser
        currentAccountInfo = accountInfo
        getDb()?.saveAccount(currentAccountInfo!!)
    }
}
