// Stand-in for the revenue (billing) SDK: the server's message on a currency charge (status 1 is a cancel).
package com.yy.mobile.framework.revenuesdk.payapi.bean;

public class CurrencyChargeMessage {
    public int status;
    public String message;
    public String traceid;
    public String orderId;
    public String appOrderId;
    public String expand;
    public String reqExpand;
    public java.util.Map<String, String> appClientExpand;

    @Override
    public String toString() {
        return "CurrencyChargeMessage{status=" + status + ", message=" + message + ", traceid=" + traceid + ", orderId=" + orderId + "}";
    }
}
