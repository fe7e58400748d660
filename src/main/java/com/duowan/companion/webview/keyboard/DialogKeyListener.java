/*
 * Routes a dialog's key events to one of four static handlers, chosen by an integer given at
 * construction, so one listener class can serve several dialog fragments. The values 0, 1 and 2
 * each select a fixed handler, and every other value uses the default branch. The handler's
 * boolean result is returned unchanged, and under OnKeyListener rules it tells Android whether the
 * key was consumed.
 */
package com.duowan.companion.webview.keyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tv.athena.live.beauty.ui.light.LightCheckUpdatePopupFragment;
import tv.athena.live.beauty.ui.matting.view.GreenMattingConfirmDialogFragment;
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonConfirmDialogFragment;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    /**
     * Fixed at construction, this picks the branch in onKey for every event.
     */
    public final int keyType;

    public DialogKeyListener(int i) {
        this.keyType = i;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        switch (this.keyType) {
            case 0:
                return KeyboardInputDialogFragment.onBackKey(dialogInterface, i, keyEvent);
            case 1:
                return LightCheckUpdatePopupFragment.onDialogKey(dialogInterface, i, keyEvent);
            case 2:
                return GreenMattingConfirmDialogFragment.onDialogKey(dialogInterface, i, keyEvent);
            // Every value other than 0, 1 or 2, including negatives and large numbers, ends up
            // here.
            default:
                return CommonConfirmDialogFragment.onBackKey(dialogInterface, i, keyEvent);
        }
    }
}
