/*
 * Click listener bound to a YYCommonRnDialogFragment that forwards each click and its view to a
 * static handler on that fragment. The selector is fixed at construction: 0 goes to the
 * loadContentAction handler, and every other value goes to the doDialogInit handler.
 */
package com.yy.mobile.reactnative.ui.dialog;

import android.view.View;

public final class CommonRnDialogClickListener implements View.OnClickListener {
    public final int classId;
    public final YYCommonRnDialogFragment fragment;

    public CommonRnDialogClickListener(YYCommonRnDialogFragment fragment, int i) {
        this.classId = i;
        this.fragment = fragment;
    }

    // classId selects which click handler of the dialog runs
    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                YYCommonRnDialogFragment.loadContentAction$lambda3$lambda2(this.fragment, view);
                return;
            default:
                YYCommonRnDialogFragment.doDialogInit$lambda1(this.fragment, view);
                return;
        }
    }
}
