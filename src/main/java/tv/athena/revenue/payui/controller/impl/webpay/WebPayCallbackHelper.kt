/*
 * Delivers web pay results to a pay callback or a web message receiver by posting each delivery to
 * the main thread with RunInMain.post. Every posted block catches exceptions and logs them, so a
 * failing receiver or callback doesn't break the caller. The bean overloads serialize with the
 * shared webPayGson inside the posted block, while the string overloads pass text through as
 * given. A null callback or receiver means nothing is delivered after the log line.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.utils.RunInMain
import com.yy.mobile.framework.revenuesdk.payapi.IWebMessageReceiver
import com.yy.mobile.framework.revenuesdk.payapi.IWebPayCallback

internal object WebPayCallbackHelper {

    fun notifyResult(tag: String, callback: IWebPayCallback?, bean: WebPayResultJsonBean) {
        RLog.info(tag, "webPayNotifyResult: $bean")
        RunInMain.post(Runnable {
            try {
                // Serialization runs inside the try, so a Gson failure is caught and logged too.
                callback?.onPayResult(webPayGson.toJson(bean))
            } catch (e: Exception) {
                RLog.error(tag, "webPayNotifyResult: exception, e=${e.message}")
            }
        })
    }

    fun notifyResult(tag: String, callback: IWebPayCallback?, beanJson: String) {
        RLog.info(tag, "webPayNotifyResult: $beanJson")
        RunInMain.post(Runnable {
            try {
                callback?.onPayResult(beanJson)
            } catch (e: Exception) {
                RLog.error(tag, "webPayNotifyResult: exception, e=${e.message}")
            }
        })
    }

    fun postWebMessage(tag: String, webMessageReceiver: IWebMessageReceiver?, webContext: String, data: String) {
        RLog.info(tag, "postWebMessage: webMessageReceiver=$webMessageReceiver, ctx=$webContext, data=$data")
        // 去除fixSystem-前缀
        val ctx = if (webContext.startsWith("fixSystem-")) {
            // replace removes every occurrence, not only the prefix: "fixSystem-a-fixSystem-b"
            // becomes "a-b".
            webContext.replace("fixSystem-", "")
        } else {
            webContext
        }
        // ctx is worked out before posting, so the main-thread block uses the stripped value.
        RunInMain.post(Runnable {
            try {
                webMessageReceiver?.postMessage(ctx, data)
            } catch (e: Exception) {
                RLog.error(tag, "postWebMessage: exception, e=${e.message}")
            }
        })
    }

    fun postWebMessage(
        tag: String,
        webMessageReceiver: IWebMessageReceiver?,
        webContext: String,
        data: WebPayResultJsonBean
    ) {
        RLog.info(tag, "postWebMessage: webMessageReceiver=$webMessageReceiver, ctx=$webContext, data=$data")
        // 去除fixSystem-前缀
        val ctx = if (webContext.startsWith("fixSystem-")) {
            webContext.replace("fixSystem-", "")
        } else {
            webContext
        }
        RunInMain.post(Runnable {
            try {
                // Same as the string overload, with JSON built on the main thread.
                webMessageReceiver?.postMessage(ctx, webPayGson.toJson(data))
            } catch (e: Exception) {
                RLog.error(tag, "postWebMessage: exception, e=${e.message}")
            }
        })
    }
}
