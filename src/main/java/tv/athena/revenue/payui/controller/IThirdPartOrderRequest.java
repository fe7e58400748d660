package tv.athena.revenue.payui.controller;

import tv.athena.revenue.payui.model.ThirdPartOrderRequestParams;

/**
 * Requests an order from third-party params. An order id or an error comes back through
 * ThirdPartOrderRequestCallback.
 */
public interface IThirdPartOrderRequest {
    void requestOrder(ThirdPartOrderRequestParams params, ThirdPartOrderRequestCallback callback);
}
