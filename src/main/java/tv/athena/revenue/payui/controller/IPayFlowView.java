/*
 * Factory that builds each view of the pay UI for a given Activity, with one create method per
 * view interface. Views that rely on flow data receive the PayFlowModel and their own ViewParams.
 * Views that coordinate with campaign or split-order logic also receive the IPayCampaignManager or
 * the IPaySplitOrderManager. The sign and split-order views take the PayUIKitConfig.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.model.PayFlowModel;
import tv.athena.revenue.payui.model.PayUIKitConfig;
import tv.athena.revenue.payui.view.IPayDialogWebView;
import tv.athena.revenue.payui.view.ISignPayLoadingView;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.IYYPayCampaignView;
import tv.athena.revenue.payui.view.IYYPayConfirmView;
import tv.athena.revenue.payui.view.IYYPayGiftView;
import tv.athena.revenue.payui.view.IYYPayOrderLoadingView;
import tv.athena.revenue.payui.view.IYYPayResultView;
import tv.athena.revenue.payui.view.IYYPaySignView;
import tv.athena.revenue.payui.view.IYYPaySplitOrderView;
import tv.athena.revenue.payui.view.IYYPayWayView;
import tv.athena.revenue.payui.webview.IWebTransmitProcessApi;

public interface IPayFlowView {

    /**
     * The amount view and the result view are the two views that receive the campaign manager.
     */
    IYYPayAmountView createAmountView(Activity activity, PayFlowModel payFlowModel, IYYPayAmountView.ViewParams viewParams, IPayCampaignManager payCampaignManager);

    /**
     * The gift, confirm, sign-loading and campaign views are built from the Activity alone.
     */
    IYYPayGiftView createGiftView(Activity activity);

    /**
     * The order-loading, pay-way and split-order views all receive the split-order manager.
     */
    IYYPayOrderLoadingView createOrderLoadingView(Activity activity, PayFlowModel payFlowModel, IYYPayOrderLoadingView.ViewParams viewParams, IPaySplitOrderManager paySplitOrderManager);

    IYYPayWayView createWayView(Activity activity, PayFlowModel payFlowModel, IYYPayWayView.ViewParams viewParams, IPaySplitOrderManager paySplitOrderManager);

    /**
     * Only the web dialog view is given a url, an int entrance type and a PayFlowType, along with
     * an IWebTransmitProcessApi.
     */
    IPayDialogWebView createWebDialogView(Activity activity, IWebTransmitProcessApi webTransmitProcessApi, IPayDialogWebView.ViewParams viewParams, int entranceType, PayFlowType flowType,
                                                 String url);

    IYYPayConfirmView createConfirmView(Activity activity);

    IYYPaySignView createSignView(Activity activity, IYYPaySignView.ViewParams paramsBuilder, PayUIKitConfig config);

    ISignPayLoadingView createSignLoadingView(Activity activity);

    IYYPaySplitOrderView createSplitOrderView(Activity activity, PayUIKitConfig config, IYYPaySplitOrderView.ViewParams paramsBuilder, IPaySplitOrderManager paySplitOrderManager);

    IYYPayCampaignView createCampaignView(Activity appCompatActivity);

    IYYPayResultView createResultView(Activity appCompatActivity, IYYPayResultView.ViewParams viewParams, IPayCampaignManager payCampaignManager);
}
