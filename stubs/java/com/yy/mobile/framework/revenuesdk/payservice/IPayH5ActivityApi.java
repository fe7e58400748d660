// Stand-in for the revenue (billing) SDK: how the SDK asks the pay UI kit to open a web pay page.
package com.yy.mobile.framework.revenuesdk.payservice;

import android.app.Activity;
import android.content.Intent;

public interface IPayH5ActivityApi {
    void startPayWebActivity(Activity activity, Intent intent, String url, int appId, int userChannel, int payFlowType, boolean fromThirdPartPay);

    void startPayWebActivity(Activity activity, Intent intent, String url, int appId, int userChannel, int payFlowType);
}
