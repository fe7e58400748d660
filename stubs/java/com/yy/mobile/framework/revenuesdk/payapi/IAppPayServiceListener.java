// Stand-in for the revenue (billing) SDK: the listener for the server's currency charge messages.
package com.yy.mobile.framework.revenuesdk.payapi;

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage;

public interface IAppPayServiceListener {
    void onCurrencyChargeMessage(CurrencyChargeMessage message);
}
