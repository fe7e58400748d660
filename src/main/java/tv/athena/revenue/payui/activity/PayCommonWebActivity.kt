/*
 * Shows one pay web page from the intent's URL and routes the page's native calls. The three pay
 * actions go to PayWebViewCallHelper.openPay, whose result is loaded back into this web view, and
 * closeWebPage finishes the screen. Intent extras carry the kit's appId and channel, the flow and
 * an optional trace id. onDestroy uses them to find the kit, cancel the web pay request with that
 * trace id and clear the flow's session in the pay controller. launch is the way in, and it fills
 * these extras.
 */
package tv.athena.revenue.payui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import tv.athena.revenue.api.pay.params.PayFlowType
import tv.athena.revenue.payui.YYPayUIKit
import tv.athena.revenue.payui.controller.impl.PayWebViewCallHelper
import tv.athena.revenue.payui.model.NativeOperationParams
import tv.athena.revenue.payui.view.impl.YYPayWebView
import tv.athena.revenue.payui.webview.SimpleJsInterfaceProcessor

/**
 * The kit's pay web page as a screen: EXTRA_URL in a YYPayWebView, titled EXTRA_TITLE. Its page pays through the
 * kit (openPay, openOrderPay, openOrderPayChannel; the result comes back into the page) and closes itself
 * (closeWebPage). A page that a web pay request opened (EXTRA_TRACE_ID) ends that request when it closes: the
 * request's callback hears the close, and the flow's session is cleared.
 */
class PayCommonWebActivity : Activity() {
    private var webView: YYPayWebView? = null
    private var appId = 0
    private var userChannel = 0
    private var flowType: PayFlowType? = null
    private var traceId: String? = null

    private val processor = object : SimpleJsInterfaceProcessor() {
        override fun getName() = "PayCommonWebActivity"

        override fun getActivity(): Activity = this@PayCommonWebActivity

        override fun openPage(url: String) {
            // WebView work belongs on the UI thread, so the load is posted there.
            runOnUiThread { webView?.load(url) }
        }

        override fun performNativeOperation(params: NativeOperationParams?) {
            // Unknown actions and null params fall through and do nothing.
            when (params?.action) {
                "openPay", "openOrderPay", "openOrderPayChannel" ->
                    PayWebViewCallHelper.openPay(appId, userChannel, this@PayCommonWebActivity, params, webView)
                "closeWebPage" -> finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing ids read as 0, which later finds no kit.
        appId = intent.getIntExtra(EXTRA_APP_ID, 0)
        userChannel = intent.getIntExtra(EXTRA_USER_CHANNEL, 0)
        flowType = intent.getSerializableExtra(EXTRA_FLOW_TYPE) as? PayFlowType
        // The trace id is read before the URL check, so a screen finished for lack of a URL still
        // ends its request in onDestroy.
        traceId = intent.getStringExtra(EXTRA_TRACE_ID)
        title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrEmpty()) {
            RLog.warn(TAG, "onCreate: no url")
            finish()
            return
        }
        webView = YYPayWebView(this, processor).also {
            setContentView(it)
            it.load(url)
        }
    }

    override fun onDestroy() {
        val id = traceId
        val kit = YYPayUIKit.getUIKit(appId, userChannel)
        // Nothing happens for a page without a trace id or once the kit is gone. clearSession
        // removes the flow's session only while its id is still this trace id, so a newer page of
        // the same flow is kept.
        if (id != null && kit != null) {
            kit.webPayImpl.cancelByTraceId(id)
            flowType?.let { kit.getOrCreatePayController().clearSession(id, it) }
        }
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PayCommonWebActivity"
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_APP_ID = "EXTRA_APP_ID"
        const val EXTRA_USER_CHANNEL = "EXTRA_USER_CHANNEL"
        const val EXTRA_FLOW_TYPE = "EXTRA_FLOW_TYPE"
        const val EXTRA_TRACE_ID = "EXTRA_TRACE_ID"

        /** Opens the intent's page (EXTRA_URL), titled by the intent's EXTRA_TITLE, else by title. */
        @JvmStatic
        fun launch(
            context: Context, flowType: PayFlowType?, intent: Intent, appId: Int, userChannel: Int,
            title: String?, fromThirdPartPay: Boolean
        ) {
            RLog.info(TAG, "launch: flow=$flowType, appId=$appId, userChannel=$userChannel, fromThirdPart=$fromThirdPartPay")
            intent.setClass(context, PayCommonWebActivity::class.java)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_USER_CHANNEL, userChannel)
                .putExtra(EXTRA_FLOW_TYPE, flowType)
            // A title already in the intent wins; the parameter only fills the gap.
            if (!intent.hasExtra(EXTRA_TITLE) && title != null) {
                intent.putExtra(EXTRA_TITLE, title)
            }
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun startPayWebActivity(
            activity: Activity, flowType: PayFlowType?, intent: Intent?, appId: Int, userChannel: Int,
            url: String?, fromThirdPartPay: Boolean
        ) {
            // A null URL is stored as is, and onCreate then finishes at once.
            val pageIntent = (intent ?: Intent()).putExtra(EXTRA_URL, url)
            launch(activity, flowType, pageIntent, appId, userChannel, null, fromThirdPartPay)
        }
    }
}
