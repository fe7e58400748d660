/*
 * Top-level contract of the pay UI. It opens the wallet, member, web and native pay screens and
 * dialogs, runs payments that start from H5 params, and enables or disables pay flows per
 * PayFlowType. It extends IH5PayModelProvider, so it also returns a PayFlowModel per flow type.
 * Per-flow handlers are reached by flow type and business session id, and sessions can be cleared
 * with the same pair. Charge results reach callers through an IPayCallback of
 * CurrencyChargeMessage.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

import java.util.Map;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.H5OpenPayParams;
import tv.athena.revenue.payui.model.PayParams;
import tv.athena.revenue.payui.model.PayUIKitConfig;
import tv.athena.revenue.payui.model.WebDialogOptions;
import tv.athena.revenue.payui.model.WebPageOptions;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayOrderLoadingView;
import tv.athena.revenue.payui.view.IYYPayWayView;
import tv.athena.revenue.payui.view.WindowParams;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

public interface IYYPayController extends IH5PayModelProvider {
    /**
     * Takes a string map of environment info. No method here returns it.
     */
    void setBzEnvInfo(Map<String, String> bzEnvInfo);

    /**
     * 开启外部传递进来的h5支付
     */
    void startH5PayWay(Activity activity, IYYPayWayView.ViewParams viewParams, H5OpenPayParams h5OpenPayParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Has the same parameters as startH5PayWay: pay-way view params, H5 open params and the charge
     * callback.
     */
    void startH5Pay(Activity activity, IYYPayWayView.ViewParams viewParams, H5OpenPayParams h5OpenPayParams, IPayCallback<CurrencyChargeMessage> callback);

    void startWalletActivity(Activity activity, IYYPayAmountView.ViewParams viewParams);

    /**
     * Overload of startWalletActivity without amount view params.
     */
    void startWalletActivity(Activity activity);

    void startRedStoneActivity(Activity activity, int pageType);

    void startRedDiamondActivity(Activity activity, int pageType);

    void startPayDialog(Activity activity, IYYPayAmountView.ViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    void startMemberMainActivity(Activity activity);

    void startMemberMainActivity(Activity activity, String scene);

    void startMemberWalletActivity(Activity activity);

    /**
     * Paired with isFlowEnabled. Both are keyed by PayFlowType.
     */
    void setFlowEnabled(PayFlowType flow, boolean enabled);

    boolean isFlowEnabled(PayFlowType flow);

    void innerPayAmountDialogForWeb(Activity activity, IYYPayAmountView.ViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * The H5 url is set per flow type.
     */
    void setH5Url(String url, PayFlowType payFlowType);

    /**
     * Takes the same session id and flow type pair that getPayFlowHandler uses to find a handler.
     */
    void clearSession(String bizSessionId, PayFlowType payFlowType);

    boolean isPaying();

    PayUIKitConfig getPayUIKitConfig();

    void startWebPayActivity(Activity activity);

    void release();

    /**
     * Each handler is selected by both the flow type and a business session id string.
     */
    IPayFlowHandler getPayFlowHandler(PayFlowType payFlowType, String bizSessionId);

    /**
     * openWebPage and openH5Dialog both take a bizSessionId along with the url.
     */
    void openWebPage(Activity activity, WebPageOptions webPageOptions, IYYPayAmountView.ViewParams viewParams, String bizSessionId, String openUrl);

    void openH5Dialog(Activity activity, WebDialogOptions webDialogOptions, PayParams payParams, String url, String bizSessionId);

    /**
     * Order loading for H5-started payments. It takes the H5 open params and reports the charge to
     * the callback.
     */
    void startH5OrderLoading(Activity activity, IYYPayOrderLoadingView.ViewParams viewParams, H5OpenPayParams openPayParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Takes a flow type, whereas IPayFlowHandler.getDialogType takes none.
     */
    PayDialogType getDialogType(PayFlowType payFlowType);

    /**
     * showWindow and setCancelable have the same signatures as the IPayFlowHandler methods of the
     * same names.
     */
    void showWindow(WindowParams windowParams);

    void setCancelable(boolean cancelable);
}
