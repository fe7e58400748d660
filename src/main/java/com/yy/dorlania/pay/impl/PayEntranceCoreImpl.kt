/*
 * Connects the app's pay entrance interface to the revenue SDK and its pay UI kit. One PayConfig
 * identifies one UI kit, which is looked up by app id and channel and built lazily by
 * getOrCreatePayKit from login, device and domain settings. Both onPayError and startRecharge go
 * through that kit. startRecharge checks that the device supports the pay type, parses the product
 * JSON and hands a request to the middle pay service. Results come back through the caller's
 * callback and through one charge listener per service instance. Login, logout and kick-off events
 * arrive through the event binder, and a change of uid or a logout destroys the kit so the next
 * call rebuilds it.
 */
package com.yy.dorlania.pay.impl

import android.app.Activity
import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.duowan.basesdk.payapi.IPayEntranceCore
import com.google.gson.Gson
import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.event.EventBinder
import com.yy.android.sniper.api.event.EventCompat
import com.yy.dorlania.pay.R
import com.yy.dorlania.pay.event.RechargeEvent
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.ProtocolType
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.baseapi.log.CloudLogUtil
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.plugin.main.events.IAuthClient_onKickOff_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.domain.DomainFactory
import com.yy.mobile.util.log.MLog
import tv.athena.revenue.RevenueManager
import tv.athena.revenue.api.MiddleRevenueConfig
import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams
import tv.athena.revenue.payui.YYPayUIKit
import tv.athena.revenue.payui.controller.IYYPayListener
import tv.athena.revenue.payui.model.ImageLoaderSupplier
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.model.ThemeColorConfig
import tv.athena.revenue.payui.utils.GsonUtil

@DartsRegister(dependent = IPayEntranceCore::class)
class PayEntranceCoreImpl : IPayEntranceCore, EventCompat {

    companion object {
        private const val TAG = "PayEntranceCoreImpl"
    }

    /**
     * Created lazily in onEventBind and reused afterwards, so binding again does not create a
     * second proxy.
     */
    private var eventBinder: EventBinder<PayEntranceCoreImpl>? = null
    private val payConfig: PayConfig
    /**
     * Holds the uid seen at construction or at the last login event, or 0 if nobody was logged in
     * at construction. onLoginSucceed compares against it, and startRecharge sends it as the payer
     * uid.
     */
    private var lastLoginUid: Long
    /**
     * Holds the callback of the most recent startRecharge. The single charge listener reads this
     * field, so a later recharge changes which caller hears charge messages.
     */
    private var rechargeCallback: IPayEntranceCore.IRechargeCallback? = null
    /**
     * Holds the middle pay service that already has the listener. It is only compared by
     * reference, so Any is enough.
     */
    private var chargeListenerService: Any? = null

    init {
        MLog.logInfo(TAG, "init")
        // Subscribes to auth events during construction, so login changes are tracked for the
        // whole life of this object.
        onEventBind()
        // Uses the first revenue SDK domain as the cloud log upload URL; an empty domain list
        // would throw here.
        CloudLogUtil.setUploadUrl(DomainFactory.getDomainConfig(DomainFactory.ServerIdentifier.Revenue_SDK).first[0])
        YYPayUIKit.addLogDelegate(PayLogger)
        payConfig = PayConfig(77, 10002, "1")
        lastLoginUid = if (LoginUtil.isLoggedIn()) LoginUtil.getLoggedUid() else 0
    }

    /**
     * The uid is fixed when the kit is built, but the token callback rereads the OTP on demand.
     * That is why a uid change must destroy the kit rather than reuse it.
     */
    private fun createPayUiKit(activity: Activity, payConfig: PayConfig): YYPayUIKit? {
        MLog.logInfo(TAG, "createPayUiKit begin with payConfig:$payConfig")
        val hostName = AppId.getHostName()
        val deviceId = MiscUtils.getHdid()
        // Uses the first PAY_CORE domain as the base HTTP URL for the pay SDK.
        val payCoreApi = DomainFactory.getDomainConfig(DomainFactory.ServerIdentifier.PAY_CORE).first[0]
        val revenueConfig = MiddleRevenueConfig.MiddleRevenueConfigBuilder()
            .setAppContext(BasicConfig.getInstance().appContext ?: activity.applicationContext)
            .setAppId(payConfig.appId)
            .setUseChannel(payConfig.useChannel)
            .setCurrencyType(payConfig.currencyType)
            .setPackageName(BasicConfig.getInstance().appContext.packageName ?: "com.yy.beactycall")
            .setVersion(VersionUtil.getVersionName(activity) ?: "unknown")
            .setTestEnv(EnvUriSetting.getUriSetting().isTestEnv())
            .setAuthType(1)
            .setProtoType(ProtocolType.HTTP)
            .setAppName(hostName)
            .setDeviceId(deviceId)
            .setUid(LoginUtil.getLoggedUid())
            .setToken(LoginUtil.getOtp())
            .setTokenCallback { LoginUtil.getOtp() }
            .setHostId(payConfig.hostId ?: "1")
            .setHiidoProxyApi(PayHiidoProxyApiImpl())
            .setHttpUrl(payCoreApi)
            .build()

        val uiKitConfig = PayUIKitConfig.PayUIKitConfigBuilder()
            .setRevenueConfig(revenueConfig)
            .setImageLoaderSupplier(object : ImageLoaderSupplier() {
                // Loads remote product images with Glide and shows the given placeholder resource
                // until the image arrives.
                override fun onLoad(context: Context, target: ImageView, param: ImageParam) {
                    val request = Glide.with(context).load(param.imageUrl).placeholder(param.placeHolderResId)
                    request.into(target)
                }
            })
            .setThemeColorConfig(ThemeColorConfig.MiddleUiConfigBuilder().setTheme(R.style.defaultStyleId).build())
            .builder()

        // Registers the kit under the same appId and useChannel key that getUIKit later looks up.
        return YYPayUIKit.createNewKitWithConfigure(payConfig.appId, payConfig.useChannel, uiKitConfig)
    }

    /**
     * Does nothing when no kit is registered for this config.
     */
    private fun destroyPayKits() {
        val uiKit = YYPayUIKit.getUIKit(payConfig.appId, payConfig.useChannel)
        uiKit?.let {
            MLog.logInfo(TAG, "destroyPayKits: $it")
            it.destroy()
        }
    }

    /**
     * Synchronized so that two callers cannot both miss the lookup and build two kits. The
     * existing kit is looked up before the activity is checked, so a null or dead activity still
     * gets a kit that already exists. Only creating a new kit needs a live activity.
     */
    @Synchronized
    private fun getOrCreatePayKit(activity: Activity?, payConfig: PayConfig?): YYPayUIKit? {
        if (payConfig == null) {
            MLog.logDebugMessage(TAG, "getOrCreatePayKit null payConfig")
            return null
        }
        val uiKit = YYPayUIKit.getUIKit(payConfig.appId, payConfig.useChannel)
        if (uiKit != null) {
            return uiKit
        }
        if (activity == null || !ActUtils.isContextAlive(activity)) {
            MLog.logDebugMessage(TAG, "getOrCreatePayKit null activity")
            return null
        }
        MLog.logInfo(TAG, "getOrCreatePayKit create by cfg:$payConfig")
        return createPayUiKit(activity, payConfig)?.also {
            // The listener is attached only when a kit is created, so each kit gets exactly one
            // listener that posts RechargeEvents.
            it.addYYPayListener(object : IYYPayListener {
                override fun onSuccess(eventData: CurrencyChargeMessage?) {
                    MLog.logInfo(TAG, "getOrCreatePayKit onPaySuccess $eventData")
                    // A success with no charge message posts no event.
                    if (eventData == null) {
                        return
                    }
                    MLog.logInfo(TAG, "getOrCreatePayKit onSuccess post RechargeEvent")
                    val event = RechargeEvent(true, "").setPayConfig(payConfig)
                    RxBus.getDefault().post(event)
                }

                // Every failure posts a failed RechargeEvent that carries the error message.
                override fun onFail(errorCode: Int, errorMsg: String?, payCallBackBean: PayCallBackBean?) {
                    MLog.logInfo(TAG, "toWallet onPayFail $errorCode $errorMsg")
                    MLog.logInfo(TAG, "getOrCreatePayKit onFail post RechargeEvent")
                    val event = RechargeEvent(false, errorMsg).setPayConfig(payConfig)
                    RxBus.getDefault().post(event)
                }
            })
        }
    }

    /**
     * Forwards a WeChat pay result into the kit. The kit may be created from the current
     * foreground activity, and the result is dropped if no kit can be obtained.
     */
    override fun onPayError(code: Int, msg: String?) {
        val curAct = YYActivityManager.INSTANCE.currentActivity
        val payUiKit = getOrCreatePayKit(curAct, payConfig)
        if (payUiKit == null) {
            MLog.logDebugMessage(TAG, "onWxRechargeResult null payUiKit")
            return
        }
        MLog.logInfo(TAG, "onWxRechargeResult code:$code, msg:$msg, curAct:$curAct, payConfig:$payConfig")
        payUiKit.onWxPayResult(code, msg)
    }

    /**
     * The kit must exist before paying, even though the kit itself is not used here; without it
     * the call returns without calling the callback.
     */
    override fun startRecharge(activity: Activity, payTypeInt: Int, currencyType: Int, configInfo: String, callback: IPayEntranceCore.IRechargeCallback?) {
        getOrCreatePayKit(activity, payConfig) ?: run {
            MLog.logDebugMessage(TAG, "openHalfRechargeWindow null payUiKit")
            return
        }
        // For example, 1 gives Alipay, and any other value, such as 0 or 2, gives WeChat Pay.
        val payType = if (payTypeInt == 1) PayType.ALI_PAY else PayType.WECHAT_PAY
        val isSupport = RevenueManager.instance().getRevenue(payConfig.appId, payConfig.useChannel).appPayService.isSupported(activity, payType)
        if (!isSupport) {
            callback?.onError(-2, "当前设备不支持该支付方式")
            return
        }
        // A null product, for example when configInfo does not parse, ends in the error callback
        // at the bottom of this method.
        val product = GsonUtil.fromJsonSafe(configInfo, ProductInfo::class.java)
        MLog.logInfo(TAG, "configInfo: $product")
        // The product's expand field carries extra JSON parameters that are passed on with the payment request
        val extendsParamsMap: Map<String, String> = try {
            // A null expand becomes an empty string. A parse failure is logged and replaced with
            // an empty map, so the payment still goes ahead without extra parameters.
            Gson().fromJson(product?.expand ?: "", LinkedHashMap<String, String>().javaClass)
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "parse expand error", e)
            LinkedHashMap()
        }

        product?.let {
            val params = MiddlePayWithProductInfoParams().also {
                it.setActivity(activity)
                it.setPayType(payType)
                // Uses the uid recorded at the last login event rather than reading it again from
                // LoginUtil.
                it.setUid(lastLoginUid)
                it.setToken(LoginUtil.getOtp())
                it.setProductInfo(product)
                it.setExpandParams(extendsParamsMap)
                it.setUseChannel(payConfig.useChannel)
                it.setCurrencyType(currencyType)
                // Lets the SDK fetch a fresh OTP when the token passed above has gone stale.
                it.setTokenCallback(object : IToken {
                    override fun onUpdateToken(): String {
                        return LoginUtil.getOtp()
                    }
                })
                it.setCallback(object : IPayCallback<String?> {
                    override fun onSuccess(result: String?, payBean: PayCallBackBean?) {
                        MLog.logInfo(TAG, "onSuccess result: $result")
                        callback?.onSuccess()
                    }

                    override fun onFail(code: Int, failReason: String?, payBean: PayCallBackBean?) {
                        val erroSource = payBean?.payErrorSource
                        MLog.logInfo(TAG, "pay fail. code: $code failReason: $failReason, erroSource: ${erroSource?.name}, payBean: $payBean")
                        // Failures go to PayErrorNotifier first and are then passed to the
                        // caller's callback.
                        PayErrorNotifier.notifyPayError(code, failReason, erroSource, payBean)
                        callback?.onError(code, failReason)
                    }

                    override fun onPayStart() {
                        MLog.logInfo(TAG, "onPayStart onPayStart")
                    }

                    override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                        MLog.logInfo(TAG, "onPayStatus status: ${status?.message}")
                    }
                })
            }

            val iMiddlePayService = RevenueManager.instance().getMiddleRevenue(payConfig.appId, payConfig.useChannel).middlePayService
            // Set before the listener check so that the shared listener reports this call's charge
            // messages to this caller.
            rechargeCallback = callback
            // Compares by reference, so repeated recharges on the same service instance do not
            // stack listeners. A different instance gets its own listener.
            if (chargeListenerService !== iMiddlePayService) {
                chargeListenerService = iMiddlePayService
                iMiddlePayService.addPayListener(object : IAppPayServiceListener {
                    /**
                     * 监听支付结果
                     */
                    override fun onCurrencyChargeMessage(message: CurrencyChargeMessage) {
                        MLog.logInfo(TAG, "onCurrencyChargeMessage: $message")
                        // For example, status 1 calls onCancel, and any other status, such as 2,
                        // calls onError(2, message.message).
                        when (val code = message.status) {
                            1 -> {
                                rechargeCallback?.onCancel()
                            }
                            else -> {
                                rechargeCallback?.onError(code, message.message)
                            }
                        }
                    }
                })
            }

            iMiddlePayService.payWithProductInfo(params)
        } ?: run {
            // Reached only when the product is null; no payment is started.
            callback?.onError(-2, "档位信息为空")
        }

    }

    /**
     * Only logs the event; the kit and lastLoginUid are kept.
     */
    @BusEvent
    fun onKickOff(busEventArgs: IAuthClient_onKickOff_EventArgs) {
        MLog.logInfo(TAG, "onKickOff")
    }

    @BusEvent
    fun onLoginSucceed(loginSuccessEvent: IAuthClient_onLoginSucceed_EventArgs) {
        MLog.logInfo(TAG, "onLoginSuccess: uid:${loginSuccessEvent.uid}, lastLoginUid:$lastLoginUid")
        // For example, if lastLoginUid is 0 and uid 123 logs in, the kits are destroyed. If 123
        // then logs in again, the kit is kept.
        if (lastLoginUid != loginSuccessEvent.uid) {
            destroyPayKits()
        }
        lastLoginUid = loginSuccessEvent.uid
    }

    @BusEvent
    fun onLogout(busEventArgs: IAuthClient_onLogout_EventArgs) {
        MLog.logInfo(TAG, "onLogout")
        // Destroys the kit whatever uid was logged in. lastLoginUid is not reset, so if the same
        // uid logs back in, onLoginSucceed destroys nothing.
        destroyPayKits()
    }

    override fun onEventBind() {
        if (eventBinder == null) {
            eventBinder = PayEntranceCoreImplEventBinder()
        }
        eventBinder?.bindEvent(this)
    }

    /**
     * Leaves eventBinder set, so a later onEventBind reuses the same proxy.
     */
    override fun onEventUnBind() {
        eventBinder?.unBindEvent()
    }
}
