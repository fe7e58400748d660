package tv.athena.revenue.payui.controller;

import tv.athena.revenue.payui.IYYPayUiKit;

/**
 * Lookup of a pay UI kit instance by app id and user channel.
 */
public interface IYYPayUiKitStore {
    IYYPayUiKit getUIKit(int appID, int userChannel);
}
