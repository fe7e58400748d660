/*
 * Contract for the signing step of a payment. startSignPay takes the same parameter list as
 * IPayFlowHandler.startPayWay, so a pay request can be passed over unchanged. Separate methods
 * start signing, show the sign dialog and reset.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.app.Dialog;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

import tv.athena.revenue.api.pay.params.AppCustomExpand;
import tv.athena.revenue.payui.model.PayAmount;
import tv.athena.revenue.payui.model.PayWay;
import tv.athena.revenue.payui.view.IPayViewWorkingState;
import tv.athena.revenue.payui.view.IYYPayWayView;

public interface IPaySignManager {
    /**
     * The charge result is reported through the CurrencyChargeMessage callback, as in the other
     * start methods.
     */
    void startSignPay(Activity activity, PayAmount payAmount, PayWay payWay, Dialog dialog, IPayViewWorkingState workingState, AppCustomExpand appCustomExpand, IYYPayWayView.ViewParams viewParams, PayType payType, IPayCallback<CurrencyChargeMessage> callback);

    void reset();

    void startSign(Activity activity);

    void showSignDialog(Activity activity);
}
