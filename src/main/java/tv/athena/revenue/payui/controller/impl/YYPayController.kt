/*
 * Opens the kit's pay web pages and keeps one session per pay flow. A dialog session holds its
 * Dialog and YYPayDialogWebView; a page session holds only its trace id and event handler while
 * PayCommonWebActivity shows the page. Opening a flow first drops and dismisses that flow's old
 * session, then stores the new one before anything shows. A session ends through clearSession with
 * a matching trace id, through the dialog's dismiss listener, or through release. isPaying,
 * getDialogType, showWindow and setCancelable read the open sessions. setH5Url supplies the URL
 * for each flow, and only the startH5Pay path also checks the flows switched off by
 * setFlowEnabled.
 */
package tv.athena.revenue.payui.controller.impl

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.Window
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import tv.athena.revenue.api.pay.params.PayFlowType
import tv.athena.revenue.payui.activity.PayCommonWebActivity
import tv.athena.revenue.payui.controller.IPayFlowHandler
import tv.athena.revenue.payui.controller.IYYPayController
import tv.athena.revenue.payui.model.H5OpenPayParams
import tv.athena.revenue.payui.model.PayFlowModel
import tv.athena.revenue.payui.model.PayParams
import tv.athena.revenue.payui.model.PayUIKitConfig
import tv.athena.revenue.payui.model.WebDialogOptions
import tv.athena.revenue.payui.model.WebPageOptions
import tv.athena.revenue.payui.utils.GsonUtil
import tv.athena.revenue.payui.utils.UrlLogUtils
import tv.athena.revenue.payui.view.AbsViewEventHandler
import tv.athena.revenue.payui.view.IPayDialogWebView
import tv.athena.revenue.payui.view.IYYPayAmountView
import tv.athena.revenue.payui.view.IYYPayOrderLoadingView
import tv.athena.revenue.payui.view.IYYPayWayView
import tv.athena.revenue.payui.view.WindowParams
import tv.athena.revenue.payui.view.dialog.CancelType
import tv.athena.revenue.payui.view.dialog.PayDialogType
import tv.athena.revenue.payui.view.impl.YYPayDialogWebView

/**
 * The kit's pay controller. Its pays run in web pages: a flow's page (set by setH5Url) or the page a web pay
 * request names, shown as a dialog (YYPayDialogWebView) or a page (PayCommonWebActivity). One page is open per
 * flow; its session holds the app's view event handler, which hears the page's links, banners and close.
 * The kit has no native pay views (wallet, red stone, member pages): those starts are logged and ignored.
 */
class YYPayController(
    private val appId: Int,
    private val userChannel: Int,
    private val config: PayUIKitConfig
) : IYYPayController {

    /**
     * bizSessionId is the trace id the opener was given, and clearSession compares against it;
     * dialog and view are null for a page session.
     */
    private class Session(val bizSessionId: String?, val eventHandler: AbsViewEventHandler?, val dialog: Dialog?, val view: IPayDialogWebView?)

    private val sessions = HashMap<PayFlowType, Session>()
    private val h5Urls = HashMap<PayFlowType, String>()
    /**
     * Flows are enabled unless they are listed here.
     */
    private val disabledFlows = HashSet<PayFlowType>()
    /**
     * A model is made on the first request for a flow and kept, even through release.
     */
    private val flowModels = HashMap<PayFlowType, PayFlowModel>()
    /**
     * Applies to dialogs already open and to each one opened later.
     */
    private var cancelable = true

    /** The app's view event handler of the flow's open page, null when none is open. */
    fun getViewEventHandler(payFlowType: PayFlowType): AbsViewEventHandler? = sessions[payFlowType]?.eventHandler

    override fun setBzEnvInfo(bzEnvInfo: Map<String, String>?) {
        config.revenueConfig.bzEnvInfo = bzEnvInfo
    }

    override fun startH5PayWay(activity: Activity, viewParams: IYYPayWayView.ViewParams, h5OpenPayParams: H5OpenPayParams, callback: IPayCallback<CurrencyChargeMessage>?) {
        startH5Pay(activity, viewParams, h5OpenPayParams, callback)
    }

    /** Opens the flow's page as a dialog for the amount; without a page for the flow, the pay fails at once. */
    override fun startH5Pay(activity: Activity, viewParams: IYYPayWayView.ViewParams, h5OpenPayParams: H5OpenPayParams, callback: IPayCallback<CurrencyChargeMessage>?) {
        // Without a flow type, the wallet flow's page is used.
        val flow = h5OpenPayParams.flowType ?: PayFlowType.WALLET_PAY_FLOW
        val url = h5Urls[flow]
        RLog.info(TAG, "startH5Pay: flow=$flow, url=${UrlLogUtils.toLogUrl(url)}, $h5OpenPayParams")
        // The failure comes before any session is touched, so an open dialog of the flow stays
        // open.
        if (url.isNullOrEmpty() || !isFlowEnabled(flow)) {
            callback?.onFail(-1, "no page for $flow", null)
            return
        }
        // Gson turns the map into one JSON object with keys amount, currencyType and actionId,
        // which the dialog's page receives as its init params.
        val initParams = GsonUtil.toJson(
            mapOf("amount" to h5OpenPayParams.amount, "currencyType" to viewParams.currencyType, "actionId" to viewParams.actionId)
        )
        // The way view's cancelListener serves as the session's event handler, and its traceId as
        // the session id.
        openDialog(activity, flow, WebDialogOptions().apply { this.url = url }, viewParams.cancelListener, viewParams.traceId, initParams)
    }

    override fun startWalletActivity(activity: Activity, viewParams: IYYPayAmountView.ViewParams?) {
        // With no wallet URL set, openPage returns and nothing opens.
        openPage(activity, PayFlowType.WALLET_PAY_FLOW, h5Urls[PayFlowType.WALLET_PAY_FLOW], viewParams?.viewEventListener, null)
    }

    override fun startWalletActivity(activity: Activity) {
        startWalletActivity(activity, null)
    }

    override fun startRedStoneActivity(activity: Activity, pageType: Int) {
        RLog.warn(TAG, "startRedStoneActivity: no such page in this kit, pageType=$pageType")
    }

    override fun startRedDiamondActivity(activity: Activity, pageType: Int) {
        RLog.warn(TAG, "startRedDiamondActivity: no such page in this kit, pageType=$pageType")
    }

    override fun startPayDialog(activity: Activity, viewParams: IYYPayAmountView.ViewParams?, callback: IPayCallback<CurrencyChargeMessage>?) {
        innerPayAmountDialogForWeb(activity, viewParams, callback)
    }

    override fun startMemberMainActivity(activity: Activity) {
        RLog.warn(TAG, "startMemberMainActivity: no such page in this kit")
    }

    override fun startMemberMainActivity(activity: Activity, scene: String?) {
        RLog.warn(TAG, "startMemberMainActivity: no such page in this kit, scene=$scene")
    }

    override fun startMemberWalletActivity(activity: Activity) {
        RLog.warn(TAG, "startMemberWalletActivity: no such page in this kit")
    }

    override fun setFlowEnabled(flow: PayFlowType, enabled: Boolean) {
        if (enabled) disabledFlows.remove(flow) else disabledFlows.add(flow)
    }

    override fun isFlowEnabled(flow: PayFlowType): Boolean = flow !in disabledFlows

    /** The wallet's amount page, as a dialog. */
    override fun innerPayAmountDialogForWeb(activity: Activity, viewParams: IYYPayAmountView.ViewParams?, callback: IPayCallback<CurrencyChargeMessage>?) {
        // The amount view's event listener is carried over as the cancel listener, so it becomes
        // the dialog's event handler.
        val viewParamsOfWay = IYYPayWayView.ViewParams().apply { cancelListener = viewParams?.viewEventListener }
        startH5Pay(activity, viewParamsOfWay, H5OpenPayParams().apply { flowType = PayFlowType.WALLET_PAY_FLOW }, callback)
    }

    override fun setH5Url(url: String?, payFlowType: PayFlowType) {
        // A null or empty URL removes the flow's page, so startH5Pay then fails and openPage does
        // nothing for that flow.
        if (url.isNullOrEmpty()) h5Urls.remove(payFlowType) else h5Urls[payFlowType] = url
    }

    /** Closes the flow's page when it is the session's. */
    override fun clearSession(bizSessionId: String?, payFlowType: PayFlowType) {
        val session = sessions[payFlowType] ?: return
        // Example: a page opened with trace id a is replaced by one with b; the first screen's
        // clearSession(a, flow) finds b and leaves it. A null id matches a session that was opened
        // with null.
        if (session.bizSessionId == bizSessionId) {
            sessions.remove(payFlowType)
            session.dialog?.dismiss()
        }
    }

    /**
     * True while any flow has a session, page sessions included.
     */
    override fun isPaying(): Boolean = sessions.isNotEmpty()

    override fun getPayUIKitConfig(): PayUIKitConfig = config

    override fun startWebPayActivity(activity: Activity) {
        openPage(activity, PayFlowType.WEB_PAY_FLOW, h5Urls[PayFlowType.WEB_PAY_FLOW], null, null)
    }

    override fun release() {
        // The copy is taken and the map cleared before any dismiss, so each dismiss listener finds
        // its flow gone and skips its own remove; each listener still tells its event handler
        // PAY_NONE_DIALOG.
        val open = sessions.values.toList()
        sessions.clear()
        open.forEach { it.dialog?.dismiss() }
    }

    /** The kit runs no native pay flow, so it has no flow handler. */
    override fun getPayFlowHandler(payFlowType: PayFlowType, bizSessionId: String?): IPayFlowHandler? = null

    override fun openWebPage(activity: Activity, webPageOptions: WebPageOptions, viewParams: IYYPayAmountView.ViewParams?, bzExtend: String?, traceId: String?) {
        openPage(activity, PayFlowType.WEB_PAY_FLOW, webPageOptions.url, viewParams?.viewEventListener, traceId)
    }

    override fun openH5Dialog(activity: Activity, webDialogOptions: WebDialogOptions, payParams: PayParams?, bzExtend: String?, traceId: String?) {
        // bzExtend becomes the page's init params, and payParams' cancel listener becomes the
        // event handler.
        openDialog(activity, PayFlowType.WEB_PAY_FLOW, webDialogOptions, payParams?.cancelListener, traceId, bzExtend)
    }

    override fun startH5OrderLoading(activity: Activity, viewParams: IYYPayOrderLoadingView.ViewParams?, openPayParams: H5OpenPayParams, callback: IPayCallback<CurrencyChargeMessage>?) {
        // The order-loading view params are not used; an empty way view params goes in, so the
        // dialog gets no event handler and no trace id.
        startH5Pay(activity, IYYPayWayView.ViewParams(), openPayParams, callback)
    }

    /**
     * A page session has no dialog, so an open page still reads as PAY_NONE_DIALOG.
     */
    override fun getDialogType(payFlowType: PayFlowType): PayDialogType =
        if (sessions[payFlowType]?.dialog != null) PayDialogType.PAY_WEB_DIALOG else PayDialogType.PAY_NONE_DIALOG

    override fun showWindow(windowParams: WindowParams?) {
        // Only dialog sessions have a view to refresh.
        sessions.values.forEach { it.view?.refreshWindow(windowParams) }
    }

    override fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        sessions.values.forEach { it.dialog?.setCancelable(cancelable) }
    }

    override fun getPayFlowModel(payFlowType: PayFlowType): PayFlowModel = flowModels.getOrPut(payFlowType) { PayFlowModel() }

    private fun openPage(activity: Activity, flow: PayFlowType, url: String?, eventHandler: AbsViewEventHandler?, traceId: String?) {
        RLog.info(TAG, "openPage: flow=$flow, url=${UrlLogUtils.toLogUrl(url)}, traceId=$traceId")
        if (url.isNullOrEmpty()) {
            return
        }
        // The flow's previous session goes first; if it was a dialog, it is dismissed.
        sessions.remove(flow)?.dialog?.dismiss()
        // Stored before launch so that PayCommonWebActivity.onDestroy can match it by trace id
        // through clearSession.
        sessions[flow] = Session(traceId, eventHandler, null, null)
        val intent = Intent().putExtra(PayCommonWebActivity.EXTRA_URL, url).putExtra(PayCommonWebActivity.EXTRA_TRACE_ID, traceId)
        // The intent carries no EXTRA_TITLE, so the page's title is the log form of its URL.
        PayCommonWebActivity.launch(activity, flow, intent, appId, userChannel, UrlLogUtils.toLogUrl(url), false)
    }

    /** Shows the page in a dialog; its close ends the session and tells the event handler (PAY_NONE_DIALOG). */
    private fun openDialog(activity: Activity, flow: PayFlowType, options: WebDialogOptions, eventHandler: AbsViewEventHandler?, traceId: String?, initParams: String?) {
        RLog.info(TAG, "openDialog: flow=$flow, options=$options, traceId=$traceId")
        sessions.remove(flow)?.dialog?.dismiss()
        val viewParams = IPayDialogWebView.ViewParams().apply {
            dialogOptions = options
            windowParams = WindowParams()
            payDialogType = PayDialogType.PAY_WEB_DIALOG
            webInitParams = initParams
        }
        // The dialog's currency is the revenue config's.
        val view = YYPayDialogWebView(activity, appId, userChannel, viewParams, config, config.revenueConfig.currencyType, flow, null, traceId)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view.contentView)
        dialog.setCancelable(cancelable)
        // Stored before the listeners are set and the dialog is shown, so getDialogType and
        // clearSession see it as soon as the dialog is up.
        val session = Session(traceId, eventHandler, dialog, view)
        sessions[flow] = session
        view.setCallback(object : IPayDialogWebView.Callback {
            // A close and a page error both go through dismiss, so the dismiss listener does all
            // the cleanup.
            override fun onClose() = dialog.dismiss()

            override fun onError(code: Int, msg: String?) {
                RLog.error(TAG, "openDialog: page error $code $msg")
                dialog.dismiss()
            }
        })
        // Returns true, consuming the key, only on release of the back key when the view handles
        // it. Otherwise the dialog's own back handling applies, which cancels the dialog when it
        // is cancelable.
        dialog.setOnKeyListener { d, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && view.onDialogBackPressed(d, CancelType.ON_DIALOG_CANCEL)
        }
        dialog.setOnDismissListener {
            view.onDialogCancel(CancelType.ON_DIALOG_CANCEL)
            view.onDialogStop()
            // Identity check: when openDialog replaces a flow's dialog, the old dialog's listener
            // finds the new session here and must not remove it.
            if (sessions[flow] === session) {
                sessions.remove(flow)
            }
            eventHandler?.onViewStateChange(PayDialogType.PAY_NONE_DIALOG)
        }
        dialog.show()
        // The window is attached after show; then the view is started and the handler is told the
        // dialog is up.
        view.attachWindow(dialog.window)
        view.onDialogStart()
        eventHandler?.onViewStateChange(PayDialogType.PAY_WEB_DIALOG)
    }

    companion object {
        private const val TAG = "YYPayController"
    }
}
