/*
 * Routes a view click to one static handler picked by the id given at construction. No target is
 * held, so every handler receives only the clicked view.
 */
package com.yy.dorlania;

import android.view.View;

import com.yy.luoxi.framework.app.GCStateTipExtendKt;
import com.yy.mobile.reactnative.ui.YYRnStateExtendKt;
import com.yy.mobile.reactnative.ui.dialog.YYCommonRnDialogFragment;

import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment;
import tv.athena.live.beauty.ui.newui.utils.LoadingManage;

/** Shared click listener that forwards a click to one of several handlers, chosen by case id. */
public final class ClickDispatchListener implements View.OnClickListener {
    public final int caseId;

    public ClickDispatchListener(int i) {
        this.caseId = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The nested chain maps ids to handlers. For example, id 3 passes i != 1, fails i == 2,
        // fails i != 3 and lands in the else that calls ignoreActivityView.
        int i = this.caseId;
        if (i == 0) {
            MainActivity.onDevLabClick(view);
        } else if (i != 1) {
            if (i == 2) {
                YYCommonRnDialogFragment.handleNoOpClick(view);
            } else if (i != 3) {
                if (i == 4) {
                    GCStateTipExtendKt.ignoreFragmentView(view);
                } else if (i != 5) {
                    // Reached by any id other than 0 to 5, negatives included.
                    LoadingManage.handleView(view);
                } else {
                    BeautyEffectViewPageFragment.invokeEmptyClick(view);
                }
            } else {
                GCStateTipExtendKt.ignoreActivityView(view);
            }
        } else {
            YYRnStateExtendKt.ignoreView(view);
        }
    }
}
