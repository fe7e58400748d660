/*
 * Sets up the push SDK and keeps its user binding in step with login state. When the object is
 * first accessed, its init block subscribes to login-success and logout events on RxBus. On login
 * it binds the new uid with the login OTP, and on logout it unbinds the last login uid. initPush
 * routes SDK logs into MLog and runs preInit only on its first call. It then sets the notification
 * template, picks release or debug keys from a stored preference, applies the options and keys,
 * and calls init with a callback that only logs. Both subscriptions live in one
 * CompositeDisposable, which onEventBind replaces.
 */
package com.dorlania.push

import android.content.Context
import android.graphics.Color
import com.yy.android.sniper.api.event.EventCompat
import com.yy.dorlania.R
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.pushsvc.PushMgr
import com.yy.pushsvc.YYPushKitErrorCodes
import com.yy.pushsvc.YYPushToken
import com.yy.pushsvc.base.OptionConfig
import com.yy.pushsvc.log.ILogHandler
import com.yy.pushsvc.template.TemplateConfig
import com.yy.pushsvc.template.TemplateManager
import com.yy.pushsvc.util.PushLog
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicBoolean

object PushInit : EventCompat {

    private val TAG = "PushInit"
    /**
     * compareAndSet on this flag makes preInit run at most once per process, even when initPush is
     * called again or from several threads at once.
     */
    private val preInitDone = AtomicBoolean(false)

    /**
     * Holds both RxBus subscriptions; it is null until onEventBind first runs from the init block.
     */
    private var disposables: CompositeDisposable? = null

    init {
        //注册事件
        onEventBind()
    }

    /**
     * initPush reads this preference; when it is absent the default is true, so release keys are
     * used.
     */
    const val releasePrefKey = "PUSH_APP_KEY_SETTINGS_IS_RELEASE_PREF_KEY"

    /**
     * initPush calls this after setOptionConfig and before init, so the SDK has its keys before
     * init starts.
     */
    private fun applyPushKey(push: PushMgr, key: PushKey) {
        push.setAppKey(key.appId)
        push.setPushRegUniTicket(key.pushRegUniTicket)
        push.setPushAuthUniTicket(key.pushAuthUniTicket)
    }

    fun unbindUid(uid: String) {
        PushMgr.getInstace().appUnbind(uid)
    }

    fun bindUid(uid: String, uidTicket: String) {
        // onLoginSucceed passes the login OTP as the ticket.
        PushMgr.getInstace().appBind(uid, 1, uidTicket)
    }

    // 登录成功回调
    fun onLoginSucceed(event: IAuthClient_onLoginSucceed_EventArgs) {
        MLog.logPrintFormat(TAG, "onLoginSuccess bindUid: %s", event.uid)
        bindUid(event.uid.toString(), LoginUtil.getOtp())
    }

    // 登录退出回调
    fun onLogout(event: IAuthClient_onLogout_EventArgs) {
        // The event itself is not read; the unbind uses the stored last-login uid.
        val lastUid = LoginUtil.getLastLoginUid()
        MLog.logPrintFormat(TAG, "onLogout unbindUid lastUid: %s", lastUid)
        unbindUid(lastUid.toString())
    }

    fun initPush(context: Context) {
        PushLog.inst().init(context.applicationContext, object : ILogHandler {
            override fun i(msg: String?) {
                MLog.logPrintFormat("PushLog", "%s", msg)
            }
        })

        //预先初始化YYPush SDK，只执行一次
        if (preInitDone.compareAndSet(false, true)) {
            MLog.logInfo(TAG, "preInit")
            PushMgr.getInstace().preInit(BasicConfig.getInstance().getAppContext())
        }

        TemplateManager.getInstance().setConfig(
            TemplateConfig(
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
                Color.WHITE
            )
        )
        // Example: with no stored value this is true, so PushKey.RELEASE is chosen and its env 0
        // goes to setOptTestModle; a stored false picks DEBUG with env 2.
        val isRelease: Boolean =
            CommonPref.getInstance().getBoolean(releasePrefKey, true)
        val key = if (isRelease) PushKey.RELEASE else PushKey.DEBUG
        PushMgr.getInstace().setOptionConfig(
            OptionConfig.Builder().setOptTestModle(key.env).setOptInnerOnShow(true)
                .setClickFromSvc(true).build()
        )
        //设置app的推送key
        applyPushKey(PushMgr.getInstace(), key)

        MLog.logPrintFormat(TAG, "init appKey release: %s", isRelease)

        //对yypush进行初始化，init接口需要进行监听
        PushMgr.getInstace()
            .init(context.applicationContext, object : YYPushToken.IYYPushTokenCallback {
                override fun onSuccess(deviceToken: String?) {
                    MLog.logPrintFormat(TAG, "init onSuccess token: %s", deviceToken)
                }

                override fun onFailed(errCode: YYPushKitErrorCodes?) {
                    MLog.logTraceFormat(TAG, "init onFailed errCode: %s", errCode)
                }
            }, "")

    }

    override fun onEventBind() {
        // Disposing the old set first means a repeat call leaves no duplicate subscriptions that
        // would bind or unbind twice for one event.
        disposables?.dispose()
        disposables = CompositeDisposable()
        val disLogin =
            RxBus.getDefault().toObservable(IAuthClient_onLoginSucceed_EventArgs::class.java)
                .subscribe({ onLoginSucceed(it) }, RxUtils.errorConsumer(TAG))
        disposables?.add(disLogin)
        val disLogout = RxBus.getDefault().toObservable(IAuthClient_onLogout_EventArgs::class.java)
            .subscribe({ onLogout(it) }, RxUtils.errorConsumer(TAG))
        disposables?.add(disLogout)
    }

    override fun onEventUnBind() {
        // The disposed set stays in the field; a later onEventBind replaces it with a fresh one.
        disposables?.dispose()
    }

}
