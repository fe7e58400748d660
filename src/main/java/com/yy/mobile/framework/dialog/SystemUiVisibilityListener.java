/*
 * Reacts to system UI visibility changes by passing the window, the owning dialog and the new
 * visibility flags to one of two static handlers: CommonPopupDialog.applyImmersiveMode or
 * YYCommonRnDialogFragment.postHideNavigationBar. The constructor used fixes which one runs,
 * recorded in mode, and the shared listener field is cast back to the matching type.
 */
package com.yy.mobile.framework.dialog;

import android.view.View;
import android.view.Window;

import com.yy.mobile.reactnative.ui.dialog.YYCommonRnDialogFragment;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final Window window;
    public final int mode;
    public final View.OnCreateContextMenuListener listener;

    public SystemUiVisibilityListener(CommonPopupDialog listener, Window window) {
        this.mode = 0;
        this.listener = listener;
        this.window = window;
    }

    public SystemUiVisibilityListener(Window window, YYCommonRnDialogFragment listener) {
        this.mode = 1;
        this.window = window;
        this.listener = listener;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        switch (this.mode) {
            case 0:
                CommonPopupDialog.applyImmersiveMode((CommonPopupDialog) this.listener, this.window, visibility);
                break;
            default:
                YYCommonRnDialogFragment.postHideNavigationBar(this.window, (YYCommonRnDialogFragment) this.listener, visibility);
                break;
        }

    }
}
