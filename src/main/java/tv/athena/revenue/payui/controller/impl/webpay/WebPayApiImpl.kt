/*
 * Bridges web-page requests to the pay UI kit. startPay parses the JSON parameters on a worker
 * thread, then on the main thread either starts a wallet pay through the pay controller's H5 flow
 * or pays through a named channel via the middle service. startWebPageOnMain and
 * startWebDialogOnMain open a web page or dialog on the main thread. One
 * WebPayCallbackCombineHandler, registered for charge broadcasts at construction, stores each
 * caller's callback under a request-context key, and the cancel and start-failure proxies report
 * back to it under that same key. After release, any new pay request is answered with error -2.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import android.app.Activity
import android.util.Log

import com.google.gson.reflect.TypeToken
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.utils.RunInMain
import com.yy.mobile.framework.revenuesdk.baseapi.utils.RunInWork
import com.yy.mobile.framework.revenuesdk.baseapi.utils.TraceIdUtil
import com.yy.mobile.framework.revenuesdk.payapi.ChargeScene
import com.yy.mobile.framework.revenuesdk.payapi.IWebMessageReceiver
import com.yy.mobile.framework.revenuesdk.payapi.IWebPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayServerChargeScene
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payservice.impl.H5PayConstant

import java.lang.reflect.Type

import tv.athena.revenue.RevenueManager
import tv.athena.revenue.api.pay.params.AppCustomExpand
import tv.athena.revenue.api.pay.params.PayFlowType
import tv.athena.revenue.payui.IWebPayApi
import tv.athena.revenue.payui.YYPayUIKit
import tv.athena.revenue.payui.controller.IYYPayController
import tv.athena.revenue.payui.model.H5OpenPayParams
import tv.athena.revenue.payui.model.PayAmount
import tv.athena.revenue.payui.model.PayParams
import tv.athena.revenue.payui.model.PaySettingConfig
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.model.WebDialogOptions
import tv.athena.revenue.payui.model.WebDialogParams
import tv.athena.revenue.payui.model.WebPageOptions
import tv.athena.revenue.payui.model.WebPageParams
import tv.athena.revenue.payui.model.WebPayParams
import tv.athena.revenue.payui.utils.GsonUtil
import tv.athena.revenue.payui.utils.PayCurrencyTypeUtils
import tv.athena.revenue.payui.utils.PayWayInfoUtils
import tv.athena.revenue.payui.view.AbsViewEventHandler
import tv.athena.revenue.payui.view.IYYPayAmountView
import tv.athena.revenue.payui.view.IYYPayWayView
import tv.athena.revenue.payui.webview.WebTransmitProcessorCache

/**
 * IWebPayApi实现
 */
internal class WebPayApiImpl(private val payUiKit: YYPayUIKit, private val config: PayUIKitConfig) : IWebPayApi {

    companion object {
        const val TAG = "WebPayApiImpl"
    }

    /**
     * Set only by release and read only by handlePayAction, so it blocks pay requests but not the
     * page or dialog openers; nothing resets it to false.
     */
    private var destroyed = false // 实例是否已销毁
    /**
     * Shared by every flow here: callbacks are stored with waitFinalPayCallback under a reqCtx
     * key, and the cancel and fail proxies are built with the same handler and key so results find
     * their caller.
     */
    private val callbackHandler = WebPayCallbackCombineHandler(config) // 支付回调合并处理


    init {
        RLog.info(TAG, "init")
        // Paired with unRegisterChargeMessageBroadcast in release; the registration lives as long
        // as the instance.
        callbackHandler.registerChargeMessageBroadcast()
    }



    private val payController: IYYPayController
        get() {
            // Not cached: each access calls getOrCreatePayController, so every flow uses whatever
            // controller the kit returns at that moment.
            return payUiKit.getOrCreatePayController()
        }



    /**
     * 处理支付消息
     */
    private fun handlePayAction(
        activity: Activity,
        params: WebPayParamJsonBean,
        bzViewEventListener: AbsViewEventHandler?,
        callback: IWebPayCallback?
    ) {
        RLog.info(TAG, "handlerPayAction: actionId=${params.actionId}, $params")
        // 实例已销毁，忽略
        if (destroyed) {
            notifyError(params.webContext, -2, "实例已销毁", callback)
            return
        }

        // Channel pay is chosen only when both fields are non-empty; for example payChannel set
        // but payMethod empty goes to the wallet flow.
        if (params.payMethod.isNullOrEmpty() || params.payChannel.isNullOrEmpty()) {
            // 钱包支付
            startWalletPay(activity, params, bzViewEventListener, callback)
        } else {
            // 指定渠道支付
            startPayWithChannel(activity, params, callback)
        }
    }

    private fun notifyError(
        seq: String?, errorCode: Int, errorMsg: String?,
        callback: IWebPayCallback?
    ) {
        // Failures are reported with resultCode 0 (the result's status), and the cause is carried in
        // errorCode and errorMsg (its code and msg).
        WebPayCallbackHelper.notifyResult(
            TAG, callback, WebPayResultJsonBean(
                seq, resultCode = 0,
                errorCode = errorCode, errorMsg = errorMsg
            )
        )
    }


    /**
     * 构建chargeScene
     */
    private fun buildChargeScene(params: WebPayParamJsonBean): ChargeScene? {
        // Only null is tested, so an empty chargeScene still wins over scene; returns null when
        // both are null, and the second ChargeScene argument is always empty.
        return if (params.chargeScene != null) {
            ChargeScene(params.chargeScene, "")
        } else {
            params.scene?.run {
                ChargeScene(this, "")
            }
        }
    }

    /**
     * 优先chargeScene，其次scene
     */
    private fun resolveScene(params: WebPayParamJsonBean): String? {
        // Same precedence as buildChargeScene, but returns the raw string passed to requestPay as
        // the scene.
        return if (params.chargeScene != null) {
            params.chargeScene
        } else {
            params.scene
        }
    }


    /**
     *
     * clientInfo是扩展字段参数
     *
     */
    private fun parseClientExpand(param: WebPayParamJsonBean): Map<String, String> {
        return if (param.clientInfo != null) {
            parseExtendJson(param.clientInfo)
        } else {
            emptyMap()
        }
    }

    /**
     *
     * expand是扩展字段参数
     * extend和expand二选一，extend参数优先
     */
    private fun parseExpand(param: WebPayParamJsonBean): Map<String, String> {
        // Empty strings fall through: extend "" with expand set parses expand; both null or empty
        // gives an empty map without parsing.
        return when {
            !param.extend.isNullOrEmpty() -> {
                parseExtendJson(param.extend)
            }
            !param.expand.isNullOrEmpty() -> {
                parseExtendJson(param.expand)
            }
            else -> {
                emptyMap()
            }
        }
    }

    /**
     * 解析json为Map，解析失败返回空Map
     */
    private fun parseExtendJson(json: String): Map<String, String> {
        return try {
            // The anonymous TypeToken keeps the generic Map type, which erasure would otherwise
            // lose; any parse exception, such as malformed JSON, yields an empty map instead of
            // failing the pay.
            val type: Type = object : TypeToken<Map<String, String?>?>() {}.getType()
            webPayGson.fromJson<Map<String, String>>(json, type)
        } catch (e: Exception) {
            emptyMap()
        }
    }


    /**
     * yyBussinessPenetrateMsg和bzServerExtend是业务扩展字段参数
     * 二选一处理，yyBussinessPenetrateMsg参数优先于bzServerExtend
     */
    private fun parseServerExpand(param: WebPayParamJsonBean): Map<String, String> {
        // Same fall-through rule as parseExpand: an empty yyBussinessPenetrateMsg lets
        // bzServerExtend be used.
        return when {
            !param.yyBussinessPenetrateMsg.isNullOrEmpty() -> {
                parseExtendJson(param.yyBussinessPenetrateMsg)
            }
            !param.bzServerExtend.isNullOrEmpty() -> {
                parseExtendJson(param.bzServerExtend)
            }
            else -> {
                emptyMap()
            }
        }
    }


    /**
     * 按payChannel和payMethod指定的渠道支付
     */
    private fun startPayWithChannel(
        activity: Activity,
        params: WebPayParamJsonBean,
        callback: IWebPayCallback?
    ) {
        // A null result means the channel and method pair is not supported; that case reaches the
        // trailing elvis and reports -3.
        val findWay = PayWayInfoUtils.pickPayWay(params.payChannel, params.payMethod)
        // Both branches inside run return from the function, so the elvis notifyError below runs
        // only when findWay is null.
        findWay?.run {
            val config = this@WebPayApiImpl.config
            // Only a positive currencyType is used; null, 0 or a negative value falls back to
            // config.revenueConfig.currencyType, e.g. currencyType 0 takes the config value.
            val finalCurrencyType = params.currencyType?.run {
                if (this > 0) this else null
            } ?: config.revenueConfig.currencyType
            val yyPayMiddleService =
                RevenueManager.instance().getYYPayMiddleService(config.appId, config.userChannel)
            if (yyPayMiddleService != null) {
                val productInfo = ProductInfo()
                // Missing numeric fields default to 0 and srcAmount is widened to Double;
                // productId and actionId are copied as they are, null included.
                productInfo.cid = params.cid ?: 0
                productInfo.srcAmount = params.srcAmount?.toDouble() ?: 0.toDouble()
                productInfo.destAmount = params.destAmount ?: 0
                productInfo.productId = params.productId
                productInfo.actionId = params.actionId

                // This key ties together the stored callback, the fail proxy and the requestPay
                // call; without a webContext a fresh trace id is used, which the web side never
                // sent.
                val reqCtx = params.webContext ?: TraceIdUtil.newTraceId()
                RLog.info(
                    TAG,
                    "handlerPayAction: startPay, reqCtx=${reqCtx}, params=$params"
                )
                // The callback is stored before requestPay starts, so a result delivered to the
                // handler already has a holder to match; a null callback stores nothing.
                callback?.run {
                    this@WebPayApiImpl.callbackHandler.waitFinalPayCallback(
                        WebPayCallbackHolder(reqCtx, callback = this)
                    )
                }

                // Only the Dxm pay type gets a sign-order value, a URL taken from PaySettingConfig
                // for the resolved currency; every other type passes an empty string.
                val signOrder = if (H5PayConstant.isDxmPayType(payType)) {
                    PaySettingConfig.getDxmPayUrl(config, finalCurrencyType)
                } else {
                    ""
                }
                // Start failures go to StartPayFailCallbackProxy, which reports through
                // callbackHandler under reqCtx rather than calling the callback directly.
                yyPayMiddleService.requestPay(
                    activity,
                    PayFlowType.WEB_PAY_FLOW,
                    payType,
                    productInfo,
                    AppCustomExpand().apply {
                        appClientExpand = parseClientExpand(params)
                        appServerExpand = parseServerExpand(params)
                    },
                    parseExpand(params),
                    StartPayFailCallbackProxy(reqCtx, callbackHandler),
                    reqCtx,
                    signOrder,
                    "",
                    resolveScene(params),
                    finalCurrencyType
                )
                return
            } else {
                // Uses the same -3 code as an unsupported channel; only errorMsg tells the two
                // cases apart.
                notifyError(
                    params.webContext, -3, "service null",
                    callback
                )
                return
            }
        } ?: notifyError(
            params.webContext, -3, "不支持的payChannel和payMethod",
            callback
        )
    }


    /**
     * 钱包支付，默认
     */
    private fun startWalletPay(
        activity: Activity,
        params: WebPayParamJsonBean,
        bzViewEventListener: AbsViewEventHandler?,
        callback: IWebPayCallback?
    ) {
        // Built the same way as in startPayWithChannel, with the same zero defaults for missing
        // numbers.
        val productInfo = ProductInfo()
        productInfo.cid = params.cid ?: 0
        productInfo.srcAmount = params.srcAmount?.toDouble() ?: 0.toDouble()
        productInfo.destAmount = params.destAmount ?: 0
        productInfo.productId = params.productId
        productInfo.actionId = params.actionId

        // The key is derived the same way as in the channel flow and used for the holder, the
        // cancel proxy, traceId and the fail proxy.
        val reqCtx = params.webContext ?: TraceIdUtil.newTraceId()
        RLog.info(TAG, "handlerPayAction: startPayChannel, reqCtx=${reqCtx}, params=$params")
        callback?.run {
            this@WebPayApiImpl.callbackHandler.waitFinalPayCallback(
                WebPayCallbackHolder(
                    reqCtx,
                    callback = this
                )
            )
        }

        val payFlowType = PayFlowType.WALLET_PAY_FLOW
        val toViewParams = IYYPayWayView.ViewParams()
        // A missing currencyType is passed as 0 and resolved by PayCurrencyTypeUtils together with
        // config.
        toViewParams.currencyType = PayCurrencyTypeUtils.resolveCurrencyType(params.currencyType ?: 0, config)
        toViewParams.amount = PayAmount(
            productInfo, toViewParams.currencyType
        )
        // 默认quick
        toViewParams.serverChargeScene = PayServerChargeScene.QUICK
        toViewParams.payBtnTextPre = params.payBtnTextPre
        // A cancel from the view is routed through the handler under reqCtx, and the caller's
        // bzViewEventListener is wrapped so it can still be used.
        toViewParams.cancelListener = WebPayCancelHandlerProxy(
            reqCtx,
            this@WebPayApiImpl.callbackHandler,
            bzViewEventListener
        )
        toViewParams.expandMap = parseExpand(params)
        toViewParams.appExpand = AppCustomExpand().apply {
            appClientExpand = parseClientExpand(params)
            appServerExpand = parseServerExpand(params)
        }
        toViewParams.actionId = params.actionId
        toViewParams.traceId =  reqCtx
        // Defaults to false when the parameter is absent.
        toViewParams.closeOnFail = params.closeOnFail ?: false
        toViewParams.chargeScene = buildChargeScene(params)
        val h5Params = H5OpenPayParams()
        h5Params.payWay = null
        // The H5 amount comes from srcAmount via toInt, not from the Double in productInfo, and is
        // 0 when srcAmount is missing.
        h5Params.amount = params.srcAmount?.toInt() ?: 0
        h5Params.flowType = payFlowType
        payController.startH5Pay(
            activity, toViewParams, h5Params,
            StartPayFailCallbackProxy(reqCtx, this@WebPayApiImpl.callbackHandler)
        )
    }


    private fun startWebActivity(activity: Activity, params: WebPageParams, callback: IWebPayCallback?) {
        // fromJsonSafe returns null on a bad paramJson, and parseSdkParam runs only when parsing
        // succeeded; it is what fills sdkParam, which is checked below.
        val webPageParams = GsonUtil.fromJsonSafe(params.paramJson, WebPageOptions::class.java)
        webPageParams?.parseSdkParam()
        // Page keys carry the "fixSystem-" prefix, so a webContext of "abc" becomes
        // "fixSystem-abc", and that full string is the key the handler uses.
        val reqCtx = "fixSystem-" + (webPageParams?.sdkParam?.webContext ?: TraceIdUtil.newTraceId())
        RLog.info(TAG, "startWebActivity: reqCtx=${reqCtx}, params=$params")
        // A null url passes this check because null?.isEmpty() == true is false; only an empty
        // url, null options or a null sdkParam are rejected, each reported with an empty seq.
        if (webPageParams == null
            || webPageParams.url?.isEmpty() == true
            || (webPageParams.sdkParam == null)) {
            RLog.warn(TAG, "startWebActivity: ignore, invalid params: $params")
            WebPayCallbackHelper.notifyResult(
                TAG,
                callback,
                WebPayResultJsonBean(
                    seq = "",
                    resultCode = 0,
                    errorCode = 0,
                    errorMsg = "参数解析异常"
                )
            )
            return
        }
        callback?.run {
            callbackHandler.waitFinalPayCallback(
                WebPayCallbackHolder(
                    reqTraceId = reqCtx,
                    isNovelCharge = webPageParams.sdkParam.scene?.contains("novel") ?: false,
                    callback = this
                )
            )
        }

        val viewParam = IYYPayAmountView.ViewParams().apply {
            // Closing or cancelling the page reports to the handler under the prefixed reqCtx and
            // also passes the event on to the caller's viewEventListener.
            val proxy = WebPayCancelHandlerProxy(reqCtx, callbackHandler, params.viewEventListener)
            viewEventListener = proxy
        }
        payController.openWebPage(
            activity,
            webPageParams,
            viewParam,
            webPageParams.bzExtend,
            reqCtx
        )
    }


    private fun startWebDialog(activity: Activity, params: WebDialogParams, callback: IWebPayCallback?) {
        val webDialogOptions = GsonUtil.fromJsonSafe(params.paramJson, WebDialogOptions::class.java)
        webDialogOptions?.parseSdkParam()
        // Unlike page keys, dialog keys are the bare webContext or a new trace id, with no prefix.
        val reqCtx = webDialogOptions?.sdkParam?.webContext ?: TraceIdUtil.newTraceId()
        RLog.info(TAG, "startWebDialog: reqCtx=${reqCtx}, params=$params, webDialogOptions=$webDialogOptions")

        if (webDialogOptions == null
            || webDialogOptions.url?.isEmpty() == true
            || (webDialogOptions.sdkParam == null)) {
            RLog.warn(TAG, "startWebDialog: ignore, invalid params: $params")
            WebPayCallbackHelper.notifyResult(
                TAG,
                callback,
                WebPayResultJsonBean(
                    seq = "",
                    resultCode = 0,
                    errorCode = 0,
                    errorMsg = "参数解析异常"
                )
            )
            return
        }
        webDialogOptions.sdkParam.run {
            // If either size is not positive, both are replaced; for example width 0.8 with height
            // 0 becomes width 1.0 and height 0.5352.
            if (this.width <= 0 || this.height <= 0) {
                width = 1.0
                height = 0.5352
                RLog.info(TAG, "startWebDialog: miss width/height, setDefault[1, 0.6]")
            }
        }
        callback?.run {
            callbackHandler.waitFinalPayCallback(
                WebPayCallbackHolder(
                    reqTraceId = reqCtx,
                    isNovelCharge = webDialogOptions.sdkParam?.scene?.contains("novel") ?: false,
                    callback = this
                )
            )
        }
        val viewParam = PayParams().apply {
            val proxy = WebPayCancelHandlerProxy(reqCtx, callbackHandler, params.viewEventListener)
            cancelListener = proxy
        }
        payController.openH5Dialog(
            activity,
            webDialogOptions,
            viewParam,
            webDialogOptions.bzExtend, reqCtx
        )
    }

    override fun startWebDialogOnMain(activity: Activity, params: WebDialogParams, callback: IWebPayCallback?) {
        // Posts to the main thread, so callers may use any thread; invalid parameters are reported
        // from the main thread as well.
        RunInMain.execute {
            startWebDialog(activity, params, callback)
        }
    }


    override fun startWebPageOnMain(activity: Activity, params: WebPageParams, callback: IWebPayCallback?) {
        RunInMain.execute {
            startWebActivity(activity, params, callback)
        }
    }


    override fun startPay(activity: Activity, params: WebPayParams, callback: IWebPayCallback?) {
        RLog.info(TAG, "startPay: params=$params, callback=$callback")
        // JSON parsing runs off the main thread; the !! turns a null parse result, such as an
        // empty paramJson, into an exception that is reported like malformed JSON.
        RunInWork.execute {
            val paramBean =
                try {
                    webPayGson.fromJson(params.paramJson, WebPayParamJsonBean::class.java)!!
                } catch (e: Exception) {
                    RLog.error(
                        TAG,
                        "startPay: parse param error: ${Log.getStackTraceString(e)}"
                    )
                    WebPayCallbackHelper.notifyResult(
                        TAG,
                        callback,
                        WebPayResultJsonBean(
                            seq = "",
                            resultCode = 0,
                            errorCode = 0,
                            errorMsg = "参数解析异常"
                        )
                    )
                    // Leaves only this worker lambda, so handlePayAction is never scheduled for a
                    // request that failed to parse.
                    return@execute
                }
            // Switches back to the main thread, so handlePayAction and the views it opens run
            // there with the Activity.
            RunInMain.execute {
                handlePayAction(activity, paramBean, params.viewEventListener, callback)
            }
        }
    }


    override fun setMessageReceiver(listener: IWebMessageReceiver?) {
        // The receiver is kept by the handler; passing null is handed on to it unchanged.
        callbackHandler.setWebMessageReceiver(listener)
    }


    override fun sendMessage(webContext: String, msg: String) {
        // 当前所有web页面的消息处理器
        val allProcessors =
            WebTransmitProcessorCache.getAllProcessors()
        RLog.info(
            TAG,
            "sendMessage: reqCtx=$webContext, msg=$msg, curWebPage.size=${allProcessors.size}"
        )
        // Every open page's processor gets the message, not only a page matching webContext, which
        // is passed along for each one to use; with no cached processors nothing is sent.
        allProcessors.forEach { api -> api.postMessage(webContext, msg) }
    }


    fun cancelByTraceId(traceId: String) {
        // The traceId must match the stored key exactly; for a page opened by startWebPageOnMain
        // that includes the "fixSystem-" prefix.
        callbackHandler.notifyWebPageActivityFinish(traceId)
    }


    fun forwardMessage(webContext: String, msg: String) {
        // Goes to the handler's web message receiver, unlike sendMessage, which goes out to the
        // web pages.
        callbackHandler.postWebMessage(webContext, msg)
    }


    fun release() {
        RLog.info(TAG, "release")
        // After this, pay requests are rejected in handlePayAction; the broadcast registration is
        // dropped and never restored, so the instance is not reused for payments.
        destroyed = true
        callbackHandler.unRegisterChargeMessageBroadcast()
        callbackHandler.release()
    }
}
