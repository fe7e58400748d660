package tv.athena.revenue.payui.controller;

import tv.athena.revenue.api.pay.params.PayFlowType;

/**
 * Registry contract for pay view dispose listeners. Adding and removing are keyed by app id, user
 * channel and pay flow type.
 */
public interface IViewDisposeListenerRegister {
    void addListener(int appId, int userChannel, PayFlowType payFlowType, IPayViewDisposeListener listener);

    void removeListener(int appId, int userChannel, PayFlowType payFlowType, IPayViewDisposeListener listener);

}
