/*
 * Contract for paying one amount as several orders. It keeps a PaySplitOrderInfo through a getter
 * and a setter. It starts the split payment from the amount, the available pay ways, a title, the
 * view source and the amount view params, and reports the charge through the callback.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;
import com.yy.mobile.framework.revenuesdk.payapi.bean.PayWayInfo;

import java.util.List;

import tv.athena.revenue.payui.model.PayAmount;
import tv.athena.revenue.payui.model.PaySplitOrderInfo;
import tv.athena.revenue.payui.view.IYYPayAmountView;
import tv.athena.revenue.payui.view.PaySplitOrderViewSource;

public interface IPaySplitOrderManager {

    public PaySplitOrderInfo getSplitOrderInfo();

    public void setSplitOrderInfo(PaySplitOrderInfo splitOrderInfo);

    public void requestSplitOrderPay(Activity activity, PayAmount payAmount, List<PayWayInfo> payWayInfos, String title, PaySplitOrderViewSource paySplitOrderViewSource, IYYPayAmountView.ViewParams viewParams, IPayCallback<CurrencyChargeMessage> callback);

    /**
     * Releases the manager. No argument identifies what is freed.
     */
    public void release();
}
