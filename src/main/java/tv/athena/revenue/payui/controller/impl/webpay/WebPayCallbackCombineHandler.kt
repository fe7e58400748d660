/*
 * Gathers web pay outcomes (charge messages from the pay service listener, SDK failures through
 * onPayFailed, dialog cancel and page finish) and routes each through notifyWebPayResult by trace
 * id. Each result is posted first to the current web message receiver, then to the holder stored
 * by waitFinalPayCallback, which is removed as it is notified. The holder must be stored, and the
 * charge listener registered, before a result arrives. On teardown,
 * unRegisterChargeMessageBroadcast and release are separate calls.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.IWebMessageReceiver
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import java.util.concurrent.ConcurrentHashMap
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.utils.CommonUtils

internal class WebPayCallbackCombineHandler(private val config: PayUIKitConfig) : IWebPayCancelHandler, PayFailCallback {

    companion object {
        const val TAG = "WebPayCallbackCombineHandler"
    }

    /**
     * reqCtx -> finalCallback
     */
    private val finalCallbacks = ConcurrentHashMap<String, WebPayCallbackHolder>()

    /**
     * WebPage -> APP 消息接收方
     */
    private var webMessageReceiver: IWebMessageReceiver? = null

    /**
     * 充值消息回调，通知web支付结果
     */
    private val chargeMessageBroadcast = object : IAppPayServiceListener {
        // Charge messages are matched by message.traceid; one with a null traceid reaches neither
        // the page nor a callback.
        override fun onCurrencyChargeMessage(message: CurrencyChargeMessage) {
            RLog.info(TAG, "onCurrencyChargeMessage: trackId=${message.traceid}, $message")
            val bean = fromChargeMessage(message)
            notifyWebPayResult(message.traceid, bean)
        }
    }

    /**
     * The page is posted to on every call with a non-null id, but a callback only while its holder
     * is still mapped; e.g. after onPayFailed for id A reaches A's callback, a later
     * onDialogCancel for A only posts to the page.
     */
    private fun notifyWebPayResult(traceId: String?, result: WebPayResultJsonBean) {
        RLog.info(
            TAG,
            "notifyWebPayResult: traceId=$traceId, finalCallbacks.size=${finalCallbacks.size}, webMessageReceiver=$webMessageReceiver"
        )
        if (traceId != null) {
            // Read once into a local so a concurrent setWebMessageReceiver or release can't null
            // it between check and post, and so Kotlin can smart-cast it.
            val receiver = webMessageReceiver
            if (receiver != null) {
                WebPayCallbackHelper.postWebMessage(TAG, receiver, traceId, result)
            } else {
                RLog.warn(TAG, "notifyWebPayResult: ignore postMessage, webMessageReceiver miss")
            }
            // remove makes delivery one-shot per holder; of two racing calls for one id only one
            // gets it.
            val holder = finalCallbacks.remove(traceId)
            if (holder != null) {
                WebPayCallbackHelper.notifyResult(TAG, holder.callback, result)
            } else {
                RLog.warn(TAG, "notifyWebPayResult: ignore onPayResult, finalCallbacks miss ctx")
            }
            return
        }
        RLog.warn(TAG, "notifyWebPayResult: ignore, empty trackId, result=$result")
    }

    // ---------------------------------- PayFailCallback Start ----------------------------------
    override fun onPayFailed(reqCtx: String?, code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
        RLog.error(TAG, "onPayFailed: reqCtx=$reqCtx, code=$code, failReason=$failReason, result=$payCallBackBean")
        val chargeExpand = parseChargeExpand(payCallBackBean?.reqExpand)
        // The SDK failure code travels in code, and data is left empty.
        val result = WebPayResultJsonBean(
            webContext = reqCtx,
            status = 2,
            code = code,
            msg = failReason,
            orderId = payCallBackBean?.orderId,
            chargeType = chargeExpand.chargeType,
            chargeChannel = chargeExpand.chargeChannel,
            data = "",
            expand = CommonUtils.mapToString(payCallBackBean?.appClientExpand)
        )
        // reqCtx serves as the trace id, so a failure with null reqCtx is only logged.
        notifyWebPayResult(reqCtx, result)
    }
    // ---------------------------------- PayFailCallback End ----------------------------------

    // ---------------------------------- IWebPayCancelHandler Start ----------------------------------
    override fun onDialogCancel(traceId: String) {
        RLog.info(TAG, "onDialogCancel: traceId=$traceId")
        // An empty id stops here, so neither page nor callback hears of the cancel.
        if (traceId.isEmpty()) {
            return
        }
        notifyWebPayResult(traceId, closePageResult(traceId))
    }
    // ---------------------------------- IWebPayCancelHandler End ----------------------------------

    fun notifyWebPageActivityFinish(traceId: String) {
        RLog.info(TAG, "notifyWebPageActivityFinish: traceId=$traceId")
        notifyWebPayResult(traceId, closePageResult(traceId))
    }

    fun postWebMessage(webContext: String, msg: String) {
        // Bypasses finalCallbacks; with a null receiver the helper skips the post.
        WebPayCallbackHelper.postWebMessage(TAG, webMessageReceiver, webContext, msg)
    }

    fun registerChargeMessageBroadcast() {
        // When no service is found, the listener isn't added and only a warning is logged.
        CommonUtils.getPayService(config.appId, config.userChannel)?.addPayListener(chargeMessageBroadcast)
            ?: RLog.warn(TAG, "registerChargeMessageBroadcast: ignore, payService null")
    }

    fun unRegisterChargeMessageBroadcast() {
        CommonUtils.getPayService(config.appId, config.userChannel)?.removePayListener(chargeMessageBroadcast)
            ?: RLog.warn(TAG, "unRegisterChargeMessageBroadcast: ignore, payService null")
    }

    fun release() {
        // Pending holders are dropped unnotified, and the charge listener stays registered.
        finalCallbacks.clear()
        webMessageReceiver = null
    }

    fun waitFinalPayCallback(holder: WebPayCallbackHolder) {
        RLog.info(TAG, "waitFinalPayCallback: reqCtx=${holder.reqTraceId}")
        // A second holder with the same reqTraceId replaces the first, which then gets no result.
        finalCallbacks[holder.reqTraceId] = holder
    }

    fun setWebMessageReceiver(receiver: IWebMessageReceiver?) {
        RLog.info(TAG, "setWebMessageReceiver: $receiver")
        webMessageReceiver = receiver
    }
}
