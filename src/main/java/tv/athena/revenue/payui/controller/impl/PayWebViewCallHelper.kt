package tv.athena.revenue.payui.controller.impl

import android.app.Activity
import android.content.Intent
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IWebPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.BannerConfigItem
import org.json.JSONObject
import tv.athena.revenue.api.pay.params.PayFlowType
import tv.athena.revenue.payui.YYPayUIKit
import tv.athena.revenue.payui.activity.PayCommonWebActivity
import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean
import tv.athena.revenue.payui.controller.impl.webpay.errorResultJson
import tv.athena.revenue.payui.model.NativeOperationParams
import tv.athena.revenue.payui.model.PaySettingConfig
import tv.athena.revenue.payui.model.WebPayParams
import tv.athena.revenue.payui.utils.GsonUtil
import tv.athena.revenue.payui.utils.JsCallbackHelper
import tv.athena.revenue.payui.view.impl.YYPayWebView
import tv.athena.revenue.payui.webview.CallbackMethod

/**
 * What a pay page's native operations do. A pay goes through the kit's web pay API with the page's JSON (as
 * IWebPayApi.startPay takes it); its result JSON comes back to the page as a call of the JS function the page
 * named (callbackMethod). Links and banners go to the app's view event handler of the page's flow.
 */
object PayWebViewCallHelper {
    private const val TAG = "PayWebViewCallHelper"

    interface JsCallResult {
        fun onResult(success: Boolean, errCode: Int, errMsg: String?, json: String?)
    }

    interface JsCallProvider {
        fun onJsReady(resultJs: String?)
    }

    /** A pay through the page's channel; the result also goes to the app as a message of the dialog's webContext. */
    @JvmStatic
    fun openOrderPayChannel(
        appId: Int, userChannel: Int, payFlowType: PayFlowType?, activity: Activity,
        nativeData: NativeOperationParams, webContext: String?, provider: JsCallProvider
    ) {
        RLog.info(TAG, "openOrderPayChannel: flow=$payFlowType, webContext=$webContext")
        startWebPay(appId, userChannel, activity, nativeData.params) { json, js ->
            provider.onJsReady(js)
            if (webContext != null) {
                YYPayUIKit.getUIKit(appId, userChannel)?.webPayImpl?.forwardMessage(webContext, json)
            }
        }
    }

    /** A pay of the page's order; with no channel given, the wallet's pay. */
    @JvmStatic
    fun openOrderPay(
        appId: Int, userChannel: Int, payFlowType: PayFlowType?, activity: Activity,
        nativeData: NativeOperationParams, provider: JsCallProvider
    ) {
        RLog.info(TAG, "openOrderPay: flow=$payFlowType")
        startWebPay(appId, userChannel, activity, nativeData.params) { _, js -> provider.onJsReady(js) }
    }

    @JvmStatic
    fun openPay(appId: Int, userChannel: Int, activity: Activity, nativeData: NativeOperationParams, payWebView: YYPayWebView?) {
        startWebPay(appId, userChannel, activity, nativeData.params) { _, js -> payWebView?.load(js) }
    }

    /** A pay of the amount the page chose, in the dialog's currency unless the page names one. */
    @JvmStatic
    fun openPayAmount(
        appId: Int, userChannel: Int, currencyType: Int, activity: Activity,
        nativeData: NativeOperationParams, payFlowType: PayFlowType?, result: JsCallResult
    ) {
        RLog.info(TAG, "openPayAmount: flow=$payFlowType, currencyType=$currencyType")
        val params = try {
            JSONObject(nativeData.params ?: "{}").apply { if (!has("currencyType")) put("currencyType", currencyType) }.toString()
        } catch (e: Exception) {
            nativeData.params
        }
        startWebPay(appId, userChannel, activity, params) { json, js ->
            val bean = GsonUtil.fromJsonSafe(json, WebPayResultJsonBean::class.java)
            result.onResult(bean?.code == 0, bean?.code ?: -1, bean?.msg, js)
        }
    }

    @JvmStatic
    fun handleClickBanner(appId: Int, userChannel: Int, payFlowType: PayFlowType?, nativeData: NativeOperationParams) {
        val banner = GsonUtil.fromJsonSafe(nativeData.params, BannerConfigItem.BannerInfo::class.java)
        viewEventHandler(appId, userChannel, payFlowType)?.onBannerClick(banner)
    }

    @JvmStatic
    fun openWebPageInApp(appId: Int, userChannel: Int, payFlowType: PayFlowType?, nativeData: NativeOperationParams) {
        viewEventHandler(appId, userChannel, payFlowType)?.onHandleUrl(nativeData.params)
    }

    /** The kit's feedback page on the pay server, as a page of its own. */
    @JvmStatic
    fun openFeedbackPage(appId: Int, userChannel: Int) {
        val config = YYPayUIKit.getUIKit(appId, userChannel)?.payUIKitConfig ?: return
        val url = PaySettingConfig.getFeedbackUrl(config)
        PayCommonWebActivity.launch(
            config.revenueConfig.appContext, null, Intent().putExtra(PayCommonWebActivity.EXTRA_URL, url),
            appId, userChannel, null, false
        )
    }

    private fun viewEventHandler(appId: Int, userChannel: Int, payFlowType: PayFlowType?) =
        payFlowType?.let { YYPayUIKit.getUIKit(appId, userChannel)?.getOrCreatePayController()?.getViewEventHandler(it) }

    private fun startWebPay(appId: Int, userChannel: Int, activity: Activity, paramsJson: String?, onResult: (String, String) -> Unit) {
        val callbackMethod = GsonUtil.fromJsonSafe(paramsJson, CallbackMethod::class.java)?.callbackMethod
        val webPayApi = YYPayUIKit.getUIKit(appId, userChannel)?.webPayImpl
        if (webPayApi == null) {
            RLog.error(TAG, "startWebPay: no pay kit for $appId/$userChannel")
            val json = errorResultJson(-1)
            onResult(json, JsCallbackHelper.buildJsCallback(callbackMethod, json))
            return
        }
        webPayApi.startPay(activity, WebPayParams(paramsJson), IWebPayCallback { json ->
            onResult(json, JsCallbackHelper.buildJsCallback(callbackMethod, json))
        })
    }
}
