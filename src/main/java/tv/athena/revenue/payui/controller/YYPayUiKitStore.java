/*
 * Static access to a pluggable IYYPayUiKitStore. getUIKit forwards to the installed store and
 * returns null while no store is set.
 */
package tv.athena.revenue.payui.controller;

import tv.athena.revenue.payui.IYYPayUiKit;

public class YYPayUiKitStore {
    public static IYYPayUiKitStore store;

    public static IYYPayUiKit getUIKit(int appID, int userChannel) {
        // The store is copied into a local, so the null check and the lookup see the same store.
        IYYPayUiKitStore current = store;
        if (current != null) {
            return current.getUIKit(appID, userChannel);
        }
        return null;
    }


    public static void setStore(IYYPayUiKitStore store) {
        YYPayUiKitStore.store = store;
    }
}
