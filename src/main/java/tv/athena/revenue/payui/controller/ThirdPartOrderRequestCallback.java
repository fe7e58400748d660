package tv.athena.revenue.payui.controller;

/**
 * Result of a third-party order request: an order id on success, or an error code and message on
 * failure.
 */
public interface ThirdPartOrderRequestCallback {
    void onSuccess(String orderId);

    void onFail(int errorCode, String errMessage);
}
