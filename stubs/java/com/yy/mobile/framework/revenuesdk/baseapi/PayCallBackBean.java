// Stand-in for the revenue (billing) SDK: what a pay callback carries beside its code (order, raw pay data, who failed).
package com.yy.mobile.framework.revenuesdk.baseapi;

import java.util.Map;

public class PayCallBackBean {
    private String orderId;
    private String purchaseData;
    private PayErrorSource payErrorSource;
    private String reqExpand;
    private Map<String, String> appClientExpand;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPurchaseData() { return purchaseData; }
    public void setPurchaseData(String purchaseData) { this.purchaseData = purchaseData; }
    public PayErrorSource getPayErrorSource() { return payErrorSource; }
    public void setPayErrorSource(PayErrorSource payErrorSource) { this.payErrorSource = payErrorSource; }
    public String getReqExpand() { return reqExpand; }
    public Map<String, String> getAppClientExpand() { return appClientExpand; }
    public void setAppClientExpand(Map<String, String> appClientExpand) { this.appClientExpand = appClientExpand; }

    @Override
    public String toString() {
        return "PayCallBackBean{orderId=" + orderId + ", payErrorSource=" + payErrorSource + "}";
    }
}
