/*
 * Contract for showing pay progress and outcome inside a dialog that already exists. Every method
 * receives the Activity, the Dialog and its IPayViewWorkingState, so each state is drawn into the
 * view already hosted by that dialog. The error and success variants also take BaseViewParams and
 * the caller's IPayCallback.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.app.Dialog;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

import tv.athena.revenue.payui.model.PayAmount;
import tv.athena.revenue.payui.model.PayWay;
import tv.athena.revenue.payui.view.BaseViewParams;
import tv.athena.revenue.payui.view.IPayViewWorkingState;

public interface IPayStateView {
        /**
         * Takes a PurchaseStatus from the base API together with the pay way.
         */
        void showPurchaseStatus(Activity fragmentActivity, Dialog dialog, IPayViewWorkingState iPayViewWorkingState,
                                                 PurchaseStatus status, PayWay payWay);

        void showPayingState(Activity fragmentActivity, PayWay payWay, Dialog dialog, IPayViewWorkingState iPayViewWorkingState);

        /**
         * The error view gets the amount and the pay way, along with the error code, the message
         * and the callback bean.
         */
        void showPayError(int code, String msg, Activity fragmentActivity, Dialog dialog, IPayViewWorkingState iPayViewWorkingState, BaseViewParams baseViewParams, PayAmount payAmount, PayWay payWay, PayCallBackBean payCallBackResult, IPayCallback<CurrencyChargeMessage> callback);


        /**
         * The success view gets the CurrencyChargeMessage that the charge produced.
         */
        void showPaySuccess(Activity fragmentActivity, Dialog dialog, IPayViewWorkingState iPayViewWorkingState, BaseViewParams baseViewParams, CurrencyChargeMessage result, IPayCallback<CurrencyChargeMessage> callback);


}
