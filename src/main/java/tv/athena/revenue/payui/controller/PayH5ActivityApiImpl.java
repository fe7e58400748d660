/*
 * Implements the pay service hook that opens a pay web page. It logs the request, maps the int
 * flow type to a PayFlowType, and hands everything to PayCommonWebActivity.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.content.Intent;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payservice.IPayH5ActivityApi;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.activity.PayCommonWebActivity;
import tv.athena.revenue.payui.utils.PayFlowTypeHelper;

public class PayH5ActivityApiImpl implements IPayH5ActivityApi {
    /**
     * Log tag used by both the info line and the error line.
     */
    private final String tag = "PayH5ActivityApiImpl";


    @Override
    public void startPayWebActivity(Activity activity, Intent intent, String url, int appId, int userChannel, int payFlowType, boolean fromThirdPartPay) {
        RLog.info(tag, "startPayWebActivity mAppId:" + appId + " mUserChannel:"
                + userChannel + " name:" + url + ", fromThirdPart:" + fromThirdPartPay);
        // The helper converts the int flow type into the PayFlowType enum that
        // PayCommonWebActivity needs.
        PayFlowType flowType = PayFlowTypeHelper.getPayFlowType(payFlowType);
        // When the int has no matching PayFlowType, the call logs an error and returns without
        // opening anything.
        if (flowType == null) {
            RLog.error(tag, "startPayWebActivity mAppId:" + appId + " mUserChannel:"
                    + userChannel + " name:" + url+" payFlowType null");
            return;
        }
        PayCommonWebActivity.startPayWebActivity(activity, flowType, intent, appId, userChannel, url, fromThirdPartPay);
    }

    @Override
    public void startPayWebActivity(Activity activity, Intent intent, String url, int appId, int userChannel, int payFlowType) {
        // Shorter overload. It passes false, so the request is treated as not coming from
        // third-party pay.
        this.startPayWebActivity(activity, intent, url, appId, userChannel, payFlowType, false);
    }
}
