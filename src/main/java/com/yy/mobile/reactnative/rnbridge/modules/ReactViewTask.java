/*
 * Wraps one of four view actions as a Runnable so it can be posted and run later. Selectors 0, 1
 * and 2 call the RnYYUtilsModule setViewGone, setViewInvisible and setViewVisible helpers on the
 * stored view, and any other value runs YYReactNativeView's postRemoveSelf helper.
 */
package com.yy.mobile.reactnative.rnbridge.modules;

import com.yy.mobile.reactnative.ui.view.YYReactNativeView;

public final class ReactViewTask implements Runnable {
    public final int classId;
    public final YYReactNativeView view;

    public ReactViewTask(YYReactNativeView view, int i) {
        this.classId = i;
        this.view = view;
    }

    // classId selects which view action runs
    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                RnYYUtilsModule.setViewGone$lambda3(this.view);
                return;
            case 1:
                RnYYUtilsModule.setViewInvisible$lambda10(this.view);
                return;
            case 2:
                RnYYUtilsModule.setViewVisible$lambda8(this.view);
                return;
            default:
                YYReactNativeView.postRemoveSelf$lambda0(this.view);
                return;
        }
    }
}
