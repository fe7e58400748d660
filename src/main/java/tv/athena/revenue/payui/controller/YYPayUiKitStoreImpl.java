/*
 * Store implementation that forwards the app id and user channel lookup to the static
 * YYPayUIKit.getUIKit. It can be installed with YYPayUiKitStore.setStore.
 */
package tv.athena.revenue.payui.controller;

import tv.athena.revenue.payui.IYYPayUiKit;
import tv.athena.revenue.payui.YYPayUIKit;

public class YYPayUiKitStoreImpl implements IYYPayUiKitStore {
    @Override
    public IYYPayUiKit getUIKit(int appID, int userChannel) {
        return YYPayUIKit.getUIKit(appID, userChannel);
    }
}
