/*
 * Contract for campaign gift-bag state and the campaign dialogs of a pay flow. Gift-bag info is
 * stored and read back through a setter and a getter, and it is refreshed through a separate call.
 * A campaign view can be attached to a container inside an Activity. The two nested callbacks
 * report whether the gift or confirm dialog was confirmed or cancelled, and a cancel reports its
 * CancelType.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.view.ViewGroup;

import com.yy.mobile.framework.revenuesdk.payapi.bean.GiftBagsInfo;

import tv.athena.revenue.payui.view.AbsViewEventHandler;
import tv.athena.revenue.payui.view.dialog.CancelType;

public interface IPayCampaignManager {
    public interface IPayGiftDialogCallback {
        void onDialogConfirm();
        void onDialogCancel(CancelType cancelType);
    }

    public interface IPayConfirmDialogCallback {
        void onDialogConfirm();
        void onDialogCancel(CancelType cancelType);
    }

    void setGiftBagsInfo(GiftBagsInfo giftBagsInfo);
    GiftBagsInfo getGiftBagsInfo();

    void attachCampaignView(ViewGroup viewGroup, Activity activity);

    /**
     * 尝试显示支付确认弹框
     *
     */
    boolean tryShowConfirmDialog(Activity activity, IPayConfirmDialogCallback callback, IPayFlowHandler payFlowHandler,  AbsViewEventHandler absViewEventHandler);

    /**
     * 尝试显示礼包弹框
     */
    boolean tryShowGiftDialog(Activity activity, IPayGiftDialogCallback callback, IPayFlowHandler payFlowHandler, AbsViewEventHandler absViewEventHandler);

    void refreshGiftBags(GiftBagsInfo giftBagsInfo);
}
