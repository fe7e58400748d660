// Stand-in for the revenue (billing) SDK: the final result (JSON) of a web pay, dialog or page.
package com.yy.mobile.framework.revenuesdk.payapi;

public interface IWebPayCallback {
    void onPayResult(String resultJson);
}
