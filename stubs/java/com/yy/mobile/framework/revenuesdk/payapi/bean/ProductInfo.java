// Stand-in for the revenue (billing) SDK: a product (price step) as the pages hand it in as JSON.
package com.yy.mobile.framework.revenuesdk.payapi.bean;

public class ProductInfo {
    public String productId;
    public String name;
    public double srcAmount;
    public String expand;
    public int cid;
    public long destAmount;
    public String actionId;

    @Override
    public String toString() {
        return "ProductInfo{productId=" + productId + ", name=" + name + ", srcAmount=" + srcAmount + ", expand=" + expand + "}";
    }
}
