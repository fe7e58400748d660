/*
 * Contract for opening a web page inside a pay dialog. The call carries the dialog type, the pay
 * params, the options, an IWebTransmitProcessApi, a result callback and a session id string.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;

import tv.athena.revenue.payui.model.PayParams;
import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.view.dialog.PayDialogType;
import tv.athena.revenue.payui.webview.IWebTransmitProcessApi;

public interface IWebViewDialogManager {
    void openWebDialog(String url, Activity activity, PayDialogType flowType, PayParams payParams, WebDialogOptions options, IWebTransmitProcessApi webTransmitProcessApi, IWebViewDialogCallback webViewDialogCallback, String bizSessionId);
}
