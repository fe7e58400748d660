package tv.athena.revenue.payui.controller;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.view.dialog.PayDialogType;

/**
 * Listener for pay view lifecycle events, each tagged with a PayFlowType. When a dialog is shown,
 * it also receives the PayDialogType.
 */
public interface IYYPayViewLifecycleListener {
    void onPayViewCreated(PayFlowType payFlowType);

    void onPayViewDestroyed(String s, PayFlowType payFlowType);

    void onPayViewShown(String t, PayFlowType payFlowType);

    void onPayDialogShown(PayFlowType payFlowType, PayDialogType dialogType);
}
