// Stand-in for the revenue (billing) SDK: where the app receives the messages of the pay kit's web pages.
package com.yy.mobile.framework.revenuesdk.payapi;

public interface IWebMessageReceiver {
    void postMessage(String webContext, String message);
}
