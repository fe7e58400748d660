package tv.athena.revenue.payui.controller;

import tv.athena.revenue.payui.model.ThirdPartChargeMessage;

/**
 * Third-party pay result. Both outcomes carry a ThirdPartChargeMessage, and failure adds a code
 * and a message.
 */
public interface IThirdPartPayCallback {
    void onPaySuccess(ThirdPartChargeMessage message);
    void onPayFail(int errorCode, String errMessage, ThirdPartChargeMessage message);
}
