/*
 * Contract for driving the UI of one pay flow. It shows the amount, pay-way, order-loading and
 * result views, and it starts payment by amount, by pay way, by split order or with an existing
 * view. It also routes cancels, errors and finish info. Most start and show methods take an
 * Activity plus an IPayCallback of CurrencyChargeMessage, so the charge result travels back
 * through that callback. The split-order manager is reachable through a getter, and resetFlow
 * takes no arguments.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.app.Dialog;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PayWayInfo;

import java.util.List;

import tv.athena.revenue.api.pay.params.AppCustomExpand;
import tv.athena.revenue.payui.model.PayAmount;
import tv.athena.revenue.payui.model.PayFinishInfo;
import tv.athena.revenue.payui.model.PayParams;
import tv.athena.revenue.payui.model.PayWay;
import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.view.AbsViewEventHandler;
import tv.athena.revenue.payui.view.BaseViewParams;
import tv.athena.revenue.payui.view.IPayViewWorkingState;
import tv.athena.revenue.payui.view.IYYBasePayView;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayOrderLoadingView;
import tv.athena.revenue.payui.view.IYYPayResultView;
import tv.athena.revenue.payui.view.IYYPayWayView;
import tv.athena.revenue.payui.view.PaySplitOrderViewSource;
import tv.athena.revenue.payui.view.PayViewState;
import tv.athena.revenue.payui.view.WindowParams;
import tv.athena.revenue.payui.view.dialog.CancelType;
import tv.athena.revenue.payui.view.dialog.PayDialogType;
import tv.athena.revenue.payui.webview.IWebTransmitProcessApi;

public interface IPayFlowHandler {
    PayDialogType getDialogType();

    boolean handleViewEvent(Activity activity, AbsViewEventHandler absViewEventHandler);

    /**
     * Binds a pay view to the Dialog that hosts it. Several later methods take that same Dialog
     * together with an IPayViewWorkingState.
     */
    void bindDialog(IYYBasePayView ikitPayView, Dialog dialog);

    void showWindow(WindowParams windowParams);

    /**
     * Updates the dialog, its working state, the cancelable flag and the PayViewState in one call,
     * rather than through separate setters.
     */
    void updateViewState(Dialog dialog, IPayViewWorkingState state, boolean isCancelable, PayViewState payViewState);

    void setCancelable(boolean cancelable);

    /**
     * The result of the web dialog comes back as a code and a message through
     * IWebViewDialogCallback. The final String is called tag here, while
     * IWebViewDialogManager.openWebDialog calls the same slot bizSessionId.
     */
    void openWebDialog(String url, Activity activity, PayDialogType flowType, PayParams payParams, WebDialogOptions options, IWebTransmitProcessApi webTransmitProcessApi, IWebViewDialogCallback webViewDialogCallback, String tag);

    void startPayActivity(Activity activity, int pageType);

    void onPayFinished(PayFinishInfo payFinishInfo);

    /**
     * Takes the chosen amount and pay way, the hosting dialog and its working state, the
     * app-specific expand data, the pay-way view params and a PayType. The charge result goes to
     * the callback. IPaySignManager.startSignPay has this exact parameter list.
     */
    void startPayWay(Activity activity, PayAmount payAmount, PayWay payWay, Dialog dialog, IPayViewWorkingState iPayViewWorkingState, AppCustomExpand appCustomExpand, IYYPayWayView.ViewParams viewParams, PayType payType, IPayCallback<CurrencyChargeMessage> callback);

    void handleCancel(CancelType cancelType, AbsViewEventHandler absViewEventHandler);

    void showDialog(AbsViewEventHandler eventHandler, PayDialogType dialogType);

    /**
     * Takes the same error triple as IControllerPayResultListener.onChargeFail: code, message and
     * callback bean.
     */
    void onPayError(int errorCode, String errMessage, PayCallBackBean callback);

    /**
     * Unlike showPayWay, this receives the pay-way view itself and returns a boolean.
     */
    boolean dispatchWayViewEvent(Activity activity, IYYPayWayView view, AbsViewEventHandler absViewEventHandler);

    void showPayResult(Activity activity, IYYPayResultView.ViewParams paramsBuilder);

    void showOrderLoading(Activity activity, IYYPayOrderLoadingView.ViewParams paramsBuilder, IPayCallback<CurrencyChargeMessage> callback);

    void showAmountView(Activity activity, IPayCallback<CurrencyChargeMessage> callback, IYYPayAmountView.ViewParams viewParams);

    void showPayWay(Activity activity, IYYPayWayView.ViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    //region 多订单支付
    void startSplitOrderPay(Activity activity, PayAmount payAmount, List<PayWayInfo> payWayInfos, String title, PaySplitOrderViewSource paySplitOrderViewSource, IYYPayAmountView.ViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Exposes an IPaySplitOrderManager. Its requestSplitOrderPay takes the same parameters as
     * startSplitOrderPay.
     */
    IPaySplitOrderManager getSplitOrderManager();
    //endregion

    void startAmountPay(Activity activity, PayAmount payAmount, List<PayWayInfo> payWayInfos, String orderId, IYYPayAmountView.ViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Order loading takes the generic BaseViewParams instead of a view-specific params type.
     */
    void startOrderLoading(Activity activity, Dialog dialog, IPayViewWorkingState workingState, BaseViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Like startPayWay, but it takes BaseViewParams and has no PayType argument.
     */
    void startPayWithView(Activity activity, PayWay payWay, PayAmount payAmount, Dialog dialog, IPayViewWorkingState workingState, AppCustomExpand appCustomExpand, BaseViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Shows the amount dialog from the available pay ways and an order id. Unlike startAmountPay,
     * it takes no PayAmount.
     */
    void showAmountDialog(Activity activity, List<PayWayInfo> payWayInfos, String orderId, IYYPayAmountView.ViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Displays an error text together with its numeric code.
     */
    void showErrorMessage(Activity activity, String errorTips, int errorCode);

    void resetFlow();
}
