/*
 * Click listener that carries an activity and an inner listener, and on each click hands both,
 * with the clicked view, to one of two wrappers. Selector 0 uses the YYRnStateExtendKt helper tied
 * to addRnStateView, and other values use GCStateTipExtendKt.wrapActivityClickListener.
 */
package com.yy.mobile.reactnative.ui;

import android.app.Activity;
import android.view.View;

import com.yy.luoxi.framework.app.GCStateTipExtendKt;

public final class RnStateClickListener implements View.OnClickListener {
    public final int classId;
    public final Activity activity;
    public final View.OnClickListener listener;

    public RnStateClickListener(Activity activity, View.OnClickListener onClickListener, int i) {
        this.classId = i;
        this.activity = activity;
        this.listener = onClickListener;
    }

    // classId selects which click wrapper handles the event
    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                YYRnStateExtendKt.addRnStateView$lambda11$lambda9$lambda8(this.activity, this.listener, view);
                return;
            default:
                GCStateTipExtendKt.wrapActivityClickListener(this.activity, this.listener, view);
                return;
        }
    }
}
