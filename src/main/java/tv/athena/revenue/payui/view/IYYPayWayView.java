package tv.athena.revenue.payui.view;

import com.yy.mobile.framework.revenuesdk.payapi.ChargeScene;
import com.yy.mobile.framework.revenuesdk.payapi.PayServerChargeScene;

import java.util.Map;

import tv.athena.revenue.api.pay.params.AppCustomExpand;
import tv.athena.revenue.payui.model.PayAmount;

/**
 * The view where a pay way is chosen for an amount: what a wallet pay is started with.
 */
public interface IYYPayWayView extends IYYBasePayView {
    class ViewParams extends BaseViewParams {
        public PayAmount amount;
        public int currencyType;
        public PayServerChargeScene serverChargeScene;
        public ChargeScene chargeScene;
        public String payBtnTextPre;
        public AbsViewEventHandler cancelListener;
        public Map<String, String> expandMap;
        public AppCustomExpand appExpand;
        public String actionId;
        /** The id the pay's results carry. */
        public String traceId;
        public boolean closeOnFail;
    }
}
