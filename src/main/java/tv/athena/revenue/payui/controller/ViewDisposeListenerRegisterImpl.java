/*
 * Instance adapter over the static ViewDisposeListenerHolder. Add and remove forward the app id,
 * user channel, flow type and listener unchanged. Because it implements
 * IViewDisposeListenerRegister, it can be installed through
 * ViewDisposeListenerRegisterProvider.setRegister.
 */
package tv.athena.revenue.payui.controller;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.controller.impl.ViewDisposeListenerHolder;

public class ViewDisposeListenerRegisterImpl implements IViewDisposeListenerRegister {
    private final String tag = "ViewDisposeListenerRegisterImpl";


    @Override
    public void addListener(int appId, int userChannel, PayFlowType payFlowType, IPayViewDisposeListener listener) {
        // The registrations live in the static holder rather than in this instance, so every
        // instance of this class sees the same listeners.
        ViewDisposeListenerHolder.addListener(appId, userChannel, payFlowType, listener);

    }

    @Override
    public void removeListener(int appId, int userChannel, PayFlowType payFlowType, IPayViewDisposeListener listener) {
        ViewDisposeListenerHolder.removeListener(appId, userChannel, payFlowType, listener);
    }
}
