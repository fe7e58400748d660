// Stand-in for the revenue (billing) SDK: what a pay callback carries beside its code (order, raw pay data, who failed).
package com.yy.mobile.framework.revenuesdk.baseapi;

public class PayCallBackBean {
    private String orderId;
    private String purchaseData;
    private PayErrorSource payErrorSource;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPurchaseData() { return purchaseData; }
    public void setPurchaseData(String purchaseData) { this.purchaseData = purchaseData; }
    public PayErrorSource getPayErrorSource() { return payErrorSource; }
    public void setPayErrorSource(PayErrorSource payErrorSource) { this.payErrorSource = payErrorSource; }

    @Override
    public String toString() {
        return "PayCallBackBean{orderId=" + orderId + ", payErrorSource=" + payErrorSource + "}";
    }
}
