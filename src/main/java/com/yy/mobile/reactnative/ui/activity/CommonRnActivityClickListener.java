/*
 * Click listener bound to a CommonRnActivity that forwards each click and its view to one of two
 * onViewCreated static handlers of that activity. Selector 0 picks the first handler and every
 * other value picks the second.
 */
package com.yy.mobile.reactnative.ui.activity;

import android.view.View;

public final class CommonRnActivityClickListener implements View.OnClickListener {
    public final int classId;
    public final CommonRnActivity activity;

    public CommonRnActivityClickListener(CommonRnActivity commonRnActivity, int i) {
        this.classId = i;
        this.activity = commonRnActivity;
    }

    // classId selects which click handler of the activity runs
    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                CommonRnActivity.onViewCreated$lambda2(this.activity, view);
                return;
            default:
                CommonRnActivity.onViewCreated$lambda3(this.activity, view);
                return;
        }
    }
}
