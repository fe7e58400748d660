/*
 * Routes each view click to one of twenty-six handlers picked by an index fixed at construction,
 * casting the stored target to the class that handler expects. Apart from case 0, every handler is
 * a static method that receives the cast target and the clicked view, so the target plays the part
 * of the receiving object. The listener changes no state of its own, so one instance may be set on
 * several views and each click is handled on its own.
 */
package com.duowan.companion.webview.fragment;

import android.view.View;

import com.swmansion.rnscreens.CustomSearchView;
import com.swmansion.rnscreens.ScreenStackHeaderConfig;
import com.swmansion.rnscreens.SearchBarView;
import com.yy.dorlania.permission.PermissionSettingActivity;
import com.yy.dorlania.privacy.WebViewActivity;
import com.yy.dorlania.upgrade.PluginUpgradeDialog;
import com.yy.dual.ui.DualLoginTypeDialog;
import com.yy.mobile.gc.photopick.internal.ui.PathPreviewActivity;
import com.yy.mobile.reactnative.ui.dialog.YYCenterRnDialogFragment;
import com.yy.mobile.reactnative.ui.fragment.YYCommonRnFragment;
import com.yy.mobile.reactnative.ui.view.YYReactNativeView;
import com.yy.mobile.ui.clean.CleanCacheToolActivity;
import com.yy.mobile.ui.clean.adapter.CleanCacheAdapter;
import com.yy.torlenor.web.AuthInnerWebActivity;
import com.yy.torlenor.web.AuthWebActivity;

import tv.athena.live.beauty.ui.light.LightIdentifyFragment;
import tv.athena.live.beauty.ui.light.LightIdentifyTipFragment;
import tv.athena.live.beauty.ui.matting.model.greenmatting.AbstractGreenMattingSettingItem;
import tv.athena.live.beauty.ui.matting.view.list.GreenMattingSettingViewHolder;
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.beauty.filter.FilterEffectFragment;
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentAdjustDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.beauty.styleup.StyleUpEffectFragment;
import tv.athena.live.beauty.ui.newui.effect.bottom.EffectBottomDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.widget.ImageBubblePopupWindow;

/**
 * Click listener that forwards to one of several handlers, chosen by the given index.
 */
public final class WebViewClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; 0 to 24 each pick a named case, and any other value, negative or from
     * 25 up, runs the permission settings back handler.
     */
    public final int which;
    /**
     * Cast and passed to the handler as its first argument (case 0 runs its leave). Its class must
     * match the index, or the click throws ClassCastException.
     */
    public final Object target;

    public WebViewClickListener(Object obj, int value) {
        this.which = value;
        this.target = obj;
    }

    /**
     * There is no null check here. A null target reaches the handler unchanged, because a cast of
     * null succeeds; case 0 throws NullPointerException instead.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int value = this.which;
        Object obj = this.target;
        // Each case returns after one call, so exactly one handler runs per click and nothing
        // falls through.
        switch (value) {
            // Case 0 alone passes no view: it reads the helper's leave function and invokes it
            // with no arguments, so the clicked view is ignored.
            case 0:
                ((WebLoadingHelper) obj).getLeave().invoke();
                return;
            // Cases 1 to 17 and 19 to 24 cast the target to the same class whose static method
            // then runs.
            case 1:
                WebViewFragment.onLeftClick((WebViewFragment) obj, view);
                return;
            case 2:
                CustomSearchView.b((CustomSearchView) obj, view);
                return;
            case 3:
                ScreenStackHeaderConfig.a((ScreenStackHeaderConfig) obj, view);
                return;
            case 4:
                SearchBarView.D((SearchBarView) obj, view);
                return;
            case 5:
                WebViewActivity.onBackClicked((WebViewActivity) obj, view);
                return;
            case 6:
                PathPreviewActivity.onPreviewBackClick((PathPreviewActivity) obj, view);
                return;
            case 7:
                YYCenterRnDialogFragment.onMaskClick((YYCenterRnDialogFragment) obj, view);
                return;
            case 8:
                YYCommonRnFragment.onErrorViewClick((YYCommonRnFragment) obj, view);
                return;
            case 9:
                YYReactNativeView.forwardRetryClick((YYReactNativeView) obj, view);
                return;
            case 10:
                CleanCacheToolActivity.onBackClick((CleanCacheToolActivity) obj, view);
                return;
            case 11:
                CleanCacheAdapter.ViewHolder.onRootClick((CleanCacheAdapter.ViewHolder) obj, view);
                return;
            case 12:
                AuthInnerWebActivity.onBackButtonClicked((AuthInnerWebActivity) obj, view);
                return;
            case 13:
                AuthWebActivity.onBackButtonClick((AuthWebActivity) obj, view);
                return;
            case 14:
                PluginUpgradeDialog.onUpgradeButtonClick((PluginUpgradeDialog) obj, view);
                return;
            case 15:
                DualLoginTypeDialog.onClick((DualLoginTypeDialog) obj, view);
                return;
            case 16:
                LightIdentifyFragment.handleClick((LightIdentifyFragment) obj, view);
                return;
            case 17:
                LightIdentifyTipFragment.onTipClick((LightIdentifyTipFragment) obj, view);
                return;
            case 18:
                // Here the target is an AbstractGreenMattingSettingItem, not the
                // GreenMattingSettingViewHolder whose method runs, so an index of 18 needs the
                // item as target.
                GreenMattingSettingViewHolder.handleClick((AbstractGreenMattingSettingItem) obj, view);
                return;
            case 19:
                BeautyEffectViewPageDialogFragment.onCloseButtonClick((BeautyEffectViewPageDialogFragment) obj, view);
                return;
            case 20:
                FilterEffectFragment.onClick((FilterEffectFragment) obj, view);
                return;
            case 21:
                IntelligentAdjustDialogFragment.onCloseClicked((IntelligentAdjustDialogFragment) obj, view);
                return;
            case 22:
                StyleUpEffectFragment.dispatchRootClick((StyleUpEffectFragment) obj, view);
                return;
            case 23:
                EffectBottomDialogFragment.onCloseClicked((EffectBottomDialogFragment) obj, view);
                return;
            case 24:
                ImageBubblePopupWindow.dispatchClick((ImageBubblePopupWindow) obj, view);
                return;
            // An index meant for a new handler but not yet given its own case lands here and casts
            // its target to PermissionSettingActivity.
            default:
                PermissionSettingActivity.onBackClick((PermissionSettingActivity) obj, view);
                return;
        }
    }
}
