package tv.athena.revenue.payui.controller;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

/**
 * The outcome of a pay kit's payments, as the kit reports it to the app.
 */
public interface IYYPayListener {
    void onSuccess(CurrencyChargeMessage eventData);

    void onFail(int errorCode, String errorMsg, PayCallBackBean payCallBackBean);
}
