package tv.athena.revenue.payui

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.payapi.IWebMessageReceiver
import com.yy.mobile.framework.revenuesdk.payapi.IWebPayCallback
import tv.athena.revenue.payui.model.WebDialogParams
import tv.athena.revenue.payui.model.WebPageParams
import tv.athena.revenue.payui.model.WebPayParams

/**
 * The kit's web pay API: opens a pay page as a dialog or a page, starts a pay described in JSON, and carries
 * messages between the app and the open pages. Each result reaches its callback as JSON.
 */
interface IWebPayApi {
    fun startWebDialogOnMain(activity: Activity, params: WebDialogParams, callback: IWebPayCallback?)

    fun startWebPageOnMain(activity: Activity, params: WebPageParams, callback: IWebPayCallback?)

    fun startPay(activity: Activity, params: WebPayParams, callback: IWebPayCallback?)

    fun setMessageReceiver(listener: IWebMessageReceiver?)

    fun sendMessage(webContext: String, msg: String)
}
