// Stand-in for the revenue (billing) SDK: the stages of a purchase reported to IPayCallback.onPayStatus.
package com.yy.mobile.framework.revenuesdk.baseapi;

public enum PurchaseStatus {
    ORDER_START("order start"),
    ORDER_FAIL("order fail"),
    PAY_FAIL("pay fail");

    public final String message;

    PurchaseStatus(String message) {
        this.message = message;
    }
}
