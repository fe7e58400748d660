/*
 * Static access point for registering dispose listeners. A register is installed with setRegister,
 * and the static add and remove calls forward to it.
 */
package tv.athena.revenue.payui.controller;

import tv.athena.revenue.api.pay.params.PayFlowType;

public class ViewDisposeListenerRegisterProvider {
    private static final String TAG = "ViewDisposeListenerRegisterProvider";

    /**
     * The field is public and static, so it can also be replaced directly. getRegister returns
     * null until a register is set.
     */
    public static IViewDisposeListenerRegister register;

    public static IViewDisposeListenerRegister getRegister() {
        return register;
    }

    public static void addListener(int appId, int userChannel, PayFlowType payFlowType, IPayViewDisposeListener listener) {
        // The field is read once into a local, so the null check and the call use the same
        // register even if setRegister runs in between.
        IViewDisposeListenerRegister current = register;
        // When no register is set, or it was set to null, adding is silently skipped.
        if (current != null) {
            current.addListener(appId, userChannel, payFlowType, listener);
        }
    }

    public static void removeListener(int appId, int userChannel, PayFlowType payFlowType, IPayViewDisposeListener listener) {
        IViewDisposeListenerRegister current = register;
        // Removing is likewise skipped when no register is set.
        if (current != null) {
            current.removeListener(appId, userChannel, payFlowType, listener);
        }
    }

    public static void setRegister(IViewDisposeListenerRegister register) {
        ViewDisposeListenerRegisterProvider.register = register;
    }
}
