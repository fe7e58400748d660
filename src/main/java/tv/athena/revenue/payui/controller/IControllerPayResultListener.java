/*
 * Callback for the result of a currency charge. Success delivers the charge message. Failure
 * delivers an error code, a message and the callback bean.
 */
package tv.athena.revenue.payui.controller;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

public interface IControllerPayResultListener {

    //支付成功
    void onChargeSuccess(CurrencyChargeMessage result);
    //支付失败
    void onChargeFail(int errorCode, String errMessage, PayCallBackBean payCallBackResult);
}
