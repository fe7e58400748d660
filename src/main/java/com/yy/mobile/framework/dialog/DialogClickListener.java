/*
 * Forwards a button click to OkCancelTitleDialogV2's static OK or cancel handler, passing the
 * dialog, its owner and the clicked view.
 */
package com.yy.mobile.framework.dialog;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final OkCancelTitleDialogV2 titleDialog;

    public DialogClickListener(Dialog dialog, OkCancelTitleDialogV2 tileDialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.titleDialog = tileDialog;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 runs the OK handler; every other value runs cancel.
        switch (this.mode) {
            case 0:
                OkCancelTitleDialogV2.handleOkClick(this.dialog, titleDialog, v);
                break;
            default:
                OkCancelTitleDialogV2.handleCancelClick(this.dialog, titleDialog, v);
        }

    }
}
